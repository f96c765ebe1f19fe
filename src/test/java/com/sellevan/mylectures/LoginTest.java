/*
 * Tests the login screen and the register, reset-password and social sign-in screens it opens.
 * Before each test the login flag and the SettingsApp preferences are cleared and a user with a
 * fresh email is added, so every test starts logged out. A successful sign-in, by password or
 * socially, must start the main menu and store the user's name, the login flag and a weeks value
 * in SettingsApp; failures surface as the server's alert text.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LoginTest extends AppTestBase {

    UILogin login;
    /**
     * nanoTime makes the address unique for each test instance, so adding the user in openLogin
     * never meets the server's taken-email refusal seen in the register test.
     */
    String email = "sara" + System.nanoTime() + "@mail.test";

    @Before
    public void openLogin() {
        // A stored true here makes the login screen skip straight to the main menu, as the third
        // test shows.
        DropSoftSettingsDefaults.set(app(), "is_login", null);
        app().getSharedPreferences("SettingsApp", 0).edit().clear().commit();
        api.addUser("Sara", email, "pw1", false);
        login = Robolectric.buildActivity(UILogin.class).setup().get();
    }

    @Test
    public void goodPasswordStoresTheUserAndOpensTheMainMenu() throws Exception {
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, "pw1");
        login.findViewById(R.id.login_button).performClick();
        // The login answer arrives later, so poll until an activity has been started.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(UIMainMenu.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("Sara", DropSoftSettingsDefaults.get(app(), "name"));
        assertEquals("false", DropSoftSettingsDefaults.get(app(), "confirmed"));
        assertEquals("true", DropSoftSettingsDefaults.get(app(), "is_login"));
        // The weeks value is read straight from the SettingsApp preferences cleared in openLogin.
        assertEquals("12", app().getSharedPreferences("SettingsApp", 0).getString("weeks", null));
    }

    @Test
    public void wrongPasswordOrEmptyFieldsShowTheServersError() throws Exception {
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, "nope");
        assertEquals(login.getString(R.string.wrongpassword), submit(login, R.id.login_button));

        type(login, R.id.email_field, "");
        type(login, R.id.password_field, "");
        assertEquals(login.getString(R.string.emailisrequired) + "\n" + login.getString(R.string.passwordisrequired),
                submit(login, R.id.login_button));
        // Neither failure starts an activity or sets the login flag.
        assertNull(nextStarted(login));
        assertNull(DropSoftSettingsDefaults.get(app(), "is_login"));
    }

    @Test
    public void startedWhileLoggedInGoesStraightToTheMainMenu() {
        DropSoftSettingsDefaults.set(app(), "is_login", "true");
        UILogin again = Robolectric.buildActivity(UILogin.class).setup().get();
        assertEquals(UIMainMenu.class.getName(), nextStarted(again).getComponent().getClassName());
        // The login screen finishes itself after forwarding, so back does not return to it.
        assertTrue(again.isFinishing());
    }

    @Test
    public void facebookSignInStoresTheUser() throws Exception {
        WebView web = socialSignIn(R.id.facebook_button, "Facebook user");
        // This branch leaves the browser fully transparent.
        assertEquals(0f, web.getAlpha(), 0);
    }

    @Test
    public void twitterSignInTakesTheTwitterBranch() throws Exception {
        WebView web = socialSignIn(R.id.twitter_button, "Twitter user");
        // This branch hides the browser instead and leaves its alpha at 1.
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(1f, web.getAlpha(), 0);
    }

    @Test
    public void registerPostsTheAccountAndClearsTheFields() throws Exception {
        login.findViewById(R.id.newAccount_button).performClick();
        UIRegister register = Robolectric.buildActivity(UIRegister.class, nextStarted(login)).setup().get();
        type(register, R.id.name_field_register, "Omar");
        type(register, R.id.email_field_register, "omar" + email);
        type(register, R.id.password_field_register, "pw2");
        assertEquals(register.getString(R.string.successfullyregistered), submit(register, R.id.register_button));
        // A successful register clears the email field; the server login below proves the account
        // exists under the typed name.
        assertEquals("", text(register.getWindow().getDecorView(), R.id.email_field_register));
        assertTrue(call("POST", "/api/auth/user/login", "email", "omar" + email, "password", "pw2").contains("Omar"));

        type(register, R.id.name_field_register, "Sara");
        type(register, R.id.email_field_register, email);
        type(register, R.id.password_field_register, "pw3");
        assertEquals(register.getString(R.string.emailalreadytaken), submit(register, R.id.register_button));
        // A taken email is refused and the typed fields stay.
        assertEquals(email, text(register.getWindow().getDecorView(), R.id.email_field_register));
    }

    @Test
    public void resetPasswordAnswersForKnownAndUnknownEmails() throws Exception {
        login.findViewById(R.id.forgot_button).performClick();
        UIResetPassword reset = Robolectric.buildActivity(UIResetPassword.class, nextStarted(login)).setup().get();
        type(reset, R.id.email_field_reset, email);
        assertEquals(reset.getString(R.string.resetlinksent), submit(reset, R.id.reset_button));
        type(reset, R.id.email_field_reset, "nobody@mail.test");
        // Known and unknown addresses each get their own alert from the same button.
        assertEquals(reset.getString(R.string.emailnotfound), submit(reset, R.id.reset_button));
    }

    /**
     * Lets a social sign-in finish without a real page load by calling the screen's WebViewClient
     * and JavaScript bridge by hand. Returns the browser so callers can check how it was hidden.
     */
    private WebView socialSignIn(int button, String name) throws Exception {
        login.findViewById(button).performClick();
        Intent intent = nextStarted(login);
        UISocailWebView screen = Robolectric.buildActivity(UISocailWebView.class, intent).setup().get();
        WebView web = screen.myBrowser;
        // The screen must load exactly the url extra the login button put in its intent.
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

        // The browser's part: follow the sign-in to its callback page, and hand its text over.
        HttpURLConnection page = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
        // HttpURLConnection follows same-protocol redirects by default, so this reads the final
        // callback page, and getURL below names that page.
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // onPageFinished must answer by loading a javascript: URL that hands the page's HTML to
        // the HtmlViewer bridge; Robolectric runs no script, so the bridge is then called directly
        // with the fetched HTML.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML"));
        ((UISocailWebView.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HtmlViewer")).showHTML(html);

        // Handing over the callback HTML is what signs in: the bridge must store the user and
        // start the main menu.
        assertEquals(UIMainMenu.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(name, DropSoftSettingsDefaults.get(app(), "name"));
        assertEquals("true", DropSoftSettingsDefaults.get(app(), "is_login"));
        assertEquals("12", app().getSharedPreferences("SettingsApp", 0).getString("weeks", null));
        return web;
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Taps the button and returns the message of the alert that the answer brings. */
    static String submit(Activity activity, int button) throws InterruptedException {
        return alertAfter(() -> activity.findViewById(button).performClick());
    }
}
