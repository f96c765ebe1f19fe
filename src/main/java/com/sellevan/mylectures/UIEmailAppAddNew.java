/*
 * A tap shows a progress dialog and posts user_id, name and email to the emails endpoint; any
 * reply closes the dialog. DropSoftDialog.messageAlert splits the reply into a message, shown in
 * an alert, and a status. Only the status "success" empties both fields, so a failed save keeps
 * the typed values for another try. A network failure or timeout only closes the dialog and logs.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves a name and an email address for the user, to pick later in UIEmailAppSend.
 */
public class UIEmailAppAddNew extends AppCompatActivity {

    EditText nameField, emailField;
    Button addButton;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiemail_app_add_new);
        nameField = (EditText) findViewById(R.id.name_field_email);
        emailField = (EditText) findViewById(R.id.email_field_email);
        addButton = (Button) findViewById(R.id.add_button_email);

        // Run after setContentView, so every text view in the window, fields and button included,
        // gets the app font.
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // One dialog is built here and reused on every tap.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Adding___), null, this);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.show();
                StringRequest postRequest = new StringRequest(Request.Method.POST, UrlAPI.urlEmails,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                Log.d("Response", response);
                                // Index 0 is the text to show and index 1 the status checked
                                // below.
                                String[] message = DropSoftDialog.messageAlert(response, v.getContext());
                                DropSoftDialog.alertDialog(message[0], getResources().getString(R.string.alertButton) + "", v.getContext());
                                if (message[1].equals("success")) {
                                    nameField.setText(null);
                                    emailField.setText(null);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.d("Error.Response", error.toString() + "");
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Called when Volley builds the request body, after the tap, so the
                        // fields' text at send time is what goes out; user_id is the stored "id"
                        // of the signed-in user.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", DropSoftSettingsDefaults.get(getApplicationContext(), "id"));
                        params.put("name", nameField.getText().toString());
                        params.put("email", emailField.getText().toString());
                        return params;
                    }
                };
                // Each attempt may wait 50 seconds; retry rethrows, so the first timeout or error
                // ends the request in onErrorResponse instead of repeating it.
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
                UrlAPI.addRequest(getApplicationContext(), null, postRequest);
            }
        });
    }
}
