/*
 * Lets the user add a subject with name, lecturer, units and symbol, or edit one together with its
 * absence count. onCreate reads the is_update extra. For an update it fills the fields from the
 * intent and switches to put; for an add it hides the absence controls. Plus and minus buttons
 * step a counter kept between 0 and 10. Saving sends the subject with Volley. After the reply,
 * absence() sends the count as a separate request, choosing post or put by whether the intent
 * carries an absence id.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UIAddNewSubject extends AppCompatActivity {

    EditText field_subject;
    EditText field_lecturer;
    EditText field_units;
    EditText field_symbol;
    TextView text_absence;
    EditText field_absence;
    Button plus;
    Button minus;

    /**
     * Read from the intent's is_update extra; chooses the title, dialog text, put versus post and
     * whether fields are cleared after saving.
     */
    Boolean is_update = false;
    /**
     * Goes into the subject URL path; absence() uses its own local method so this value is left
     * untouched.
     */
    String METHOD = "post";
    int METHOD_REQUEST = Request.Method.POST;

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiadd_new_subject);

        // The ID of layout
        field_subject = (EditText) findViewById(R.id.subject_field_addSubject);
        field_lecturer = (EditText) findViewById(R.id.lecturer_field_addSubject);
        field_units = (EditText) findViewById(R.id.units_field_addSubject);
        field_symbol = (EditText) findViewById(R.id.symbol_field_addSubject);
        text_absence = (TextView) findViewById(R.id.absence_text_addSubject);
        field_absence = (EditText) findViewById(R.id.absence_field_addSubject);
        plus = (Button) findViewById(R.id.plus_addSubject);
        minus = (Button) findViewById(R.id.minus_addSubject);

        // Change the font for any Activity
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // is this class update?
        is_update = getIntent().getBooleanExtra("is_update", false);

        // The main ID of dialog
        dialog = DropSoftDialog.progressDialog("" + getResources().getString(R.string.Adding___), null, this);

        // Is this class update?
        if (is_update) {
            // Set the title of UI
            setTitle(getResources().getString(R.string.update_subject_activity));
            // Replaces the Adding dialog made just above so an update shows the updating text.
            dialog = DropSoftDialog.progressDialog("" + getResources().getString(R.string.Updating___), null, this);
            // Put the previous data into the UI
            field_subject.setText(getIntent().getStringExtra("subject"));
            field_lecturer.setText(getIntent().getStringExtra("lecturer"));
            field_units.setText(getIntent().getStringExtra("units"));
            field_symbol.setText(getIntent().getStringExtra("symbol"));
            field_absence.setText(getIntent().getStringExtra("absence"));

            // Use PUT for updating
            METHOD = "put";
            METHOD_REQUEST = Request.Method.PUT;
        } else {
            // On add the absence label, field and buttons are hidden; absence is only shown when
            // updating.
            text_absence.setVisibility(View.GONE);
            field_absence.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
        }

        // Make the counter from 0 to 10 with button plus and minus
        // ----------------------------------------------------------

        final int[] absence = {Integer.parseInt(
                field_absence.getText().toString())};

        // The counter lives in a one-element array so these listeners can change it; it starts
        // from the field's text at creation.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only from 9 or less, so 10 is the top: at 9 a tap gives 10, at 10 it
                // stays 10. Any increment makes minus fully opaque again.
                if (absence[0] <= 9) {
                    absence[0] = absence[0] + 1;
                    minus.setAlpha(1f);
                }
                // The field is rewritten on every tap, even when the counter did not move, so it
                // shows the value absence() will send.
                field_absence.setText("" + absence[0]);
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 0; reaching 0 dims minus to half opacity.
                if (absence[0] != 0) {
                    absence[0] = absence[0] - 1;
                    if (absence[0] == 0) minus.setAlpha(0.5f);
                }
                field_absence.setText("" + absence[0]);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.action_info:
                save();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Add or update the subject
     */
    private void save() {
        // Getting the stored user id
        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        // Only a stored "true", in any case, gives confirmed 1; a missing value gives 0.
        Boolean getConfirmed =
                Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed) confirmed = 1;

        dialog.show();
        // E.g. user 5 updating subject 8 while unconfirmed gives .../subjects/put/5/8/0; the id
        // falls back to 0 when the intent has none.
        String url = UrlAPI.domin + "/api/android/subjects/" +
                METHOD + "/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;

        // Prints the URL and flag to standard output.
        System.out.println("url = " + url);
        System.out.println("confirmed = " + confirmed);

        StringRequest postRequest = new StringRequest(
                METHOD_REQUEST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                Log.d("Response", response);
                String[] message = DropSoftDialog.messageAlert(response, UIAddNewSubject.this);
                DropSoftDialog.alertDialog(message[0], "" + getResources().getString(R.string.alertButton), UIAddNewSubject.this);

                // absence() runs when the response text contains "except" and again when the
                // message is success; the two checks are independent.
                if (response.contains("except")) absence();
                if (message[1].equals("success")) {
                    absence();
                    // Only an add clears the four subject fields; the absence field is hidden then
                    // and is left as is.
                    if (!is_update) {
                        field_subject.setText(null);
                        field_lecturer.setText(null);
                        field_units.setText(null);
                        field_symbol.setText(null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.d("Error.Response", "" + error.toString());
            }
        }
        ) {
            // The body carries only the subject data; the absence count travels separately through
            // absence().
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name_subject", field_subject.getText().toString());
                params.put("name_lecturer", field_lecturer.getText().toString());
                params.put("units", field_units.getText().toString());
                params.put("symbol", field_symbol.getText().toString());
                return params;
            }
        };

        // Same policy as elsewhere: 50000 ms per attempt, and retry rethrows, so the first failure
        // goes straight to the error listener.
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

    /**
     * Sends the absence count for this subject as its own request, run from the subject response
     * callback.
     */
    private void absence() {
        // Getting the stored user id
        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        Boolean getConfirmed =
                Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed) confirmed = 1;

        // Nothing is sent when the absence field is empty.
        if (!field_absence.getText().toString().isEmpty()) {
            if (field_absence.getText().toString() != getIntent().getStringExtra("absence")) {
                int absenceID = 0;
                if (getIntent().getStringExtra("absenceID") != null) {
                    absenceID = Integer.parseInt(getIntent().getStringExtra("absenceID"));
                }

                // Locals, so that the subject's own method stays for its next save.
                int METHOD_REQUEST;
                String METHOD;
                // absenceID stays 0 without the absenceID extra; a non-zero id updates that record
                // with put, otherwise a new one is posted.
                if (absenceID != 0) {
                    METHOD_REQUEST = Request.Method.PUT;
                    METHOD = "put";
                } else {
                    METHOD_REQUEST = Request.Method.POST;
                    METHOD = "post";
                }

                // E.g. user 5 with absence id 3 while confirmed gives .../absences/put/5/3/1; with
                // no id the path holds post and 0.
                String url = UrlAPI.domin + "/api/android/absences/" + METHOD + "/" + id + "/" + absenceID + "/" + confirmed;
                System.out.println("url = " + url);
                StringRequest postRequest = new StringRequest(
                        METHOD_REQUEST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // A reply to the absence request calls setJSON(this, false); the dialog is
                        // left alone here because the subject response already dismissed it.
                        UrlAPI.setJSON(UIAddNewSubject.this, false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.d("Error.Response", "" + error.toString());
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // subject_id is the intent's id, the subject being edited, and count is
                        // the field text at send time.
                        params.put("subject_id", "" + getIntent().getIntExtra("id", 0));
                        params.put("count", field_absence.getText().toString());
                        return params;
                    }
                };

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
                // Queued without waiting, so the subject and absence requests each finish on their
                // own.
                UrlAPI.addRequest(getApplicationContext(), null, postRequest);
            }
        }
    }

}
