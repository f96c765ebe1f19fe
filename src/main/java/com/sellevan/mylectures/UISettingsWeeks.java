/*
 * Shows a list of forty week rows labeled "1" to "40" through SettingsWeeksRowAdapter.
 */
package com.sellevan.mylectures;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

public class UISettingsWeeks extends AppCompatActivity{
    ListView listWeeks;
    /**
     * Appended to by setDataToModel and never cleared, so it holds forty rows after the single
     * call in onCreate.
     */
    ArrayList<Setting> settings = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uisettings_weeks);
        listWeeks = (ListView) findViewById(R.id.listWeeks);

        SettingsWeeksRowAdapter adapter = new SettingsWeeksRowAdapter( this, setDataToModel());
        listWeeks.setAdapter(adapter);

    }

    ArrayList<Setting> setDataToModel(){

        // Weeks Section.
        int pos;
        pos = 1;
        // Runs from pos up to pos + 39, so with pos 1 the labels are "1" through "40".
        for (int i = pos; i < pos + 40; i++){
            Setting settingSections1 = new Setting();
            settingSections1.setTextRow(i+"");
            settings.add(settingSections1);
        }

        return settings;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
