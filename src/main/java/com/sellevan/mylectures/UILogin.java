/*
 * Login screen. onCreate skips straight to the main menu when settings say the user is logged in;
 * otherwise it wires the buttons to onClick. The login button POSTs email and password through
 * Volley. A response with a non-empty "name" is saved to settings, first-use defaults are applied
 * and the main menu opens; any other response is turned into an alert through
 * DropSoftDialog.messageAlert. The other buttons open the social web view, registration and
 * password reset screens, and onTouch makes two of them act on press.
 */
package com.sellevan.mylectures;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UILogin extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    TextView loginText, loginWithText;
    EditText emailField, passwordField;
    Button loginButton, facebookButton, twitterButton, newAccountButton,forgotButton;
    /**
     * Replaced by each parsed login response, so it holds only the latest one.
     */
    JSONObject json = new JSONObject();
    ProgressDialog dialog;

    /**
     * Static field holding the most recently created instance, assigned in onCreate.
     */
    public static Activity uiLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uilogin);
        uiLogin=this;
        // ====|CHECK USER LOGIN |====|
        boolean is_login = Boolean.parseBoolean(DropSoftSettingsDefaults.get(getApplicationContext(),"is_login"));
        if (is_login) {
            Intent intent = new Intent(this, UIMainMenu.class);
            setDefault();
            startActivity(intent);
            // finish() does not end onCreate. The rest of the method still runs and sets up views
            // on the finishing activity.
            finish();
        }
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        loginText = (TextView) findViewById(R.id.textLogin);
        loginWithText = (TextView) findViewById(R.id.loginWithText);

        emailField = (EditText) findViewById(R.id.email_field);
        passwordField = (EditText) findViewById(R.id.password_field);
        loginButton = (Button) findViewById(R.id.login_button);
        facebookButton = (Button) findViewById(R.id.facebook_button);
        twitterButton = (Button) findViewById(R.id.twitter_button);
        newAccountButton = (Button) findViewById(R.id.newAccount_button);
        forgotButton = (Button) findViewById(R.id.forgot_button);
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Login___), null, this);
        loginButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        newAccountButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        newAccountButton.setOnTouchListener(this);
        forgotButton.setOnTouchListener(this);
    }

    /**
     * A null "first_use" marks the first run. Writing "-" makes every later call a no-op, so the
     * user's own weeks, notifications and use_without choices are not overwritten. commit writes
     * synchronously.
     */
    void setDefault(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE);
        String firstUse = pref.getString("first_use", null);
        if (firstUse==null){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("first_use", "-");
            editor.putString("weeks","12");// default works weeks
            editor.putBoolean("notifications",true);// default notifications
            editor.putBoolean("use_without",false);
            editor.commit();
        }

    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.login_button) {

            dialog.show();

            StringRequest postRequest = new StringRequest(Request.Method.POST, UrlAPI.urlLogin, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    Log.d("Response", response);


                    try {

                        json = new JSONObject(response);
                        // A missing "name" key throws JSONException and falls to the alert block.
                        // An empty name falls through to it as well.
                        if (json.getString("name").length() != 0) {
                            Toast.makeText(UILogin.this, getText(R.string.welcome)+" "+json.getString("name"), Toast.LENGTH_SHORT).show();
                            // Everything is stored as a string. UILectures reads "id" and
                            // "confirmed" back, and the next onCreate parses "is_login".
                            DropSoftSettingsDefaults.set(v.getContext(),"name", json.getString("name"));
                            DropSoftSettingsDefaults.set(v.getContext(),"id", json.getString("id"));
                            DropSoftSettingsDefaults.set(v.getContext(),"confirmed", json.getString("confirmed"));
                            DropSoftSettingsDefaults.set(v.getContext(),"is_login", json.getString("is_login"));
                            setDefault();

                            Intent intent = new Intent(UILogin.this, UIMainMenu.class);
                            finish();
                            startActivity(intent);

                            // Returning here skips the alert block below, which handles only
                            // failed logins.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Parsing again first sends non-JSON responses to the catch, so only
                        // parseable responses reach messageAlert, whose element 0 becomes the
                        // alert text.
                        json = new JSONObject(response);
                        String[] message = DropSoftDialog.messageAlert(response, v.getContext());

                        DropSoftDialog.alertDialog(message[0], getResources().getString(R.string.alertButton) + "", v.getContext());
                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", emailField.getText().toString());
                    params.put("password", passwordField.getText().toString());
                    return params;
                }
            };
            // Up to 50000 ms per attempt. retry rethrows, so a failed request is not retried.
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
        // Both social buttons open the same web view. Only the "url" extra and the "isTwiiter"
        // flag tell it which service to load.
        if(id==R.id.facebook_button){
            Intent intentFacebook=new Intent(this, UISocailWebView.class);
            intentFacebook.putExtra("url",UrlAPI.urlLoginFcebook);
            intentFacebook.putExtra("isTwiiter",false);
            startActivity(intentFacebook);
        }
        if(id==R.id.twitter_button){
            Intent intentTwitter=new Intent(this, UISocailWebView.class);
            intentTwitter.putExtra("url",UrlAPI.urlLoginTwitter);
            intentTwitter.putExtra("isTwiiter",true);
            startActivity(intentTwitter);
        }
        if(id==R.id.newAccount_button){
            Intent intent = new Intent(this, UIRegister.class);
            startActivity(intent);
        }
        if(id==R.id.forgot_button){
            Intent intent = new Intent(this, UIResetPassword.class);
            startActivity(intent);
        }
    }

    /**
     * Attached only to the new-account and forgot buttons. DOWN dims the button and calls onClick
     * at once, so the screen opens on press. Returning true for DOWN and UP consumes them, so the
     * view's own click handling never fires for a touch and each press opens one screen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean eventValue = false;
        // Looks the touched view up again by its id and casts it to Button for setAlpha.
        Button button = (Button) findViewById(v.getId());
        switch (event.getAction()) {
            // if user touches designated button
            case MotionEvent.ACTION_DOWN:
                eventValue = true;
                button.setAlpha(0.5f);
                onClick(v);
                break;

            // if user lets button go
            case MotionEvent.ACTION_UP:
                eventValue = true;
                button.setAlpha(1f);

                break;

        }

        return eventValue;
    }
}
