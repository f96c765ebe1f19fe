/*
 * Shows the user's subjects in a list and opens the next screen for the subject they tap. getData
 * either reads cached subject JSON when the "use_without" setting is on, or fetches it with a
 * Volley GET built from the stored user id, the intent's "id" extra and the confirmed flag. Both
 * paths end in jsonToArray, which hides the progress dialog, turns the JSON array into Subject
 * objects and hands them to subjectTab. subjectTab binds the adapter and routes taps by the
 * "section" extra the caller passed in.
 */
package com.sellevan.mylectures;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UISelectSubject extends AppCompatActivity {

    ListView listSelect;
    ProgressDialog dialog;
    /**
     * Filled by jsonToArray and never cleared, so each parse appends to whatever is already here.
     */
    ArrayList<Subject> subjects = new ArrayList<>();
    /**
     * Chooses the screen a tap opens: 0 opens UIAddNewLecture, and 1 or 2 opens UIHomeWorkAndExam;
     * it is forwarded there as the same "section" extra.
     */
    int section = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiselect_subject);
        listSelect = (ListView) findViewById(R.id.list_select_subject);
        // To show and hide dialog.
        dialog = DropSoftDialog.progressDialog(getResources().getString(R.string.Loading___), null, this);
        // getIntent() to get parameters from activity.
        section = getIntent().getIntExtra("section", 0);

        // Walks the whole view tree from the decor view, so it runs after setContentView has
        // inflated the layout.
        DropSoftFonts.changeFont((ViewGroup) this.getWindow().getDecorView().getRootView(),getApplicationContext());
        // Runs last because its callbacks use dialog, listSelect and section, which are all set
        // above.
        getData();
    }
    /**
     * The list passed in is the same one the adapter shows, so a tapped position indexes straight
     * into it for the subject's id and name.
     */
    private void subjectTab(final ArrayList<Subject> subject){
        SubjectsSelectRowAdapter adapter = new SubjectsSelectRowAdapter(getApplicationContext(), subject);
        listSelect.setAdapter(adapter);
        TextView empty = (TextView)findViewById(android.R.id.empty);
        empty.setText(getResources().getString(R.string.no_subject));
        // With an empty array the adapter has no rows and the android.R.id.empty view shows the
        // no_subject text instead.
        listSelect.setEmptyView(findViewById(android.R.id.empty));
        listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                if (section == 0){
                    intent = new Intent(UISelectSubject.this, UIAddNewLecture.class);
                }else if (section == 1 || section == 2){
                    intent = new Intent(UISelectSubject.this, UIHomeWorkAndExam.class);
                }
                // Passes both the numeric id and the display name, so the next screen needs no
                // lookup.
                intent.putExtra( "subject_id", subject.get(position).getId());
                intent.putExtra( "subject", subject.get(position).getSubject());
                intent.putExtra( "section", section);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the user's id and confirmed state from saved settings, then loads the subject list
     * from the cache or the network.
     */
    private void getData() {
        String id = DropSoftSettingsDefaults.get(getApplicationContext(),"id");
        // Boolean.valueOf is true only for the text "true" in any case; null or any other stored
        // value gives false, so confirmed stays 0.
        Boolean getConfirmed = Boolean.valueOf(DropSoftSettingsDefaults.get(getApplicationContext(),"confirmed"));

        int confirmed = 0;
        if (getConfirmed){
            confirmed = 1;
        }

        dialog.show();
        // To show and hide dialog.
        dialog.show();


        // When this setting is on, nothing goes over the network and the JSON cached under
        // "lectures" is used instead.
        Boolean isChecked =  getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE).getBoolean("use_without", false);
        if (isChecked){
            // That cache is written by UrlAPI.setJSON. If it was never saved this is null, the
            // JSONArray constructor throws, and jsonToArray only logs, so the list stays without
            // an adapter.
            String response = getApplicationContext().getSharedPreferences("JSON", MODE_PRIVATE).getString("lectures", null);
            jsonToArray(response);
        }else{
            // Url of json data.
            String url = UrlAPI.domin + "/api/android/subjects/get/" + id + "/"+ getIntent().getIntExtra("id", 0)+"/" + confirmed;

            // To get json data.
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread, so jsonToArray can touch
                            // the views directly.
                            jsonToArray(response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // On failure the dialog is dismissed and the error is only logged; the
                        // list stays unset.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // To show and hide dialog.
                            dialog.dismiss();
                            // Log message
                            Log.d("Error.Response", "" + error.toString());
                        }
                    }
            );
            // To set time disconnect and connect time if error occurs.
            postRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Volley reads this as milliseconds, so each attempt may wait up to 50
                    // seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing the error tells Volley not to try again, so a failed request goes
                    // straight to the error listener.
                    throw error;
                }
            });
            HttpClientStack httpClientStack = new HttpClientStack(new DefaultHttpClient());
            // Each call gets its own queue, which UrlAPI.addRequest stops once this request has
            // finished.
            UrlAPI.addRequest(getApplicationContext(), httpClientStack, postRequest);
        }

    }
    /**
     * Expects a JSON array of objects such as
     * [{"id":"3","name_subject":"Math","name_lecturer":"X"}], which becomes one Subject with id 3.
     */
    private void jsonToArray(String response){
        // To show and hide dialog.
        dialog.dismiss();
        try{
            JSONArray subjectArray = new JSONArray(response);

            for(int i = 0 ; i < subjectArray.length() ; i++){
                // If an element is not an object this is null, keys() throws, and the whole parse
                // drops into the catch.
                JSONObject object = subjectArray.optJSONObject( i );
                Iterator < String > iterator = object.keys();
                Subject subject = new Subject();

                while(iterator.hasNext()){
                    String currentKey = iterator.next();
                    // getString also returns numbers as text, which is why id is parsed back to an
                    // int below.
                    String currentValue = object.getString( currentKey );

                    // Keys other than these three are ignored; a non-numeric id throws and stops
                    // the parse.
                    if (currentKey.equals("id")){ subject.setId(Integer.parseInt(currentValue)); }
                    if (currentKey.equals("name_subject")){ subject.setSubject(currentValue); }
                    if (currentKey.equals("name_lecturer")){ subject.setLecturer(currentValue); }
                }
                subjects.add(subject);
            }
            // Only reached when every element parsed, so the adapter is bound at most once per
            // successful parse.
            subjectTab(subjects);
        }
        catch (Throwable t) {
            // Any failure, including a null cached response, ends here with only a log line.
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
    }

}
