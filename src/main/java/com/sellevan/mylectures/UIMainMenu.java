/*
 * Main menu with nine image buttons sharing one click listener. onClick maps each button id to a
 * screen: lectures, schedule, subject selection for homework or exams, GPA calculator, email and
 * settings, plus a store page opened as an external URI. The options menu adds an info item that
 * opens a web address.
 */
package com.sellevan.mylectures;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class UIMainMenu extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uimain_menu);
        ImageButton lecturesButton=(ImageButton)findViewById(R.id.button1_menu);
        ImageButton scheduleButton=(ImageButton)findViewById(R.id.button2_menu);
        ImageButton homeWorkButton=(ImageButton)findViewById(R.id.button3_menu);
        ImageButton examsButton=(ImageButton)findViewById(R.id.button4_menu);
        ImageButton gpaButton=(ImageButton)findViewById(R.id.button5_menu);
        ImageButton emailButton=(ImageButton)findViewById(R.id.button6_menu);
        ImageButton settingsButton=(ImageButton)findViewById(R.id.button7_menu);
        ImageButton facebookButton=(ImageButton)findViewById(R.id.button8_menu);
        ImageButton moreAppsButton=(ImageButton)findViewById(R.id.button9_menu);

        TextView lecturesText=(TextView)findViewById(R.id.text1_menu);
        TextView scheduleText=(TextView)findViewById(R.id.text2_menu);
        TextView homeWorkText=(TextView)findViewById(R.id.text3_menu);
        TextView examsText=(TextView)findViewById(R.id.text4_menu);
        TextView gpaText=(TextView)findViewById(R.id.text5_menu);
        TextView emailText=(TextView)findViewById(R.id.text6_menu);
        TextView settingsText=(TextView)findViewById(R.id.text7_menu);
        TextView facebookText=(TextView)findViewById(R.id.text8_menu);
        TextView moreAppsText=(TextView)findViewById(R.id.text9_menu);

        // ====|FONTS TYPEFACE TITLE ====|
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());
        // ====|ONCLICK ====|
        lecturesButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        homeWorkButton.setOnClickListener(this);
        examsButton.setOnClickListener(this);
        gpaButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);

        // setColorFilter with one colour uses SRC_ATOP, so the image's visible pixels are painted
        // over with this grey.
        facebookButton.setColorFilter(Color.parseColor("#BDBDBD"));
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs. Each view has one id, so at most one
        // branch runs per click.
        int id = v.getId();
        if(id==R.id.button1_menu){
            Intent intent=new Intent(this,UILectures.class);
            startActivity(intent);
        }
        if(id==R.id.button2_menu) {
            Intent intentSchedule=new Intent(this,UISchedule.class);
            startActivity(intentSchedule);
        }
        if(id==R.id.button3_menu) {
            Intent intentSelectSubject = new Intent(this, UISelectSubject.class);
            // The homework and exams buttons share UISelectSubject. The "section" extra, 1 or
            // 2, tells the screen which one was chosen.
            intentSelectSubject.putExtra("section",1);
            startActivity(intentSelectSubject);
        }
        if(id==R.id.button4_menu) {
            Intent intentSelectSubject = new Intent(this, UISelectSubject.class);
            intentSelectSubject.putExtra("section",2);
            startActivity(intentSelectSubject);
        }
        if (id==R.id.button5_menu){
            Intent intentGPA =new Intent(this,UIGPACalculator.class);
            startActivity(intentGPA);
        }
        if (id==R.id.button6_menu){
            Intent intentEmail=new Intent(this,UIEmailApp.class);
            startActivity(intentEmail);
        }
        if(id==R.id.button7_menu){
            Intent intentSettings=new Intent(this,UISettings.class);
            startActivity(intentSettings);
        }

        if(id==R.id.button9_menu){
            // ACTION_VIEW hands the URI to whichever installed app handles it.
            Intent dropsoft = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
            startActivity(dropsoft);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.info into the options menu. The menu is shown according to super's
        // result.
        getMenuInflater().inflate(R.menu.info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                // Returning true marks the item as handled. Any other item falls to super in the
                // default branch.
                Intent dropsoft = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maker.example"));
                startActivity(dropsoft);
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }
}
