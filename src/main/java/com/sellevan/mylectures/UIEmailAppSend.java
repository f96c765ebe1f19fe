/*
 * On start it reads the section from the intent, hides the send button for section 1 and asks the
 * server for the user's saved addresses. The answer is parsed into emails, which back an
 * EmailRowAdapter; only after that does a row tap in section 1, or the checked set in section 2,
 * have anything to send. Every path ends in sendEmail, which hands an address array to a chooser
 * of apps that take message/rfc822.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's saved addresses and composes one email to them. Section 1 sends to the row
 * tapped, section 2 to the checked rows and section 3 to every row, both on the send button.
 */
public class UIEmailAppSend extends AppCompatActivity {

    ListView listEmails;
    Button sendButton;
    ProgressDialog dialog;
    /**
     * Filled once per screen by jsonToArray; rows are appended and never cleared.
     */
    ArrayList<Email> emails = new ArrayList<>();
    EmailRowAdapter adapter;
    /**
     * Defaults to 1 when the intent has no "section" extra.
     */
    int section = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiemail_app_send);
        listEmails = (ListView) findViewById(R.id.list_emails);
        sendButton = (Button) findViewById(R.id.send_button_email);
        section = getIntent().getIntExtra("section", 1);

        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, this);

        if (section == 1) {
            sendButton.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nobody is checked while the list has not loaded.
                ArrayList<String> addresses = adapter == null ? new ArrayList<String>() : adapter.arrayManyEmails;
                // Section 3 ignores the checked list and rebuilds the recipients from every loaded
                // row, e.g. three saved addresses give a three-element array.
                if (section == 3) {
                    addresses = new ArrayList<>();
                    for (Email email : emails) addresses.add(email.getEmail());
                }
                // An empty array still opens the chooser, with no recipient filled in.
                sendEmail(addresses.toArray(new String[0]));
            }
        });
        getData();
    }

    private void getData() {
        dialog.show();
        // The user's id is appended as the last path segment, e.g. urlEmails + "/42".
        String url = UrlAPI.urlEmails + "/" + DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // jsonToArray dismisses the dialog, so this path needs no dismiss of its
                        // own.
                        jsonToArray(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.d("Error.Response", "" + error.toString());
                    }
                }
        );
        // Each attempt may wait 50 seconds, and the first error is rethrown to onErrorResponse
        // instead of being retried.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        UrlAPI.addRequest(getApplicationContext(), new HttpClientStack(new DefaultHttpClient()), postRequest);
    }

    private void jsonToArray(String response) {
        dialog.dismiss();
        try {
            // Expects an array of objects each holding "name" and "email"; a missing key or a
            // non-object element throws, the catch below logs it and no adapter is set. Rows
            // parsed before the failure stay in emails, so section 3 still sends to them.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Email email = new Email();
                email.setName(object.getString("name"));
                email.setEmail(object.getString("email"));
                emails.add(email);
            }
            // Checkboxes only for section 2, where the checked rows are the recipients.
            adapter = new EmailRowAdapter(getApplicationContext(), emails, section == 2);
            listEmails.setAdapter(adapter);
            TextView empty = (TextView) findViewById(android.R.id.empty);
            empty.setText(getResources().getString(R.string.no_email));
            listEmails.setEmptyView(empty);
            // Tap-to-send is wired only after the list has loaded, so a tap before then does
            // nothing.
            if (section == 1) {
                listEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes emails directly, as the adapter was built over that
                        // same list.
                        sendEmail(new String[]{emails.get(position).getEmail()});
                    }
                });
            }
        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
    }

    private void sendEmail(String[] addresses) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, addresses);
        try {
            startActivity(Intent.createChooser(i, getResources().getString(R.string.settingsSection4Row3_send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(UIEmailAppSend.this, "", Toast.LENGTH_SHORT).show();
        }
    }
}
