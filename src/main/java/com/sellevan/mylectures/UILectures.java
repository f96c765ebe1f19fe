/*
 * Shows the lectures that fall on today's weekday. getData reads the user id and confirmed flag
 * from settings and gets a JSON array of subjects, either from the "lectures" string cached in the
 * "JSON" preferences when "use_without" is set, or from a Volley GET. Both paths end in
 * jsonToArray, which flattens each subject's lectures into Lecture objects, keeps those whose
 * week_day equals Calendar.DAY_OF_WEEK, sorts them by begin time with CustomComparator and binds
 * them to the list. onDestroy clears the adapter's static timer handler.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UILectures extends AppCompatActivity {
    /**
     * Created empty in onCreate and filled only by jsonToArray, which appends to it without
     * clearing.
     */
    ArrayList<Lecture> lectures;
    ListView listLectures;
    ProgressDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uilectures);
        lectures = new ArrayList<>();
        listLectures = (ListView) findViewById(R.id.list_lectures);

        // The dialog must exist before getData runs, because getData shows it and both jsonToArray
        // and the error listener dismiss it.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, this);
        // ====|FONTS TYPEFACE TITLE ====|
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());
        getData();
    }

    private void getData() {
        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        // Boolean.parseBoolean gives false for null or any text other than "true" (case ignored),
        // so a missing setting sends confirmed as 0.
        Boolean getConfirmed = Boolean.parseBoolean(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed) confirmed = 1;
        dialog.show();
        SharedPreferences prefApp = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE);
        // The default of false means the network path is taken when the flag was never saved.
        Boolean isChecked = prefApp.getBoolean("use_without", false);
        if (isChecked) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("JSON", MODE_PRIVATE);
            // With no cached entry this is null, and whatever the parse then throws is caught by
            // the Throwable handler in jsonToArray.
            String response = pref.getString("lectures", null);
            jsonToArray(response);
        } else {
            // Example: user id "5", intent extra id 3 and confirmed 1 give UrlAPI.domin followed
            // by "/api/android/subjects/get/5/3/1". A missing "id" extra becomes 0.
            String url =UrlAPI.domin+"/api/android/subjects/get/" + id+"/"+getIntent().getIntExtra("id",0)+"/"+confirmed;
            StringRequest postRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    jsonToArray(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This path only closes the dialog and logs. No adapter or empty view is set,
                    // so the list stays blank.
                    dialog.dismiss();
                    Log.d("Error.Response", error.toString() + "");
                }
            });
            // Each attempt may take up to 50000 ms. retry rethrows the error, so Volley makes no
            // second attempt whatever getCurrentRetryCount reports.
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
    }

    private void jsonToArray(String response) {
        // Dismissing first closes the dialog even when parsing fails below.
        dialog.dismiss();
        try {
            JSONArray subject=new JSONArray(response);
            for(int i=0; i<subject.length();i++) {
                // optJSONObject returns null for a non-object entry. The keys() call then throws
                // and ends the whole parse in the catch, before any adapter is set.
                JSONObject aJSONObject = subject.optJSONObject(i);
                // The empty default means a subject without a "lectures" key adds nothing.
                JSONArray lectureslist = new JSONArray();
                Iterator<String> iterator = aJSONObject.keys();
                Subject subjectClass=new Subject();
                while (iterator.hasNext()) {
                    String currentKey = iterator.next();
                    // getString turns any value into text, so numbers arrive as strings and a
                    // nested array arrives as its JSON text.
                    String currentValue = aJSONObject.getString(currentKey);
                    if (currentKey.equals("id")) {
                        // A non-numeric id makes parseInt throw, which abandons every subject, not
                        // just this one.
                        subjectClass.setId(Integer.parseInt(currentValue));
                    }
                    if (currentKey.equals("name_subject")) {
                        subjectClass.setSubject(currentValue);
                        Log.d("name_subject", currentValue + "");
                    }
                    if (currentKey.equals("name_lecturer")) {
                        subjectClass.setLecturer(currentValue);
                        Log.d("name_lecturer", currentValue + "");
                    }
                    if (currentKey.equals("lectures")) {
                        // The value came back from getString as JSON text, so it is parsed again
                        // into an array here.
                        lectureslist = new JSONArray(currentValue);
                    }
                }
                for(int ii=0; ii<lectureslist.length();ii++) {
                    JSONObject aJSONObjectLecture = lectureslist.optJSONObject(ii);
                    Iterator<String> iteratorLecture = aJSONObjectLecture.keys();
                    Lecture lecture=new Lecture();
                    while (iteratorLecture.hasNext()) {
                        String currentKeyLectures = iteratorLecture.next();
                        String currentValueLectures = aJSONObjectLecture.getString(currentKeyLectures);
                        if (currentKeyLectures.equals("begin")) {
                            lecture.setBeginTime(currentValueLectures);
                            Log.d("begin", currentValueLectures + "");
                        }
                        if (currentKeyLectures.equals("end")) {
                            lecture.setEndTime(currentValueLectures);
                            Log.d("end", currentValueLectures + "");
                        }
                        if (currentKeyLectures.equals("build")) {
                            lecture.setBuildLecture(currentValueLectures);
                            Log.d("build", currentValueLectures + "");
                        }
                        if (currentKeyLectures.equals("class")) {
                            lecture.setClassLecture(currentValueLectures);
                            Log.d("class", currentValueLectures + "");
                        }
                        if (currentKeyLectures.equals("section")) {
                            lecture.setSectionLecture(currentValueLectures);
                            Log.d("section", currentValueLectures + "");
                        }
                        if (currentKeyLectures.equals("week_day")) {
                            lecture.setWeekDay(Integer.parseInt(currentValueLectures));
                            Log.d("week_day", currentValueLectures + "");
                        }
                    }
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 in the device's time zone.
                    // On a Monday it is 2, so only lectures with "week_day":"2" or 2 are kept.
                    Calendar calendar = Calendar.getInstance();
                    int weekDayToday = calendar.get(Calendar.DAY_OF_WEEK);
                    if (weekDayToday==lecture.getWeekDay()) {
                        // Each kept lecture gets its parent subject's name and lecturer, so a row
                        // can show them without the Subject object.
                        lecture.setSubject(subjectClass.getSubject());
                        lecture.setLecturer(subjectClass.getLecturer());
                        lectures.add(lecture);
                    }
                }
            }
            // Until this sort the list follows JSON order: subject by subject, then lecture by
            // lecture.
            Collections.sort(lectures, new CustomComparator());
            LecturesRowAdapter adapter=new LecturesRowAdapter(getApplicationContext(), lectures);
            adapter.isLectures=true;
            // The layout's android.R.id.empty view is shown when no lecture falls on today.
            listLectures.setEmptyView(findViewById(android.R.id.empty));
            listLectures.setAdapter(adapter);

        } catch (Throwable t) {
            // The raw response is logged, and the list keeps whatever state it had.
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timerHandler is static and outlives this activity. A null token removes every pending
        // callback and message, so nothing posted for the rows runs after the screen closes.
        if(LecturesRowAdapter.timerHandler!=null)
            LecturesRowAdapter.timerHandler.removeCallbacksAndMessages(null);
    }


    /**
     * compare converts both begin times with DropSoftNotification.convertTo24 and compares the
     * results. If either conversion throws, the stack trace is printed and the raw strings are
     * compared instead, where "10:00" sorts before "9:00" because '1' < '9'.
     */
    public class CustomComparator implements Comparator<Lecture> {
        @Override
        public int compare(Lecture o1, Lecture o2) {
            try {
                return DropSoftNotification.convertTo24(o1.getBeginTime())
                        .compareTo(DropSoftNotification.convertTo24(o2.getBeginTime()));
            }
            catch (Exception ex){ex.printStackTrace();}
            // Begin values that are not "hh:mm a" fall back to String.compareTo on the raw text.
            return o1.getBeginTime().compareTo(o2.getBeginTime());
        }
    }
}
