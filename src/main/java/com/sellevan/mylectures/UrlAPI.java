/*
 * Holds the server base address, the API endpoint URLs built from it, and helpers for network
 * requests. The base comes from the "mylectures.api" system property when set, and every URL field
 * is built from it once, when the class loads. setJSON fetches the user's subject list and stores
 * the raw response in the "JSON" preferences under "lectures", which UISelectSubject reads when
 * the app is used without internet. addRequest gives each request its own Volley queue.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.apache.http.impl.client.DefaultHttpClient;

public class UrlAPI {

    public static String project = "MyLectures";

    // The system property mylectures.api, when set, points the app at another server (this
    // machine's API stand-in).
    public static String domin = System.getProperty("mylectures.api", "https://api.lectures.example/")+ project +"/public/index.php";
    // Different API path.
    public static String urlLogin = domin + "/api/auth/user/login";
    public static String urlCheckLogin = domin + "/api/checklogin";

    /**
     * Each endpoint string is built when the class loads, so later changes to domin do not reach
     * these fields.
     */
    public static String urlLoginFcebook = domin + "/api/auth/facebook";
    public static String urlLoginTwitter = domin + "/api/auth/twitter";
    public static String urlRegister = domin + "/api/auth/register";
    public static String urlResetPassword = domin + "/api/password/email";
    public static String urlLogout = domin + "/api/auth/user/logout";
    public static String urlSubject = domin + "/api/subjects";
    public static String urlLectures = domin + "/api/lectures";
    public static String urlHomeWork = domin + "/api/homeworks";
    public static String urlExams = domin + "/api/exams";
    public static String urlEmails = domin + "/api/emails";


    /**
     * isShow decides whether a progress dialog is shown and dismissed around the request; the
     * response is cached either way.
     */
    public static void setJSON(final Context context, final Boolean isShow){
        final ProgressDialog dialog = DropSoftDialog.progressDialog(context.getResources().getString(R.string.Loading___), null, context);
        String id = DropSoftSettingsDefaults.get(context,"id");
        Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(context,"confirmed"));
        int confirmed = 0;
        if (getConfirmed){
            confirmed = 1;
        }

        if (isShow){
            // To show and hide dialog.
            dialog.show();
        }


        // Url of json data.
        String url = domin + "/api/android/subjects/get/" + id + "/"+ 0 +"/" + confirmed;

        // To get json data and keep it for use without internet.
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // To show and hide dialog.
                        if (isShow){
                            dialog.dismiss();
                        }
                        try {
                            SharedPreferences pref = context.getSharedPreferences("JSON", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // The raw text is stored without parsing, so a malformed body is
                            // cached as is and only fails later in UISelectSubject.
                            editor.putString("lectures", response);
                            // commit writes synchronously before returning, so the cache is ready
                            // as soon as this callback ends.
                            editor.commit();
                        }
                        catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // To show and hide dialog.
                        if (isShow) {
                            dialog.dismiss();
                        }
                        Log.d("Error.Response", ""+ error.toString());
                    }
                }
        );
        // To set time disconnect and connect time if error occurs.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley reads this as milliseconds, so an attempt may wait up to 50 seconds.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing ends the request at the first failure, so the error listener runs.
                throw error;
            }
        });
        HttpClientStack httpClientStack = new HttpClientStack(new DefaultHttpClient());
        addRequest(context, httpClientStack, postRequest);
    }

    // Adds the request to a new queue on the given stack (Volley's default when it is null). The
    // queue stops once the request has finished, so its threads don't outlive the request.
    public static void addRequest(Context context, HttpStack stack, Request<?> request) {
        final RequestQueue queue = Volley.newRequestQueue(context, stack);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Runs after success, failure or cancellation, and stops this queue's dispatcher
                // threads.
                queue.stop();
            }
        });
        queue.add(request);
    }

}
