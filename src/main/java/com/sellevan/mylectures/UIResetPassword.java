/*
 * A tap on the reset button shows a progress dialog and posts the typed email to the reset
 * endpoint. The reply goes through DropSoftDialog.messageAlert and its message is shown in an
 * alert, whatever the status, and the field is left as typed. A network failure or timeout only
 * closes the dialog and logs, so nothing is shown to the user.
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
 * Password reset screen: posts the email and shows the server's answer in a dialog.
 */
public class UIResetPassword extends AppCompatActivity {

    EditText emailField;
    Button resetButton;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uireset_password);
        emailField = (EditText) findViewById(R.id.email_field_reset);
        resetButton = (Button) findViewById(R.id.reset_button);

        // Run after setContentView, so the font reaches the email field and the button.
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, this);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shown before the request is queued; both listeners dismiss it, so it closes on
                // any outcome.
                dialog.show();
                StringRequest postRequest = new StringRequest(Request.Method.POST, UrlAPI.urlResetPassword,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                Log.d("Response", response);
                                // Unlike the add-address screen, message[1] is not read here, so
                                // success and failure both leave the email in the field.
                                String[] message = DropSoftDialog.messageAlert(response, v.getContext());
                                DropSoftDialog.alertDialog(message[0], getResources().getString(R.string.alertButton) + "", v.getContext());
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
                        // Built when Volley writes the body, so it carries the field's text at
                        // send time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", emailField.getText().toString());
                        return params;
                    }
                };
                // Each attempt may wait 50 seconds; retry rethrows, so the first timeout or error
                // ends the request in onErrorResponse.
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
