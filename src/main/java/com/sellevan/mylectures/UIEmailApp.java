/*
 * Shows four image buttons that each open another email screen. The first starts UIEmailAppAddNew.
 * The other three start UIEmailAppSend with a section extra of 1, 2 or 3, so one send screen
 * serves each section. The activity itself is the click listener and tells the buttons apart by
 * view id.
 */
package com.sellevan.mylectures;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class UIEmailApp extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiemail_app);

        // Declaration ID's
        ImageButton button1_email = (ImageButton) findViewById(R.id.button1_email);
        ImageButton button2_email = (ImageButton) findViewById(R.id.button2_email);
        ImageButton button3_email = (ImageButton) findViewById(R.id.button3_email);
        ImageButton button4_email = (ImageButton) findViewById(R.id.button4_email);
        TextView text1_email = (TextView) findViewById(R.id.text1_email);
        TextView text2_email = (TextView) findViewById(R.id.text2_email);
        TextView text3_email = (TextView) findViewById(R.id.text3_email);
        TextView text4_email = (TextView) findViewById(R.id.text4_email);

        // Change the font to all fonts
        DropSoftFonts.changeFont((ViewGroup) getWindow().getDecorView().getRootView(), getApplicationContext());

        // Set the event to buttons
        button1_email.setOnClickListener(this);
        button2_email.setOnClickListener(this);
        button3_email.setOnClickListener(this);
        button4_email.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each branch matches one button id; an id that matches none does nothing.
        int id = v.getId();

        if (id == R.id.button1_email) {
            Intent intent = new Intent(UIEmailApp.this, UIEmailAppAddNew.class);
            startActivity(intent);
        }
        // Buttons two to four share UIEmailAppSend and differ only in the section number put in
        // the intent, e.g. button3_email passes 2.
        if (id == R.id.button2_email){
            Intent intent = new Intent(UIEmailApp.this, UIEmailAppSend.class);
            intent.putExtra("section", 1);
            startActivity(intent);
        }
        if (id == R.id.button3_email){
            Intent intent = new Intent(UIEmailApp.this, UIEmailAppSend.class);
            intent.putExtra("section", 2);
            startActivity(intent);
        }
        if (id == R.id.button4_email){
            Intent intent = new Intent(UIEmailApp.this, UIEmailAppSend.class);
            intent.putExtra("section", 3);
            startActivity(intent);
        }
    }
}
