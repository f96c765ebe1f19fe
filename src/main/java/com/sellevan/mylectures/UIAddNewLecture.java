/*
 * Lets the user enter or edit one lecture's start and end time, building, class and section, and
 * pick its weekday from seven tabs, then sends it to the server. onCreate builds the tabs. When
 * the intent flags an update, it also fills the fields from the intent and switches the URL
 * segment and HTTP verb from post to put. The time fields take no typing; focus or a later tap
 * opens a time picker that writes the formatted time back. The save menu item calls save(), which
 * sends the form with Volley, shows the server's message and, after a successful add, empties the
 * fields.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UIAddNewLecture extends AppCompatActivity implements TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener {

    TextView nameSubject;
    /**
     * Start and end hold times as text such as "02:05 PM", written by pickerTime and sent by
     * save() as begin and end.
     */
    EditText field_start;
    EditText field_end;
    EditText field_build;
    EditText field_class;
    EditText field_section;
    TabHost tabHostAddLecture;
    /**
     * Read from the intent's is_update extra; it picks the title, dialog text, HTTP verb and
     * whether the fields are cleared after a successful save.
     */
    Boolean is_update = false;
    /**
     * Goes into the request URL path and is switched to put together with METHOD_REQUEST, so path
     * and verb stay in step.
     */
    String METHOD = "post";
    int METHOD_REQUEST = Request.Method.POST;

    /**
     * Shown while a save is in flight and dismissed by both the response and the error callback.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiadd_new_lecture);

        // The declaration ID's
        nameSubject = (TextView) findViewById(R.id.name_subject_add_Lecture);
        field_start = (EditText) findViewById(R.id.start_field_addLecture);
        field_end = (EditText) findViewById(R.id.end_field_addLecture);
        field_build = (EditText) findViewById(R.id.build_field_addLecture);
        field_class = (EditText) findViewById(R.id.class_field_addLecture);
        field_section = (EditText) findViewById(R.id.section_field_addLecture);

        // Change the font to all fonts
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // Set the name of the subject
        nameSubject.setText(getIntent().getStringExtra("subject"));

        // is this class update?
        is_update = getIntent().getBooleanExtra("is_update", false);

        // Start the tabs for each day
        // The declaration ID's
        tabHostAddLecture = (TabHost) findViewById(R.id.tabHostDayLecture);
        tabHostAddLecture.setup();

        // Put the days on array for filling it for the real days
        String[] string_days = new String[]{
                getResources().getString(R.string.day1),
                getResources().getString(R.string.day2),
                getResources().getString(R.string.day3),
                getResources().getString(R.string.day4),
                getResources().getString(R.string.day5),
                getResources().getString(R.string.day6),
                getResources().getString(R.string.day7)
        };
        // Put the id's of each tab (day) on array
        int[] id_days = new int[]{
                R.id.tabDayLecture1,
                R.id.tabDayLecture2,
                R.id.tabDayLecture3,
                R.id.tabDayLecture4,
                R.id.tabDayLecture5,
                R.id.tabDayLecture6,
                R.id.tabDayLecture7
        };

        // Loop to add the tabs and fill it with the real days
        for (int i = 0; i < 7; i++) {
            // Tags run "1" to "7", so tab i carries day number i + 1; save() sends the current tag
            // as week_day, e.g. the third tab sends "3".
            TabHost.TabSpec tabDay = tabHostAddLecture.newTabSpec("" + (i + 1));
            tabDay.setContent(id_days[i]);
            tabDay.setIndicator(string_days[i]);
            tabHostAddLecture.addTab(tabDay);

            // Change the style of TAB
            final TabWidget tw = (TabWidget) tabHostAddLecture.findViewById(android.R.id.tabs);
            final View tabView = tw.getChildTabViewAt(i);
            TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            tv.setMaxLines(1);
            tv.setTextSize(6);
        }

        // Set the events to the TabListener
        tabHostAddLecture.setOnTabChangedListener(this);
        // Tab 0 is the default; an update later moves to week_day - 1, e.g. week_day 3 selects
        // index 2, whose tag is "3".
        tabHostAddLecture.setCurrentTab(0);
        // Called directly so the first highlight is applied without relying on the listener;
        // setHighlight reads the current tab, not the tag passed in.
        onTabChanged(tabHostAddLecture.getCurrentTabTag());

        // The ID of dialog
        dialog = DropSoftDialog.progressDialog("" + getResources().getString(R.string.Adding___), null, this);

        // Is this class update?
        if (is_update) {
            // Set the title of UI
            setTitle(getResources().getString(R.string.update_lecture_activity));
            // Replaces the Adding dialog created just above, so an update shows the updating text
            // instead.
            dialog = DropSoftDialog.progressDialog("" + getResources().getString(R.string.Updating___), null, this);

            // Put the previous data into the UI
            field_start.setText(getIntent().getStringExtra("start"));
            field_end.setText(getIntent().getStringExtra("end"));
            field_build.setText(getIntent().getStringExtra("build"));
            field_class.setText(getIntent().getStringExtra("class"));
            field_section.setText(getIntent().getStringExtra("section"));

            // Set the correct tab (The day of this class)
            tabHostAddLecture.setCurrentTab(getIntent().getIntExtra("week_day", 0) - 1);

            // Use PUT for updating
            METHOD = "put";
            METHOD_REQUEST = Request.Method.PUT;
        }

        // Disable keyboard input on the time fields
        field_start.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL no soft keyboard is offered, so the time fields are meant to be filled
        // through the picker.
        field_end.setInputType(InputType.TYPE_NULL);

        // Set the event to EditText
        field_start.setOnFocusChangeListener(this);
        // Focus opens the picker on the first tap; onFocusChange then attaches the click listener
        // for later taps.
        field_end.setOnFocusChangeListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        setHighlight();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        EditText editText = (EditText) findViewById(id);
        // The click listener is removed on every focus change and added back only while focused,
        // so the first tap opens the picker through focus and onClick handles only later taps on a
        // field that still has focus.
        editText.setOnClickListener(null);
        if (hasFocus) {
            if (id == R.id.start_field_addLecture)
                pickerTime(editText);
            if (id == R.id.end_field_addLecture)
                pickerTime(editText);
            editText.setOnClickListener(this);
        }
    }

    /**
     * Reached only while a time field has focus, since onFocusChange attaches this listener just
     * then.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        EditText editText = (EditText) findViewById(id);

        if (id == R.id.start_field_addLecture) pickerTime(editText);
        if (id == R.id.end_field_addLecture) pickerTime(editText);
    }

    private void setHighlight() {
        // Restyles every tab on each change instead of tracking the previous one: all tabs first
        // get the unselected look, then the current tab is overwritten.
        for (int i = 0; i < tabHostAddLecture.getTabWidget().getChildCount(); i++) {

            tabHostAddLecture.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.TRANSPARENT); // Unselected tabs

            TextView tv = (TextView) tabHostAddLecture.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);

            final TabWidget tw = (TabWidget) tabHostAddLecture.findViewById(android.R.id.tabs);
            final View tabView = tw.getChildTabViewAt(i);

            // The gray drawable replaces the transparent colour set just above, so each unselected
            // tab ends with the tab_gray background and gray title.
            tabView.setBackgroundResource(R.drawable.tab_gray);
            tv.setTextColor(Color.parseColor("#757575")); // unselected

        }

        // The current tab's background becomes a solid #757575 fill and its title turns white,
        // inverting the unselected look.
        tabHostAddLecture.getTabWidget()
                .getChildAt(tabHostAddLecture.getCurrentTab())
                .setBackgroundColor(Color.parseColor("#757575")); // Selected tab


        TextView tv = (TextView) tabHostAddLecture
                .getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Opens a picker starting at the current time in 24-hour mode and writes the chosen time into
     * editText in 12-hour English form.
     */
    private void pickerTime(final EditText editText) {
        Calendar nowTime = Calendar.getInstance();
        int hour = nowTime.get(Calendar.HOUR_OF_DAY); // Current hour
        int minute = nowTime.get(Calendar.MINUTE); // Current minute

        TimePickerDialog mTimePicker = new TimePickerDialog(
                UIAddNewLecture.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker,
                                  int selectedHour, int selectedMinute) {

                // A fresh Calendar keeps today's date; only hour and minute are set so the
                // formatter has a Date to print.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, selectedHour);
                c.set(Calendar.MINUTE, selectedMinute);

                // Example: choosing 14:05 stores "02:05 PM"; this text is what save() later sends
                // as begin or end.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String str = sdf.format(c.getTime());

                editText.setText(str);

            }
        }, hour, minute, true);//Yes 24 hour time

        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Settings Menu
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // The save item carries the id action_info; selecting it sends the form and consumes
            // the event.
            case R.id.action_info:
                save();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Add or update the lecture
     */
    private void save() {
        // Getting the stored user id
        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        // Boolean.valueOf is true only for the text "true" in any case, so a missing or other
        // stored value gives confirmed 0.
        Boolean getConfirmed =
                Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        int confirmed = 0;
        if (getConfirmed) confirmed = 1;

        // The dialog is shown before the request is queued and is closed by whichever callback
        // runs.
        dialog.show();
        // Path is method, stored user id, the intent's lecture id (0 when absent) and the
        // confirmed flag; e.g. user 5 updating lecture 12 while confirmed gives
        // .../lectures/put/5/12/1.
        String url = UrlAPI.domin + "/api/android/lectures/"
                + METHOD + "/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;

        StringRequest postRequest = new StringRequest(
                METHOD_REQUEST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                Log.d("Response", response);
                // messageAlert turns the response into a pair: the first element is shown in an
                // alert, the second is checked for "success".
                String[] message = DropSoftDialog.messageAlert(response, UIAddNewLecture.this);
                DropSoftDialog.alertDialog(message[0], "" + getResources().getString(R.string.alertButton), UIAddNewLecture.this);

                if (message[1].equals("success")) {
                    // After success setJSON(this, false) runs; only an add then empties the form,
                    // while an update keeps the saved values on screen.
                    UrlAPI.setJSON(UIAddNewLecture.this, false);
                    if (!is_update) {
                        field_start.setText(null);
                        field_end.setText(null);
                        field_build.setText(null);
                        field_class.setText(null);
                        field_section.setText(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only dismiss the dialog and log; the user gets no alert.
                dialog.dismiss();
                Log.d("Error.Response", "" + error.toString());
            }
        }
        ) {
            // Volley calls getParams when building the form body, so the fields are read at send
            // time, not when save() ran.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + getIntent().getIntExtra("id", 0));
                params.put("begin", field_start.getText().toString());
                params.put("end", field_end.getText().toString());
                params.put("build", field_build.getText().toString());
                params.put("class", field_class.getText().toString());
                params.put("section", field_section.getText().toString());
                // The current tab tag, "1" to "7", is sent as the weekday.
                params.put("week_day", tabHostAddLecture.getCurrentTabTag());
                // Both id and subject_id fall back to 0 when the intent lacks them.
                params.put("subject_id", "" + getIntent().getIntExtra("subject_id", 0));
                return params;
            }
        };

        // Each attempt may wait 50000 ms; retry rethrows the error, so the first timeout or
        // failure is final and reaches the error listener.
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
        // Queued through UrlAPI; the callbacks run later, so save() returns with the dialog still
        // showing.
        UrlAPI.addRequest(getApplicationContext(), null, postRequest);
    }

}
