/*
 * Shows a student's subjects and weekly lecture schedule in two tabs, with the schedule split into
 * seven week-day tabs. onResume calls getData, which either reads the last cached JSON response
 * from SharedPreferences or fetches it from the server with Volley. Both paths end in jsonToArray,
 * which parses subjects and their nested lectures into the shared subjects and lectures lists,
 * sorts the lectures, fills both lists and caches the raw response. Changing day tabs re-runs
 * lectureTab, which filters lectures for that day into lecturesResulte and re-schedules weekly
 * reminders. Swipe-to-delete removes a row locally, sends a DELETE, and reloads everything through
 * getData when the server reports success.
 */
package com.sellevan.mylectures;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener serves both tab hosts; onTabChanged tells them apart by tag, since the main tabs
 * use names and the day tabs use the digits 1 to 7.
 */
public class UISchedule extends AppCompatActivity  implements TabHost.OnTabChangeListener {

    SwipeMenuListView listSubject;
    SwipeMenuListView listLecture;
    /**
     * Replaced by a new dialog on every load and every delete, so each dismiss call acts only on
     * the most recently created dialog.
     */
    ProgressDialog dialog;
    TabHost tabHost, tabHostLectures;
    /**
     * Filled by jsonToArray and cleared by getData and onResume; the subject list's swipe delete
     * indexes into it by row position.
     */
    ArrayList<Subject> subjects = new ArrayList<>();
    /**
     * Every lecture of every subject, sorted by begin time after parsing; lectureTab filters it
     * per day and schedules a reminder for each entry.
     */
    ArrayList<Lecture> lectures = new ArrayList<>();
    /**
     * Copies of the lectures for the selected day; it backs the lecture list adapter, and the
     * lecture click and delete listeners index into it by row position.
     */
    ArrayList<Lecture> lecturesResulte = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uischedule);

        listSubject = (SwipeMenuListView) findViewById(R.id.list_subject);
        listLecture = (SwipeMenuListView) findViewById(R.id.listLecture);

        // Must run after setContentView so that the decor view already holds the inflated layout
        // whose fonts are changed.
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // Created but not shown here; getData builds and shows a fresh dialog on each load.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, UISchedule.this);

        // Schedule / subjects tabs
        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() is required before addTab on a TabHost obtained through findViewById.
        tabHost.setup();

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Schedule");


        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator(getResources().getString(R.string.schedule));
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Subjects");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator(getResources().getString(R.string.subject));
        tabHost.addTab(tabSpec2);

        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(0);
        // The first addTab already made tab 0 current, so setCurrentTab(0) fires no change; the
        // direct call applies the initial highlight, routed to setHighlight(1) by the tag
        // "Schedule".
        onTabChanged(tabHost.getCurrentTabTag());


        // Week day tabs
        tabHostLectures = (TabHost) findViewById(R.id.tabHostLectures);
        tabHostLectures.setup();

        String[] string_days = new String[] {getResources().getString(R.string.day1),
                getResources().getString(R.string.day2),
                getResources().getString(R.string.day3),
                getResources().getString(R.string.day4),
                getResources().getString(R.string.day5),
                getResources().getString(R.string.day6),
                getResources().getString(R.string.day7)};
        int[] id_days = new int[] {R.id.tabDay1, R.id.tabDay2, R.id.tabDay3, R.id.tabDay4, R.id.tabDay5, R.id.tabDay6, R.id.tabDay7};

        for (int i = 0; i < 7; i++) {

            // Tag is the 1-based day number, for example "3" for tab index 2; lectureTab matches
            // week_day against index plus one, so tab order must follow week_day numbering.
            TabHost.TabSpec tabDay = tabHostLectures.newTabSpec((i + 1) + "");

            tabDay.setContent(id_days[i]);

            tabDay.setIndicator(string_days[i]);

            tabHostLectures.addTab(tabDay);

            // Looks up tab i right after it was added, shrinking each title so seven tabs fit side
            // by side.
            TabWidget tw = (TabWidget) tabHostLectures.findViewById(android.R.id.tabs);

            View tabview = tw.getChildTabViewAt(i);
            TextView tv = (TextView) tabview.findViewById(android.R.id.title);
            tv.setTextSize(6);

        }

        // Only two main tabs exist, so the loop bound matches the two addTab calls above.
        for (int i = 0; i < 2; i++)
        {
            TabWidget tw = (TabWidget) tabHost .findViewById(android.R.id.tabs);
            View tabview = tw.getChildTabViewAt(i);
            TextView tv = (TextView) tabview.findViewById(android.R.id.title);
            tv.setTextSize(17);
        }

        tabHostLectures.setOnTabChangedListener(this);
        tabHostLectures.setCurrentTab(0);
        // Runs lectureTab on tab 0 while lectures is still empty, so the day list shows its empty
        // message until data arrives.
        onTabChanged(tabHostLectures.getCurrentTabTag());

        // create menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(200);
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listLecture.setMenuCreator(creator);
        listSubject.setMenuCreator(creator);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onTabChanged(String tabId) {

        // Main tab changes only restyle the main tabs; day tab changes restyle the day tabs and
        // rebuild the day list, which also re-schedules every reminder.
        if (tabId.equalsIgnoreCase("Schedule") || tabId.equalsIgnoreCase("Subjects")){
            setHighlight(1);
        } else {
            setHighlight(2);
            lectureTab(lectures, tabHostLectures.getCurrentTab());
        }
    }

    /**
     * Binds the subject list to the given list, sets its empty message, opens the edit screen on
     * tap and handles swipe deletion.
     */
    private void subjectTab(final ArrayList<Subject> subject) {

        final SubjectsRowAdapter adapter = new SubjectsRowAdapter(getApplicationContext(), subject);
        listSubject.setAdapter(adapter);
        // lectureTab looks up the same id through the activity and rewrites its text, so whichever
        // of the two methods ran last decides the message.
        final TextView empty = (TextView) findViewById(android.R.id.empty);
        empty.setText(getResources().getString(R.string.empty_subject));
        listSubject.setEmptyView(findViewById(android.R.id.empty));

        listSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UISchedule.this, UIAddNewSubject.class);
                // The extras carry is_update=true and the tapped subject's fields under the keys
                // shown.
                intent.putExtra("is_update", true);
                intent.putExtra("id", subject.get(position).getId());
                intent.putExtra("subject", subject.get(position).getSubject());
                intent.putExtra("lecturer", subject.get(position).getLecturer());
                intent.putExtra("units", subject.get(position).getUnits());
                intent.putExtra("symbol", subject.get(position).getSymbol());
                intent.putExtra("absence", subject.get(position).getAbsence());
                intent.putExtra("absenceID", subject.get(position).getAbsenceID());
                startActivity(intent);
            }
        });


        listSubject.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row is removed locally at once, without waiting for the server. A
                        // successful delete then reloads everything through getData.
                        // The subject's lectures go with it, and so do their reminders.
                        for (Lecture lecture : lectures)
                            if (lecture.getSubjectID() == subjects.get(position).getId())
                                DropSoftNotification.cancelNotification(getApplicationContext(), lecture.getId());
                        // The id is read before the remove below; removing first would make
                        // position point at the next subject or past the end.
                        deleteData(UrlAPI.urlSubject, subjects.get(position).getId());

                        subjects.remove(position);
                        adapter.notifyDataSetChanged();
                        listSubject.invalidateViews();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * weekDay arrives as the zero-based tab index, 0 to 6, and is shifted to match week_day values
     * 1 to 7; for example tab index 2 becomes 3 and only lectures with week_day 3 are listed.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void lectureTab(final ArrayList<Lecture> lecture, int weekDay) {
        // The list object is reused because the click and delete listeners below read it by
        // position, so it is emptied rather than replaced.
        lecturesResulte.clear();

        weekDay = weekDay + 1;
        for (int i = 0; i < lecture.size(); i++)
        {
            // A fresh copy is made so that deleting from lecturesResulte leaves the objects in
            // lectures untouched.
            Lecture lec = new Lecture();
            lec.setId(lecture.get(i).getId());
            lec.setSubject(lecture.get(i).getSubject());
            lec.setLecturer(lecture.get(i).getLecturer());
            lec.setBeginTime(lecture.get(i).getBeginTime());
            lec.setEndTime(lecture.get(i).getEndTime());
            lec.setBuildLecture(lecture.get(i).getBuildLecture());
            lec.setClassLecture(lecture.get(i).getClassLecture());
            lec.setSectionLecture(lecture.get(i).getSectionLecture());
            lec.setWeekDay(lecture.get(i).getWeekDay());
            lec.setSubjectID(lecture.get(i).getSubjectID());

            // Every lecture, not just those of the selected day, has its reminder cancelled and
            // then re-created under the same id, so repeated tab changes replace reminders rather
            // than adding more.
            try {

                // Cancel Notification
                DropSoftNotification.cancelNotification(getApplicationContext(), lecture.get(i).getId());

                // Create Notification
                Calendar calendar = DropSoftNotification.getCalendarFromString(lecture.get(i).getBeginTime(), lecture.get(i).getWeekDay());
                // One week in milliseconds.
                long week = AlarmManager.INTERVAL_DAY * 7;

                // Repeats every 7 × 86,400,000 = 604,800,000 ms; the title is the notification
                // title string, a space, then the subject name.
                DropSoftNotification.createNotification(getApplicationContext(), lecture.get(i).getId(), getResources().getString(R.string.title_Notification) + " " + lecture.get(i).getSubject() , calendar, week);

            } catch (Exception e)
            {
                // A failure here only skips this lecture's reminder; the day filter below still
                // runs.
                e.printStackTrace();
            }

            if (lecture.get(i).getWeekDay() == weekDay)
            {
                // Set lectures Result
                lecturesResulte.add(lec);
            }
        }

        final LecturesRowAdapter adapter = new LecturesRowAdapter(getApplicationContext(), lecturesResulte);
        listLecture.setAdapter(adapter);
        // Set after setAdapter on the new adapter instance built for this call.
        adapter.isLectures = false;
        // give the view to the listView so it'll display the empty message in case the listView holds no items
        final TextView empty = (TextView) findViewById(android.R.id.empty);
        // Reads the label of the selected day tab to name the day in the empty message.
        TextView tv = (TextView) tabHostLectures.getTabWidget().getChildAt(tabHostLectures.getCurrentTab()).findViewById(android.R.id.title);
        // Builds "empty_schedule text, space, day label, line break, empty_lecture text".
        empty.setText(getResources().getString(R.string.empty_schedule) + " " + tv.getText() + "\n" + getResources().getString(R.string.empty_lecture));
        // For the Arabic display language the same message is built without the space before the
        // day label.
        if (Locale.getDefault().getDisplayLanguage().equals("العربية"))
        {
            empty.setText(getResources().getString(R.string.empty_schedule) + tv.getText() + "\n" + getResources().getString(R.string.empty_lecture));
        }
        listLecture.setEmptyView(findViewById(android.R.id.empty));

        listLecture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(UISchedule.this, UIAddNewLecture.class);
                // The extras carry is_update=true and the tapped lecture's fields, with the
                // subject id under "subject_id".
                intent.putExtra("is_update", true);
                intent.putExtra("id", lecturesResulte.get(position).getId());
                intent.putExtra("subject", lecturesResulte.get(position).getSubject());
                intent.putExtra("start", lecturesResulte.get(position).getBeginTime());
                intent.putExtra("end", lecturesResulte.get(position).getEndTime());
                intent.putExtra("build", lecturesResulte.get(position).getBuildLecture());
                intent.putExtra("class", lecturesResulte.get(position).getClassLecture());
                intent.putExtra("section", lecturesResulte.get(position).getSectionLecture());
                intent.putExtra("week_day", lecturesResulte.get(position).getWeekDay());
                intent.putExtra("subject_id", lecturesResulte.get(position).getSubjectID());
                startActivity(intent);
            }
        });

        listLecture.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Cancels the reminder and sends the DELETE before the row is removed,
                        // because both read the lecture at position.
                        DropSoftNotification.cancelNotification(getApplicationContext(), lecturesResulte.get(position).getId());
                        deleteData(UrlAPI.urlLectures, lecturesResulte.get(position).getId());

                        // Only the day list loses the row; lectures keeps it until a successful
                        // delete reloads everything through getData.
                        lecturesResulte.remove(lecturesResulte.get(position));

                        adapter.notifyDataSetChanged();
                        listLecture.invalidateViews();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Clears both lists, then loads from the cache or from the server; either path ends in
     * jsonToArray, which dismisses the dialog shown here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void getData() {

        lectures.clear();
        subjects.clear();

        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        // Boolean.valueOf yields true only for "true" in any case, so a missing setting counts as
        // false and confirmed stays 0.
        Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed)
        {
            confirmed = 1;
        }

        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, UISchedule.this);
        dialog.show();

        // With "use_without" set, no request is made and the last response cached by jsonToArray
        // is parsed instead; if nothing was cached yet, jsonToArray receives null.
        Boolean isChecked = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE).getBoolean("use_without", false);
        if (isChecked)
        {
            SharedPreferences shared1 = getApplicationContext().getSharedPreferences("JSON", MODE_PRIVATE);
            String response = shared1.getString("lectures", null);
            jsonToArray(response);

        } else {

            // Example: user id "12", an intent id extra of 3 and confirmed true give domin +
            // "/api/android/subjects/get/12/3/1"; a missing id extra becomes 0.
            String url = UrlAPI.domin + "/api/android/subjects/get/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onResponse(String response) {
                            jsonToArray(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the dialog closes; the lists stay empty because they
                            // were cleared at the start.
                            dialog.dismiss();
                            Log.d("Error.Response", "" + error.toString());
                        }
                    }
            );

            // Each attempt waits 50,000 ms; retry rethrows the error, so Volley makes no further
            // attempt and calls the error listener after the first failure, whatever
            // getCurrentRetryCount reports.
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

    /**
     * Dismisses the dialog first so it closes even when parsing fails in the catch below.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void jsonToArray(String response)
    {
        dialog.dismiss();

        try {

            // The top-level array holds one object per subject, with lectures, homeworks, exams
            // and absences nested inside.
            JSONArray ReadingArray = new JSONArray(response);

            System.out.println("response = " + response);

            for (int i = 0; i < ReadingArray.length(); i++) {

                JSONObject object = ReadingArray.optJSONObject(i);

                // Keys are handled in the order the object yields them; a lecture gets this
                // subject's name and lecturer only if "id", "name_subject" and "name_lecturer"
                // were read before "lectures".
                Iterator<String> keys = object.keys();
                Subject subject = new Subject();

                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    // getString turns any value into text, so nested arrays arrive as JSON text
                    // and are parsed again below.
                    String currentValue = object.getString(currentKey);
                    if(currentKey.equals("id")) {
                        // A non-numeric id throws, which ends the whole parse in the catch below
                        // before the lists are shown or the response cached.
                        subject.setId(Integer.parseInt(currentValue));
                    }
                    if(currentKey.equals("name_subject")) {
                        subject.setSubject(currentValue);
                    }
                    if(currentKey.equals("name_lecturer")) {
                        subject.setLecturer(currentValue);
                    }
                    if(currentKey.equals("units")) {
                        subject.setUnits(currentValue);
                    }
                    if(currentKey.equals("symbol")) {
                        subject.setSymbol(currentValue);
                    }

                    if(currentKey.equals("lectures")) {
                        JSONArray lecturesArray = new JSONArray(currentValue);
                        // Only the count is stored on the subject, as text; the lecture objects go
                        // into the shared lectures list.
                        subject.setLectures(lecturesArray.length() + "");
                        for (int ii = 0; ii < lecturesArray.length(); ii++) {
                            JSONObject objectLectures = lecturesArray.optJSONObject(ii);
                            Iterator<String> keysLectures = objectLectures.keys();
                            Lecture lecture = new Lecture();

                            while (keysLectures.hasNext()) {
                                String currentKeyLectures = keysLectures.next();
                                String currentValueLectures = objectLectures.getString(currentKeyLectures);
                                if(currentKeyLectures.equals("id")) {
                                    lecture.setId(Integer.parseInt(currentValueLectures));
                                }
                                if(currentKeyLectures.equals("begin")) {
                                    lecture.setBeginTime(currentValueLectures);
                                }
                                if(currentKeyLectures.equals("end")) {
                                    lecture.setEndTime(currentValueLectures);
                                }
                                if(currentKeyLectures.equals("build")) {
                                    lecture.setBuildLecture(currentValueLectures);
                                }
                                if(currentKeyLectures.equals("class")) {
                                    lecture.setClassLecture(currentValueLectures);
                                }
                                if(currentKeyLectures.equals("section")) {
                                    lecture.setSectionLecture(currentValueLectures);
                                }
                                if(currentKeyLectures.equals("week_day")) {
                                    lecture.setWeekDay(Integer.parseInt(currentValueLectures));
                                }
                                if(currentKeyLectures.equals("subject_id")) {
                                    // When the ids differ, the lecture keeps its subject id but
                                    // gets no subject name or lecturer.
                                    if (Integer.parseInt(currentValueLectures) == subject.getId())
                                    {
                                        lecture.setSubject(subject.getSubject());
                                        lecture.setLecturer(subject.getLecturer());
                                    }
                                    lecture.setSubjectID(Integer.parseInt(currentValueLectures));
                                }
                            }

                            // Every lecture is added to the flat list, whether or not its
                            // subject_id matched.
                            lectures.add(lecture);
                        }
                    }

                    if(currentKey.equals("homeworks")) {
                        JSONArray homeworksArray = new JSONArray(currentValue);
                        // Homeworks and exams are reduced to counts stored as text.
                        subject.setHomeWorks(homeworksArray.length() + "");
                    }

                    if(currentKey.equals("exams")) {
                        JSONArray examsArray = new JSONArray(currentValue);
                        subject.setExams(examsArray.length() + "");
                    }

                    if(currentKey.equals("absences")) {
                        JSONArray absencesArray = new JSONArray(currentValue);
                        // Starts as the number of absence entries and is then overwritten by the
                        // first entry's "count" if present; for example [{"id":5,"count":"3"}]
                        // gives absence "3" and absenceID "5", while an empty array gives "0" and
                        // leaves absenceID unset.
                        subject.setAbsence(absencesArray.length() + "");

                        // only the first absence entry is read
                        for (int ii = 0; ii < absencesArray.length(); ii++) {
                            JSONObject objectAbsence = absencesArray.optJSONObject(ii);
                            Iterator<String> keysAbsence = objectAbsence.keys();

                            while (keysAbsence.hasNext()) {
                                String currentKeyAbsence = keysAbsence.next();
                                String currentValueAbsence = objectAbsence.getString(currentKeyAbsence);

                                if(currentKeyAbsence.equals("id")) {
                                    subject.setAbsenceID(currentValueAbsence);
                                }

                                if(currentKeyAbsence.equals("count")) {
                                    subject.setAbsence(currentValueAbsence);
                                }
                            }
                            break;
                        }

                    }

                }

                subjects.add(subject);
            }

            // Sort ArrayList
            Collections.sort(lectures, new CustomComparator());

            // Both lists are bound only after the whole response parsed; lectureTab uses the day
            // tab that is currently selected.
            subjectTab(subjects);
            lectureTab(lectures, tabHostLectures.getCurrentTab());

            // The raw response is cached on every successful parse, including one read from the
            // cache, and offline mode reads it back from here.
            SharedPreferences shared = getApplicationContext().getSharedPreferences("JSON", MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("lectures", response);
            editor.commit();

        } catch (Throwable tx) {

            // Any failure, parsing or number conversion, is only logged together with the raw
            // response; the lists keep whatever was added before the failure.
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
    }

    /**
     * Sends DELETE to url + "/" + id, for example urlLectures + "/42", behind a new progress
     * dialog.
     */
    private void deleteData(String url, int id) {

        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Deleting___), null, UISchedule.this);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.DELETE, url + "/" + id,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.d("Response", response);
                        // messageAlert yields the text shown in the toast at index 0 and the
                        // status compared at index 1.
                        String[] message = DropSoftDialog.messageAlert(response, getApplicationContext());

                        Toast.makeText(UISchedule.this, "" + message[0], Toast.LENGTH_SHORT).show();
                        // Only "success" reloads; otherwise the locally removed row stays hidden
                        // until the next onResume reloads.
                        if (message[1].equals("success")) {
                            getData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.d("Error.Response", "" + error.toString());
                    }
                }
        );

        // Same policy as in getData: one attempt with a 50,000 ms timeout, because retry rethrows.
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
     * 1 styles the main tabs and any other value styles the day tabs; every tab is first reset to
     * the unselected look, then the current one gets a solid background and white text.
     */
    private void setHighlight(int tab) {

        if (tab == 1) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs

                TabWidget tw = (TabWidget) tabHost .findViewById(android.R.id.tabs);
                View tabview = tw.getChildTabViewAt(i);
                tabview.setBackgroundResource(R.drawable.tab_blue);

                tv.setTextColor(Color.parseColor("#03A9F4"));
            }
            // Runs after the loop so that the solid colour replaces the drawable set above on the
            // selected tab alone.
            tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#03A9F4"));
            TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            for (int i = 0; i < tabHostLectures.getTabWidget().getChildCount(); i++) {
                tabHostLectures.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                TextView tv = (TextView) tabHostLectures.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs

                TabWidget tw = (TabWidget) tabHostLectures .findViewById(android.R.id.tabs);
                View tabview = tw.getChildTabViewAt(i);
                tabview.setBackgroundResource(R.drawable.tab_gray);

                tv.setTextColor(Color.parseColor("#757575"));
            }
            tabHostLectures.getTabWidget().getChildAt(tabHostLectures.getCurrentTab()).setBackgroundColor(Color.parseColor("#757575"));
            TextView tv = (TextView) tabHostLectures.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    /**
     * Orders lectures by their begin time on a 24-hour clock.
     */
    public class CustomComparator implements Comparator<Lecture> {
        /**
         * If conversion throws for either lecture, the raw begin-time strings are compared
         * instead.
         */
        @Override
        public int compare(Lecture o1, Lecture o2) {

            try {
                return DropSoftNotification.convertTo24(o1.getBeginTime())
                        .compareTo(DropSoftNotification.convertTo24(o2.getBeginTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return o1.getBeginTime().compareTo(o2.getBeginTime());
        }
    }

    /**
     * Runs after onCreate and whenever the user returns from the add or edit screens, so changes
     * made there are reloaded from scratch.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        super.onResume();
        subjects.clear();
        lectures.clear();
        lecturesResulte.clear();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message on the adapter's static handler, if one was
        // ever created, so none runs after the screen is gone.
        if (LecturesRowAdapter.timerHandler != null)
        {
            LecturesRowAdapter.timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // On the Schedule tab, add opens UISelectSubject; on the Subjects tab it opens
                // UIAddNewSubject without the is_update extra.
                if (tabHost.getCurrentTab() == 0) {

                    Intent intent_add_subject = new Intent(this, UISelectSubject.class);
                    startActivity(intent_add_subject);
                } else {
                    Intent intent_add_subject = new Intent(this, UIAddNewSubject.class);
                    startActivity(intent_add_subject);
                }
                // Returning true marks the add action as handled; other items go to the
                // superclass.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
