/*
 * A form that creates or edits one homework or exam, chosen by the sectionName extra. When started
 * with is_update true, onCreate fills the fields from the intent extras and switches METHOD and
 * METHOD_REQUEST to PUT before the button handler uses them. The button handler builds the URL
 * from sectionName, METHOD, the stored user id, the intent's id and the confirmed flag, and sends
 * date, description and subject_id as form parameters. The Gregorian date field takes no typed
 * text: focusing or clicking it opens a date picker that writes a yyyy-MM-dd date and fills the
 * Hijri field. A success reply calls UrlAPI.setJSON with false and, in add mode only, clears the
 * fields.
 */
package com.sellevan.mylectures;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UIHomeWorkAndExamAddNew extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {

    EditText field_dateG, field_dateH, field_description;
    Button addButton;
    ProgressDialog dialog;
    /**
     * Read from the intent in onCreate; it picks the PUT path, the update wording and whether
     * fields are cleared after saving.
     */
    Boolean is_update = false;
    /**
     * METHOD goes into the URL path and METHOD_REQUEST is the Volley method code (POST or PUT).
     * The two must change together.
     */
    String METHOD = "post";
    int METHOD_REQUEST = Request.Method.POST;
    /**
     * The caller must pass this extra, since onCreate calls equals on it; both launch paths in the
     * list screen do.
     */
    String sectionName = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uihome_work_and_exam_add_new);
        field_dateG = (EditText) findViewById(R.id.dateG_field_addHomeWorkExam);
        field_dateH = (EditText) findViewById(R.id.dateH_field_addHomeWorkExam);
        field_description = (EditText) findViewById(R.id.description_field_addHomeWorkExam);
        addButton = (Button) findViewById(R.id.add_button_addHomeWorkExam);
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        is_update = getIntent().getBooleanExtra("is_update", false);
        sectionName = getIntent().getStringExtra("sectionName");
        setTitle(getResources().getString(R.string.add_homeweork_activity));
        if(sectionName.equals("exams"))
            setTitle(getResources().getString(R.string.add_exam_activity));
        // The adding dialog is the default, and the update branch below replaces it.
        dialog = DropSoftDialog.progressDialog(""  + getResources().getString(R.string.Adding___), null, UIHomeWorkAndExamAddNew.this);

        if (is_update) {
            dialog = DropSoftDialog.progressDialog(""  + getResources().getString(R.string.Updating___), null, UIHomeWorkAndExamAddNew.this);
            addButton.setText(getResources().getString(R.string.update_button));
            // In update mode the fields start with the values the list screen passed from the
            // selected entry.
            field_dateG.setText(getIntent().getStringExtra("dateG"));
            field_dateH.setText(getIntent().getStringExtra("dateH"));
            field_description.setText(getIntent().getStringExtra("description"));
            METHOD = "put";
            METHOD_REQUEST = Request.Method.PUT;
        }

        // add DatePicker
        field_dateG.setInputType(InputType.TYPE_NULL);
        field_dateG.setOnFocusChangeListener(this);


        // add events or Button
        addButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
                int confirmed = 0;
                // Only the text "true" in any letter case gives confirmed 1, as in the list
                // screen.
                Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
                if (getConfirmed) confirmed = 1;
                dialog.show();
                // For example, sectionName "exams", METHOD "put", id "7", an intent id of 12 and
                // confirmed 0 give ".../api/android/exams/put/7/12/0"; in add mode no id extra is
                // sent, so that segment is 0.
                String url = UrlAPI.domin + "/api/android/" + sectionName + "/" + METHOD + "/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;
                StringRequest postRequest = new StringRequest(
                        METHOD_REQUEST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.d("Response", response);
                        String[] messageAlert =  DropSoftDialog.messageAlert(response, v.getContext());
                        DropSoftDialog.alertDialog(messageAlert[0], "" + getResources().getString(R.string.alertButton), v.getContext());
                        if(messageAlert[1].equals("success")) {
                            UrlAPI.setJSON(v.getContext(), false);
                            // Fields are cleared only when adding, so an update keeps the saved
                            // values on screen.
                            if(is_update == false) {
                                field_dateG.setText(null);
                                field_dateH.setText(null);
                                field_description.setText(null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Log.d("Error.Response", error + "");
                    }
                }
                ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("date", field_dateG.getText().toString());
                    params.put("description", field_description.getText().toString());
                    // In update mode this is the entry's own subject_id, and in add mode the list
                    // screen's subject; it is "0" if the extra is missing.
                    params.put("subject_id", "" + getIntent().getIntExtra("subject_id", 0));
                    return params;
                }
            };
        /* for timeout Request */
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
                // Add the request to the RequestQueue.
                UrlAPI.addRequest(getApplicationContext(), null, postRequest);
            }
        });
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the Gregorian date field registers this listener, so the id check in practice
        // always matches it.
        int id = view.getId();
        final EditText editText = (EditText) findViewById(id);
        // The click listener is removed on every focus change and added back only while focused,
        // so a tap on the already focused field reopens the picker through onClick.
        editText.setOnClickListener(null);
        if (hasFocus) {
            if (id == R.id.dateG_field_addHomeWorkExam) pickerDate(editText);
            editText.setOnClickListener(this);
        }
    }

    // reopens the date picker when the focused date field is clicked
    @Override
    public void onClick(View v) {
        int id = v.getId();
        EditText editText = (EditText) findViewById(id);
        if (id == R.id.dateG_field_addHomeWorkExam) pickerDate(editText);
    }

    private void pickerDate(final EditText editText){
        // DatePickerDialog starting at today's date
        final Calendar nowDate = Calendar.getInstance();
        int day = nowDate.get(Calendar.DAY_OF_MONTH);
        int month = nowDate.get(Calendar.MONTH);
        int year = nowDate.get(Calendar.YEAR);
        System.out.println("year: " + year);

        DatePickerDialog mDatePicker = new DatePickerDialog(UIHomeWorkAndExamAddNew.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // The picker's month is zero-based like Calendar.MONTH, so the three values can be
                // set unchanged.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, selectedday);
                c.set(Calendar.MONTH, selectedmonth);
                c.set(Calendar.YEAR, selectedyear);

                // format the date
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String strDate = sdf.format(c.getTime());
                 // set data to field
                editText.setText(strDate);
                try {
                    // set data Hijri
                    field_dateH.setText(DateHijri.convertDateToHijri(false, "", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, year,month, day);
        mDatePicker.setTitle("Select Date");
        mDatePicker.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
