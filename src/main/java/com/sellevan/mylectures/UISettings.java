/*
 * Builds the settings screen as a fixed list of six rows and acts on taps by row position.
 * setDataToModel creates the rows in order: weeks, notifications, use without internet, then three
 * rows of a fourth section. The click listener depends on that order, with position 0 opening the
 * weeks screen and positions 3 to 5 starting share, store and email intents. The two toggle rows
 * only read their checked state from the "SettingsApp" preferences here.
 */
package com.sellevan.mylectures;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class UISettings extends AppCompatActivity{
    ListView listSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uisettings);
        listSettings = (ListView) findViewById(R.id.listSettings);

        // The adapter receives its rows once at creation, so preference changes show only when the
        // screen is rebuilt.
        SettingsRowAdapter adapter = new SettingsRowAdapter(this, setDataToModel());
        listSettings.setAdapter(adapter);
        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order of settings.add calls in setDataToModel, so reordering
                // rows there changes what each tap does.
                if (position == 0){
                    Intent intent = new Intent(UISettings.this, UISettingsWeeks.class);
                    startActivity(intent);
                }
                // The first row of the fourth section builds a plain-text share message and lets
                // the user pick the app through a chooser.
                if (position == 3){
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name_share)+" "+getResources().getString(R.string.app_name_share_message)+"\n\nAppStore: \nhttps://goo.gl/hfZvHK\n\nPlayStore:  \nhttps://goo.gl/c6Sqvi");
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name_share_title)));
                }
                if (position == 4){
                    // ACTION_VIEW with a market URI needs a store app to handle it; without one,
                    // startActivity throws ActivityNotFoundException.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sellevan.learn")));
                    } catch (ActivityNotFoundException ex) {
                        // The catch shows a toast with empty text, so the missing store app is
                        // handled without crashing.
                        Toast.makeText(UISettings.this, "", Toast.LENGTH_SHORT).show();
                    }
                }
                if (position == 5){
                    // The message/rfc822 type limits the chooser to apps that accept email.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_share));
                    try {
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.settingsSection4Row3_send_email)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(UISettings.this, "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds six rows: weeks, notifications, use without internet, then one row for each entry of
     * rows. Rows with the same section text are presumably grouped under one header by the
     * adapter.
     */
    ArrayList<Setting> setDataToModel(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SettingsApp", MODE_PRIVATE);
        ArrayList<Setting> settings = new ArrayList<>();

        // Weeks Section.
        Setting settingSections1 = new Setting();
        settingSections1.setSection(getResources().getString(R.string.settingsSection1));
        settingSections1.setTextRow(getResources().getString(R.string.settingsSection1Row1));
        settings.add(settingSections1);

        Setting settingSections2 = new Setting();
        settingSections2.setSection(getResources().getString(R.string.settingsSection2));
        settingSections2.setTextRow(getResources().getString(R.string.settingsSection2Row1));
        // A missing key reads as false, so the toggle starts unchecked on first run.
        settingSections2.setChecked(pref.getBoolean("notifications", false)); // Use to get value from sharedPreferences and Set it in model.
        settings.add(settingSections2);

        Setting settingSections3 = new Setting();
        settingSections3.setSection(getResources().getString(R.string.settingsSection3));
        settingSections3.setTextRow(getResources().getString(R.string.settingsSection3Row1));
        // This is the same "use_without" key that UISelectSubject checks before using cached JSON.
        settingSections3.setChecked(pref.getBoolean("use_without", false)); // Use to get value from sharedPreferences and Set it in model.
        settings.add(settingSections3);

        String[] rows = {
                getResources().getString(R.string.settingsSection4Row1),
                getResources().getString(R.string.settingsSection4Row2),
                getResources().getString(R.string.settingsSection4Row3),
        };
        // To add all rows to array.
        for (int i = 0; i < rows.length ; i++){
            // A new Setting is made on each pass so the three rows do not share one object.
            Setting settingSections4 = new Setting();
            settingSections4.setSection(getResources().getString(R.string.settingsSection4));
            settingSections4.setTextRow(rows[i]);
            settings.add(settingSections4);
        }
        return settings;
    }
}
