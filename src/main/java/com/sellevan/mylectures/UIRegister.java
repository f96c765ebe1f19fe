/*
 * Registration form. A click on the register button shows a progress dialog and POSTs the name,
 * email, password and a localized subject_email string through Volley. The response goes to
 * DropSoftDialog.messageAlert. When element 1 is "success", a success alert is shown and the
 * fields are cleared; otherwise element 0 is shown as the alert text. A network error only closes
 * the dialog and logs.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UIRegister extends AppCompatActivity {

    EditText nameField,emailField,passwordField;
    JSONObject json = new JSONObject();
    Button registerButton;
    JSONArray MyList;

    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiregister);
        nameField =(EditText) findViewById(R.id.name_field_register);
        emailField =(EditText) findViewById(R.id.email_field_register);
        passwordField =(EditText) findViewById(R.id.password_field_register);
        registerButton =(Button)findViewById(R.id.register_button);

        // ====|FONTS TYPEFACE TITLE ====|
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // Created once in onCreate and reused for every click, which shows it and lets either
        // listener dismiss it.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Registering___), null, this);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                dialog.show();

                StringRequest postRequest = new StringRequest(Request.Method.POST, UrlAPI.urlRegister,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialog.dismiss();
                                Log.d("Response", response);
                                // The message array is read as element 0 for text and element 1
                                // for status, compared exactly with "success".
                                String[] message = DropSoftDialog.messageAlert(response, v.getContext());
                                if (message[1].equals("success")) {

                                    DropSoftDialog.alertDialog(getResources().getString(R.string.successfullyregistered), getResources().getString(R.string.alertButton) + "", v.getContext());
                                    // setText(null) leaves the field empty, so a second
                                    // registration starts from a blank form.
                                    nameField.setText(null);
                                    emailField.setText(null);
                                    passwordField.setText(null);
                                } else {
                                    // On any non-success status the fields keep their text, so the
                                    // user can correct and resend.
                                    DropSoftDialog.alertDialog(message[0], getResources().getString(R.string.alertButton) + "", v.getContext());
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
                        // Volley calls this when it builds the form body, so the values are those
                        // in the fields at send time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("name", nameField.getText().toString());
                        params.put("email", emailField.getText().toString());
                        params.put("password", passwordField.getText().toString());
                        // Read from string resources, so the value sent follows the device's
                        // locale.
                        params.put("subject_email", getResources().getString(R.string.ActivateYourAccount) + "");
                        return params;
                    }
                };
                // Up to 50000 ms per attempt. retry rethrows, so a failed registration is not
                // retried automatically.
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

                // Passes null as the stack, where the login and lecture screens pass an
                // HttpClientStack.
                UrlAPI.addRequest(getApplicationContext(), null, postRequest);

            }
        });
    }
}
