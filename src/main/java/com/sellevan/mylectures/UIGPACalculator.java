/*
 * Loads a course's subjects, either from a JSON string cached in preferences or through a Volley
 * GET request, and lists them in the first tab. The second tab lets the user add subjects by name
 * and unit count. Both lists are static fields that getGrade reads: it picks the open tab's list,
 * weights each graded subject's grade band by its units, and shows total units, total grade, the
 * average point and a letter rate. getGrade runs on every tab change and after every added
 * subject. onCreate must clear both lists before loading, because static lists outlive the
 * activity and would otherwise collect duplicates.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own TabHost, so each tab switch recolours the tabs and recomputes the totals for
 * the tab now showing.
 */
public class UIGPACalculator extends AppCompatActivity implements TabHost.OnTabChangeListener {

    /**
     * Static, so these survive the activity; onCreate reassigns every view and clears both lists
     * on each launch.
     */
    static SwipeMenuListView listGPACurrent, listGPAOther;
    static TabHost tabHost;
    static ArrayList<GPA> gpasCurrent = new ArrayList<>(), gpasOther = new ArrayList<>();
    static TextView textRate, textPoint, textSubjectTotal, textGradeTotal, textUnitTotal;

    /**
     * Shown by getData and dismissed either by jsonToArray or by the request's error listener.
     */
    ProgressDialog dialog;
    EditText fieldSubjectOther, fieldUnitOther;
    Button add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uigpacalculator);

        // The lists are static, so entries from an earlier launch would otherwise be listed and
        // counted again.
        gpasCurrent.clear();
        gpasOther.clear();

        textRate = (TextView) findViewById(R.id.text_rate_gpa);
        textPoint = (TextView) findViewById(R.id.text_point_gpa);
        textSubjectTotal = (TextView) findViewById(R.id.text_subjects_gpa_title_result);
        textUnitTotal = (TextView) findViewById(R.id.text_units_gpa_result);
        textGradeTotal = (TextView) findViewById(R.id.text_grades_gpa_result);

        fieldSubjectOther = (EditText) findViewById(R.id.subject_field_other_semester);
        fieldUnitOther = (EditText) findViewById(R.id.unit_field_other_semester);
        add = (Button) findViewById(R.id.add_button_other_semester);


        listGPACurrent = (SwipeMenuListView) findViewById(R.id.listGPACurrent);
        listGPAOther = (SwipeMenuListView) findViewById(R.id.listGPAOther);


        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());
        dialog = DropSoftDialog.progressDialog("Loading...", null, UIGPACalculator.this);


        tabHost = (TabHost) findViewById(R.id.tabGPA);
        // A TabHost found by id must be set up before any tab is added.
        tabHost.setup();


        // The localized label serves as both tag and indicator, so the tag passed to onTabChanged
        // is that text.
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(getResources().getString(R.string.current_semester));
        tabSpec1.setContent(R.id.tabCurrent);
        tabSpec1.setIndicator(getResources().getString(R.string.current_semester));
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(getResources().getString(R.string.other_semester));
        tabSpec2.setContent(R.id.tabOther);
        tabSpec2.setIndicator(getResources().getString(R.string.other_semester));
        tabHost.addTab(tabSpec2);

        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(0);

        // After the first addTab the host already shows tab 0, so setCurrentTab(0) does not fire
        // the listener; calling onTabChanged directly applies the highlight. It also clears the
        // totals, since gpasCurrent is still empty here.
        onTabChanged(tabHost.getCurrentTabTag());


        getData();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays null when both fields are filled; with both empty it holds both messages
                // joined by a newline.
                String msg = null;

                if (fieldSubjectOther.getText().length() == 0) {
                    msg = getResources().getString(R.string.subjectfieldisempty);
                }

                if (fieldUnitOther.getText().length() == 0) {
                    if (msg != null) {
                        msg += "\n" + getResources().getString(R.string.unitsfieldisempty);
                    } else {
                        msg = getResources().getString(R.string.unitsfieldisempty);
                    }

                }


                if (msg != null) {
                    DropSoftDialog.alertDialog(msg,
                            getResources().getString(R.string.alertButton) + "", v.getContext());
                } else {
                    // The new subject starts with only a name and a unit count.
                    GPA gpa = new GPA();
                    gpa.setSubject(fieldSubjectOther.getText().toString());
                    gpa.setUnit(Integer.parseInt(fieldUnitOther.getText().toString()));
                    gpasOther.add(gpa);

                    // The adapter is rebuilt over the whole list on every addition, so the new row
                    // appears at the end.
                    GPARowAdapter adapter = new GPARowAdapter(getApplicationContext(),
                            gpasOther);
                    listGPAOther.setAdapter(adapter);
                    listGPAOther.setEmptyView(findViewById(android.R.id.empty));

                    // Emptying the fields lets the next subject be typed at once.
                    fieldSubjectOther.setText(null);
                    fieldUnitOther.setText(null);

                    // Recomputes the totals for whichever tab is open.
                    getGrade();

                }
            }
        });


    }

    @Override
    public void onTabChanged(String tabId) {

        setHighlight();

        // getGrade shows the open tab's totals, or clears them when nothing is graded.
        getGrade();

    }


    /**
     * Binds the given list to listGPACurrent whatever list is passed, and gives the shared empty
     * view its no-subject text.
     */
    private void showGPAs(ArrayList<GPA> arrayGPA) {

        GPARowAdapter adapter = new GPARowAdapter(getApplicationContext(),
                arrayGPA);
        listGPACurrent.setAdapter(adapter);
        TextView empty = (TextView) findViewById(android.R.id.empty);
        empty.setText(getResources().getString(R.string.no_subject));
        listGPACurrent.setEmptyView(findViewById(android.R.id.empty));

    }

    private void getData() {

        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        // Boolean.valueOf yields true only for the text "true" in any case, so a missing setting
        // counts as unconfirmed and sends 0.
        Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed)
            confirmed = 1;

        // Shown before either branch, since both end in jsonToArray, which dismisses it.
        dialog.show();

        Boolean isChecked = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE)
                .getBoolean("use_without", false);

        // With this setting on, no request is made and the cached "lectures" JSON is parsed
        // instead; a missing cache reaches jsonToArray as null.
        if (isChecked) {
            String response = getApplicationContext().getSharedPreferences("JSON",MODE_PRIVATE)
                    .getString("lectures",null);
            jsonToArray(response);
        } else {
            // The path carries the saved user id, the intent's "id" extra (0 when absent) and the
            // 0/1 flag; for user "7", extra 3 and confirmed, it ends "/get/7/3/1".
            String url = UrlAPI.domin + "/api/android/subjects/get/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            jsonToArray(response);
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

            // Each attempt waits up to 50000 ms. retry() throws, so a timed-out attempt goes to
            // the error listener.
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
     * Expects a JSON array of objects and appends one subject per object to gpasCurrent. Any parse
     * failure jumps to the catch, which logs and skips showGPAs.
     */
    private void jsonToArray(String response) {
        // Dismissing first closes the dialog on both a good and a failed parse.
        dialog.dismiss();
        try {
            JSONArray subject = new JSONArray(response);
            for (int i = 0; i < subject.length(); i++) {
                JSONObject object = subject.optJSONObject(i);

                Iterator<String> iterator = object.keys();

                GPA gpa = new GPA();

                while (iterator.hasNext()) {
                    String currentKey = iterator.next();
                    // getString turns a number into text, so an id of 12 arrives as "12" and
                    // parses; keys not matched below are ignored.
                    String currentValue = object.getString(currentKey);

                    if (currentKey.equals("id")) {
                        gpa.setId(Integer.parseInt(currentValue));
                    }

                    if (currentKey.equals("name_subject")) {
                        gpa.setSubject(currentValue);
                    }

                    if (currentKey.equals("name_lecturer")) {
                        gpa.setLecturer(currentValue);
                    }

                    if (currentKey.equals("units")) {
                        gpa.setUnit(Integer.parseInt(currentValue));
                    }


                }

                gpasCurrent.add(gpa);

            }
            showGPAs(gpasCurrent);

        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
    }

    /**
     * Gives every tab the unselected look first, a tab_blue background and blue title, then
     * restyles only the current tab, so exactly one tab looks selected.
     */
    private void setHighlight() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT); // unselected


            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs

            TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);

            tw.getChildTabViewAt(i).setBackgroundResource(R.drawable.tab_blue);


            tv.setTextColor(Color.parseColor("#03A9F4"));

        }

        // Overrides the background that the loop gave the selected tab.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#03A9F4")); // selected
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(Color.parseColor("#FFFFFF"));

    }

    public void getGrade() {

        ArrayList<GPA> gpas;

        // Tab 0 totals the loaded subjects; any other tab totals the added ones.
        if (tabHost.getCurrentTab() == 0) {
            gpas = gpasCurrent;
        } else {
            gpas = gpasOther;
        }

        System.out.println("gpas = " + gpas.size());

        ArrayList<Integer> arrayGrade = new ArrayList<>();
        ArrayList<Integer> arrayUnit = new ArrayList<>();


        Double gradeResult = 0.0;
        Double unitResult = 0.0;

        Double pointResult = 0.0;
        Double result = 0.0;

        //// Calculate unit, grade and point for all subject.. Start

        for (int i = 0; i < gpas.size(); i++) {

            // Grades are read from the subjects, where their rows keep them, so rows that are
            // not laid out on screen count too.
            try {
                String grade = gpas.get(i).getGrade(),
                        unit = gpas.get(i).getUnit() + "";

                if (!grade.equals("")) {
                    arrayGrade.add(Integer.parseInt(grade));
                } else {
                    arrayGrade.add(0);
                }

                // The unit is an int turned into text, so this parse cannot fail after the grade
                // was added, and the two lists stay aligned by index.
                arrayUnit.add(Integer.parseInt(unit));

            } catch (Exception e) {}

        }

        // Example: grades 92 and 78 with 3 and 2 units, plus one ungraded 4-unit subject. This
        // gives grade 170, units 5 and points 14.25 + 7 = 21.25, so the average is 4.25, rate "B",
        // with 3 subjects.
        for (int i = 0; i < arrayGrade.size(); i++) {
            if (arrayGrade.get(i) != 0){
                gradeResult += arrayGrade.get(i);
                unitResult += arrayUnit.get(i);
                pointResult += getPoint(arrayGrade.get(i), arrayUnit.get(i));
            }
        }
        //// End

        try{

            // This is double division, so 0/0 gives NaN rather than throwing. new BigDecimal(NaN)
            // then throws, and the fields are cleared.
            result = (pointResult / unitResult);

            // intValue truncates, so fractional totals lose their decimals.
            BigDecimal unitResultBigDecimal = new BigDecimal(unitResult),
                    gradeResultBigDecimal = new BigDecimal(gradeResult),
                    resultBigDecimal = new BigDecimal(result);

            int unit = unitResultBigDecimal.intValue(),
                    grade = gradeResultBigDecimal.intValue();
            // Shown as the float's own text, with no rounding to fixed places.
            float point = resultBigDecimal.floatValue();

            textRate.setText(getRate(point) + "");
            textPoint.setText(point + "");
            textSubjectTotal.setText(gpas.size() + "");
            textUnitTotal.setText(unit + "");
            textGradeTotal.setText(grade + "");
        } catch (Exception e){
            // No graded subject: the totals are cleared.
            textRate.setText("");
            textPoint.setText("");
            textSubjectTotal.setText("");
            textUnitTotal.setText("");
            textGradeTotal.setText("");
        }

    }

    /**
     * The bands share their endpoints; the first matching branch wins, so 95 gives 5.0 and 90
     * gives 4.75. Any grade below 60 or above 100 earns 1.0 per unit.
     */
    private Float getPoint(int grade, int unit) {

        Double result = 0.0;

        if (grade >= 95 && grade <= 100) {
            result = (5.0 * unit);
        } else if (grade >= 90 && grade <= 95) {
            result = (4.75 * unit);
        } else if (grade >= 85 && grade <= 90) {
            result = (4.5 * unit);
        } else if (grade >= 80 && grade <= 85) {
            result = (4.0 * unit);
        } else if (grade >= 75 && grade <= 80) {
            result = (3.5 * unit);
        } else if (grade >= 70 && grade <= 75) {
            result = (3.0 * unit);
        } else if (grade >= 65 && grade <= 70) {
            result = (2.5 * unit);
        } else if (grade >= 60 && grade <= 65) {
            result = (2.0 * unit);
        } else {
            result = 1.0 * unit;
        }

        return result.floatValue();
    }

    /**
     * The thresholds equal getPoint's weights, so an average exactly on a weight, such as 4.5,
     * gets that band's letter; below 1 the rate is an empty string.
     */
    private String getRate(float result) {

        String rate = "";

        if (result >= 5.0) {

            rate = "A+";
        } else if (result >= 4.75) {
            rate = "A";
        } else if (result >= 4.50) {
            rate = "B+";
        } else if (result >= 4.0) {
            rate = "B";
        } else if (result >= 3.50) {
            rate = "C+";
        } else if (result >= 3) {
            rate = "C";
        } else if (result >= 2.50) {
            rate = "D+";
        } else if (result >= 2) {
            rate = "D";
        } else if (result >= 1) {
            rate = "F";
        }

        return rate;
    }
}
