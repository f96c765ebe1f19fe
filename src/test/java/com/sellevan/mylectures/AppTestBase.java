package com.sellevan.mylectures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Runs each test against the API stand-in on 127.0.0.1 (started once, before UrlAPI is loaded),
 * with a signed-in user, in a time zone where it is around noon, so that lectures an hour before
 * and after now fall on today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public abstract class AppTestBase {

    // Robolectric's own TabHost shadow adds no tab views, which the schedule, lecture and GPA
    // screens style: these empty shadows let the real TabHost run.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    static ApiServer api;
    static int users;
    TimeZone zone = TimeZone.getDefault();
    /** The signed-in user's id. */
    String user;

    @Before
    public void startApi() throws Exception {
        if (api == null) {
            api = new ApiServer(0);
            System.setProperty("mylectures.api", "http://127.0.0.1:" + api.port() + "/");
        }
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        user = api.addUser("Student", "student" + ++users + "@mail.test", "secret", true);
        // As UILogin stores a signed-in user and writes the default settings.
        DropSoftSettingsDefaults.set(app(), "name", "Student");
        DropSoftSettingsDefaults.set(app(), "id", user);
        DropSoftSettingsDefaults.set(app(), "confirmed", "true");
        DropSoftSettingsDefaults.set(app(), "is_login", "true");
        app().getSharedPreferences("SettingsApp", 0).edit().putString("first_use", "-")
                .putString("weeks", "12").putBoolean("notifications", true)
                .putBoolean("use_without", false).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Each request's queue stops once the request has finished: no Volley thread is left. */
    @After
    public void requestQueuesStop() throws InterruptedException {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.android.volley.")));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Calls the API stand-in at UrlAPI.domin + path with form fields (name, value, ...). */
    static String call(String method, String path, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlAPI.domin + path).openConnection();
        c.setRequestMethod(method);
        if (fields.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The signed-in user's subjects, as the app loads them. */
    JSONArray subjects() throws Exception {
        return new JSONArray(call("GET", "/api/android/subjects/get/" + user + "/0/1"));
    }

    /** Adds a subject for the signed-in user and returns its id. */
    String addSubject(String name, String lecturer) throws Exception {
        call("POST", "/api/android/subjects/post/" + user + "/0/1", "name_subject", name,
                "name_lecturer", lecturer, "units", "3", "symbol", name.substring(0, 3));
        JSONArray subjects = subjects();
        return subjects.getJSONObject(subjects.length() - 1).getString("id");
    }

    /** Adds a record (lectures, homeworks, exams, absences) with fields for a subject. */
    void add(String kind, String... fields) throws Exception {
        JSONObject answer = new JSONObject(call("POST", "/api/android/" + kind + "/post/" + user + "/0/1", fields));
        if (!answer.has("success")) throw new AssertionError(answer.toString());
    }

    /** "hh:mm a" text of now moved by some minutes, in the current time zone. */
    static String timeFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.ENGLISH).format(c.getTime());
    }

    static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** The newest alert dialog shown, leaving out progress dialogs, or null. */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Runs the action and returns the message of the alert that the answer brings. */
    static String alertAfter(Runnable action) throws InterruptedException {
        AlertDialog before = latestAlert();
        action.run();
        waitFor(() -> latestAlert() != before);
        return alertMessage();
    }

    /** Lays the list out on a 1000 x 2000 screen and returns its row i. */
    static View row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(i);
    }

    static String alertMessage() {
        AlertDialog dialog = latestAlert();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Swipes the list's row open, taps its delete item and waits for the list's reload. */
    static void swipeAndDelete(ListView list, View row) throws InterruptedException {
        ListAdapter before = list.getAdapter();
        swipeDelete(list, row);
        waitFor(() -> list.getAdapter() != before);
    }

    /** Swipes the list's row open and taps its delete item. */
    static void swipeDelete(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {600, 450, 300, 300};
        for (int i = 0; i < actions.length; i++) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        findText(row, app().getString(R.string.delete)).performClick();
    }
}
