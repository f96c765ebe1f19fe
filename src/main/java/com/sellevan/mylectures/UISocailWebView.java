/*
 * Runs a social login inside a WebView and reads the server's answer from the page text. Each
 * finished page has its URL checked, and a callback or OAuth read URL triggers a JavaScript call.
 * That call passes document.body.textContent into MyJavaScriptInterface.showHTML. When the text
 * holds "is_login" and the page is on the API host, checkLogin parses it as JSON, saves the user's
 * fields and opens the main menu. pageUrl is volatile because the WebView client and the
 * JavaScript bridge call in on different threads.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class UISocailWebView extends AppCompatActivity {
    WebView myBrowser;
    WebSettings webSettings;
    ProgressDialog dialog;
    /**
     * Replaced with the parsed login response in checkLogin.
     */
    JSONObject json = new JSONObject();
    Boolean isTwitter = false;
    /**
     * Set as soon as a login response is accepted, so later callback pages do not inject the
     * script again.
     */
    Boolean isLogin = false;
    private volatile String pageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uisocail_web_view);

        myBrowser = (WebView) findViewById(R.id.web);
        myBrowser = new WebView(this);
        webSettings = myBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myBrowser.getSettings().setJavaScriptEnabled(true);
        // Exposes showHTML to page scripts as window.HtmlViewer, which the injected javascript:
        // URL calls.
        myBrowser.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
        myBrowser.loadUrl(getIntent().getStringExtra("url"));
        // Makes the created WebView the whole content, in place of the inflated layout.
        setContentView(myBrowser);

        dialog = new ProgressDialog(this);
        dialog.setTitle("Alert");
        dialog.setMessage("Loading...");
        dialog.show();
        // Picks which URLs start the page-text read in onPageFinished.
        isTwitter = getIntent().getBooleanExtra("isTwiiter", false);

        myBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded here and in onPageFinished so showHTML can check which page produced
                // the text.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                if (!isTwitter){
                    // Without the isTwitter extra, either URL pattern starts the read; the Twitter
                    // branch below only accepts "callback?".
                    if ( url.contains("callback?") || url.contains("dialog/oauth/read") ){
                        if (!isLogin){
                            dialog.show();

                            // Hide the web view while its text is read.
                            myBrowser.setAlpha(0);

                            // TO GET HTML FROM URL.
                            myBrowser.loadUrl("javascript:window.HtmlViewer.showHTML(''+document.body.textContent+'');");
                        }
                    }
                }else{
                    if ( url.contains("callback?") ){
                        if (!isLogin){
                            dialog.show();

                            // Hide the web view while its text is read.
                            myBrowser.setVisibility(View.INVISIBLE);

                            // TO GET HTML FROM URL.
                            myBrowser.loadUrl("javascript:window.HtmlViewer.showHTML(''+document.body.textContent+'');");
                        }
                    }
                }
                dialog.dismiss();
            }
        });

    }
    class MyJavaScriptInterface
    {

        private Context ctx;

        MyJavaScriptInterface(Context ctx)
        {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html)
        {
            // Both checks must pass: the text holds "is_login" and the page is on the API host, so
            // text from a provider's own pages is never parsed as a login.
            if (html.contains("is_login") && isApiPage(pageUrl)){
                isLogin = true;
                checkLogin(html);
            }

            // Every read is logged, whether or not it was taken as a login.
            Log.i("log", "showHTML: "+html);
        }
    }

    private static boolean isApiPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri api = Uri.parse(UrlAPI.domin);
        return api.getHost() != null && api.getHost().equalsIgnoreCase(page.getHost())
                && api.getScheme() != null && api.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * The page text must be a JSON object with a non-empty "name"; otherwise nothing is saved and
     * the user stays here.
     */
    private void checkLogin(String response){
        // To show and hide dialog.
        dialog.dismiss();
        try {
            json = new JSONObject(response);
            if (json.getString("name").length()!=0){

                Toast.makeText(this, getText(R.string.welcome)+" " + json.getString("name"), Toast.LENGTH_SHORT).show();

                // TO SET USER DATA IN DEVICE.
                DropSoftSettingsDefaults.set(getApplicationContext(),"name", json.getString("name"));
                // The id saved here is what UISelectSubject and UrlAPI.setJSON put into the
                // subjects URL.
                DropSoftSettingsDefaults.set(getApplicationContext(), "id", json.getString("id"));
                // confirmed account.
                DropSoftSettingsDefaults.set(getApplicationContext(),"confirmed", json.getString("confirmed"));
                // USE TO CHECK IF USER WILL GO TO LOGIN PAGE OR MAIN MEMU PAGE.
                DropSoftSettingsDefaults.set(getApplicationContext(),"is_login", json.getString("is_login"));
                // The default settings, as the email login writes them.
                ((UILogin) UILogin.uiLogin).setDefault();
                // TO GO TO MAIN MENU PAGE.
                Intent intent = new Intent(this, UIMainMenu.class);
                // Closes the login screen and this one before starting the main menu, so back does
                // not return to the login flow.
                UILogin.uiLogin.finish();
                finish();
                startActivity(intent);
            }

        } catch (JSONException e) {
            // A missing field or text that is not JSON is only printed, and isLogin stays true.
            e.printStackTrace();
        }
    }
}
