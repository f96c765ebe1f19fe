/*
 * Lists the homeworks or exams of one subject in a swipe-to-delete list, and opens the editor
 * screen to add or change one. Each onResume calls getData, which clears the shared homeWorkExams
 * list and gets a JSON array either from the stored "lectures" preference or from a GET request.
 * jsonToArray then reads each object's "homeworks" or "exams" array, keeps only entries whose
 * subject_id matches the intent's subject_id, and adds a Hijri date. showHomeWorkExams sorts that
 * same list in place by date and binds the adapter to it, so list positions match screen rows for
 * the click and delete handlers. Deleting sends a DELETE request and removes the row at once, and
 * a success reply loads the list again.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UIHomeWorkAndExam extends AppCompatActivity {

    SwipeMenuListView listHomeWork;
    ProgressDialog dialog;
    ArrayList<HomeWorkExam> homeWorkExams = new ArrayList<>();
    HomeWorkExamRowAdapter adapter;
    /**
     * The key read from each subject JSON object and the value passed to the editor: "homeworks"
     * by default, "exams" when the section extra is 2.
     */
    String sectionName = "homeworks";
    int sectionNumber = 0;
    /**
     * Only entries whose subject_id equals this are shown; it is 0 when the intent has no
     * subject_id extra.
     */
    int subjectID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uihome_work_and_exam);
        listHomeWork = (SwipeMenuListView) findViewById(R.id.listHomeWork);
        // getData and deleteData each replace this dialog before showing it, so this instance is
        // only a starting value.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, UIHomeWorkAndExam.this);
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());
        subjectID = getIntent().getIntExtra("subject_id", 0);
        sectionNumber = getIntent().getIntExtra("section", 0);

        // section 2 shows exams, anything else homeworks
        setTitle(getResources().getString(R.string.homeweork_activity));
        // The homework title is set first and replaced here, so any section value other than 2
        // falls back to homeworks.
        if(sectionNumber == 2){
            sectionName = "exams";
            setTitle(getResources().getString(R.string.exam_activity));

        }


        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(200);
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listHomeWork.setMenuCreator(creator);

        // set Item Click Listener
        listHomeWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UIHomeWorkAndExam.this, UIHomeWorkAndExamAddNew.class);
                intent.putExtra("is_update", true);
                // position indexes homeWorkExams directly, which works because the adapter shows
                // that same list after it has been sorted.
                intent.putExtra("id", homeWorkExams.get(position).getId());
                intent.putExtra("dateG", homeWorkExams.get(position).getDateG());
                intent.putExtra("dateH", homeWorkExams.get(position).getDateH());
                intent.putExtra("description", homeWorkExams.get(position).getDescription());
                intent.putExtra("subject_id", homeWorkExams.get(position).getSubjectID());
                intent.putExtra("sectionName", sectionName);
                startActivity(intent);
            }
        });

        // set Menu Item Click Listener
        listHomeWork.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        if(sectionNumber == 2) deleteData(UrlAPI.urlExams, homeWorkExams.get(position).getId());
                        else deleteData(UrlAPI.urlHomeWork, homeWorkExams.get(position).getId());
                        // The row is removed locally without waiting for the server, so a failed
                        // delete stays hidden until the next getData, for example on the next
                        // resume.
                        homeWorkExams.remove(position);
                        adapter.notifyDataSetChanged();
                        listHomeWork.invalidateViews();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
                }
        });

    }

    private void showHomeWorkExams(ArrayList<HomeWorkExam> homeWorkExams) {

        // The empty view text depends on the section, so an empty exam list shows the exam message
        // instead of the homework one.
        TextView empty = (TextView) findViewById(android.R.id.empty);
        empty.setText(getResources().getString(R.string.no_homework));
        if(sectionNumber == 2) empty.setText(getResources().getString(R.string.no_exam));
        listHomeWork.setEmptyView(findViewById(android.R.id.empty));
        // Sorting compares dateG as plain strings, which gives date order for zero-padded
        // year-first text such as the yyyy-MM-dd values the editor sends.
        Collections.sort(homeWorkExams, new CustomComparator());
        adapter = new HomeWorkExamRowAdapter(
                getApplicationContext(),
                homeWorkExams);
        listHomeWork.setAdapter(adapter);


    }


    private void getData() {

        // Cleared here as well as in onResume, so a reload after a delete does not append to the
        // old entries.
        homeWorkExams.clear();
        String id = DropSoftSettingsDefaults.get(getApplicationContext(), "id");
        int confirmed = 0;
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
        // other value sends confirmed 0, and "true" sends 1.
        Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(), "confirmed"));
        if (getConfirmed) confirmed = 1;

        // add progressDialog
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, this);
        dialog.show();

        SharedPreferences settings = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE);
        Boolean isChecked = settings.getBoolean("use_without", false);
        // When the "use_without" setting is true, no request is made and the cached "lectures"
        // JSON is parsed instead. If nothing is cached, the parse fails, and jsonToArray logs the
        // failure and dismisses the dialog.
        if (isChecked) {

            // get string from json
            SharedPreferences pref = getApplicationContext().getSharedPreferences("JSON", MODE_PRIVATE);
            String response = pref.getString("lectures", null); // getting String
            jsonToArray(response);


        } else {
            // Request a string response from the provided URL.
            String url = UrlAPI.domin + "/api/android/subjects/get/" + id + "/" + getIntent().getIntExtra("id", 0) + "/" + confirmed;
            final StringRequest postRequest = new StringRequest(
                    Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread, so jsonToArray can update
                            // the list views directly.
                            jsonToArray(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the dialog is closed and the error only logged, so the
                            // list stays empty after the earlier clear.
                            dialog.dismiss();
                            Log.d("Error.Response", error + "");
                        }
                    }
            );
            // for timeout Request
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
            HttpClientStack httpClientStack = new HttpClientStack(new DefaultHttpClient());
            UrlAPI.addRequest(getApplicationContext(), httpClientStack, postRequest);
        }
    }


    private void jsonToArray(String response){
        // Dismissed before parsing so the dialog closes even when the JSON cannot be read.
        dialog.dismiss();
        try {
            JSONArray subject = new JSONArray(response);
            for (int i = 0; i < subject.length(); i++){
                JSONObject jsonobject = subject.optJSONObject(i);
                JSONArray homeWorkExamArray = new JSONArray();
                // Every value is turned into a string and only the one under sectionName is parsed
                // again as an array; if that key is missing, the array stays empty and the subject
                // adds nothing.
                Iterator<String> iter = jsonobject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonobject.getString(key);
                    if(key.equals(sectionName)) homeWorkExamArray = new JSONArray(value);
                }

                // get homeworks or exams
                for (int ii = 0; ii < homeWorkExamArray.length(); ii++) {
                    JSONObject jsonobjectInside = homeWorkExamArray.optJSONObject(ii);
                    Iterator<String> iterInside = jsonobjectInside.keys();
                    HomeWorkExam homeWorkExam = new HomeWorkExam();
                    while (iterInside.hasNext()) {
                        String key = iterInside.next();
                        String value = jsonobjectInside.getString(key);
                        // Integer.parseInt throws on non-numeric text, and any exception here
                        // aborts the whole load in the catch below, before showHomeWorkExams runs.
                        if(key.equals("id")) homeWorkExam.setId(Integer.parseInt(value));
                        if(key.equals("description"))  homeWorkExam.setDescription(value);
                        if(key.equals("date"))  homeWorkExam.setDateG(value);
                        if(key.equals("subject_id")) homeWorkExam.setSubjectID(Integer.parseInt(value));
                    }

                    if(subjectID == homeWorkExam.getSubjectID()) {
                        // add Hijri Data
                        homeWorkExam.setDateH(DateHijri.convertDateToHijri(true, homeWorkExam.getDateG(), 0, 0, 0 ));
                        homeWorkExams.add(homeWorkExam);
                    }

                }
            }
            // Runs once, after every subject has been read, so the sort and the adapter see the
            // full filtered list.
            showHomeWorkExams(homeWorkExams);

        } catch (Throwable t) {
            // Catching Throwable also covers null input and number-format errors; the failure is
            // only logged and nothing is shown.
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }


    }


    // for delete
    private void deleteData(String url, int id) {
        // A second dialog replaces the field, so the earlier loading dialog is no longer
        // referenced here.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Deleting___), null, UIHomeWorkAndExam.this);
        dialog.show();
        final StringRequest postRequest = new StringRequest(
                Request.Method.DELETE, url + "/" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.d("Response", response);
                        // Index 0 of messageAlert is the text shown in the toast, and index 1 is
                        // the status checked against "success".
                        String[] messageAlert = DropSoftDialog.messageAlert(response, getApplicationContext());
                        Toast.makeText(UIHomeWorkAndExam.this, "" + messageAlert[0] ,Toast.LENGTH_SHORT).show();
                        if(messageAlert[1].equals("success")) {
                            // After a successful delete, the list reloads from the source so it
                            // matches the server again.
                            getData();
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
        );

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

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from the editor, so items added or changed there show
        // up here.
        homeWorkExams.clear();
        getData();
    }


    // add new item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(UIHomeWorkAndExam.this, UIHomeWorkAndExamAddNew.class);
                // No is_update extra is sent, so the editor opens in add mode for the current
                // subject and section.
                intent.putExtra("sectionName", sectionName);
                intent.putExtra("sectionNumber", sectionNumber);
                intent.putExtra("subject_id", subjectID);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    public class CustomComparator implements Comparator<HomeWorkExam> {
        @Override
        public int compare(HomeWorkExam o1, HomeWorkExam o2) {
            // The same string comparison as the sort; it compares the raw dateG text and does not
            // parse it.
            return o1.getDateG().compareTo(o2.getDateG());
        }
    }
}
