/*
 * Covers the screen that adds or edits one homework or exam: intent extras choose the section, the
 * subject and, for an edit, the record id and starting values. Tests fill the fields, tap the add
 * button, wait for the saved alert and read the subject back from the server to see what was
 * stored. The last test checks that the Hijri converter's text and numeric entry points agree.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeWorkExamAddNewTest extends AppTestBase {

    UIHomeWorkAndExamAddNew open(Intent intent) {
        // setClass points an extras-only intent at this screen before it is built.
        return Robolectric.buildActivity(UIHomeWorkAndExamAddNew.class, intent.setClass(app(), UIHomeWorkAndExamAddNew.class)).setup().get();
    }

    @Test
    public void pickedDateFillsHijriAndButtonPostsHomework() throws Exception {
        String sid = addSubject("Physics", "Dr. Noor");
        UIHomeWorkAndExamAddNew screen = open(new Intent().putExtra("sectionName", "homeworks")
                .putExtra("subject_id", Integer.parseInt(sid)));
        // Focusing the Gregorian date field is what opens the picker dialog.
        screen.field_dateG.requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so the text field shows a month number one higher.
        picker.updateDate(2023, 6, 19);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback fill both date fields.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2023-07-19", screen.field_dateG.getText().toString());
        assertEquals("1445-01-01", screen.field_dateH.getText().toString());
        screen.field_description.setText("Read chapter 2");
        screen.addButton.performClick();

        // Saving finishes later, so poll for the success alert before checking the cleared fields
        // and the server.
        waitFor(() -> app().getString(R.string.savedsuccessfully).equals(alertMessage()));
        assertEquals("", screen.field_dateG.getText().toString() + screen.field_dateH.getText() + screen.field_description.getText());
        JSONObject saved = subjects().getJSONObject(0).getJSONArray("homeworks").getJSONObject(0);
        assertEquals("2023-07-19", saved.getString("date"));
        assertEquals("Read chapter 2", saved.getString("description"));
    }

    @Test
    public void updatePutsTheExam() throws Exception {
        String sid = addSubject("Physics", "Dr. Noor");
        add("exams", "description", "Midterm", "date", "2023-07-19", "subject_id", sid);
        int id = subjects().getJSONObject(0).getJSONArray("exams").getJSONObject(0).getInt("id");
        UIHomeWorkAndExamAddNew screen = open(new Intent().putExtra("is_update", true).putExtra("id", id)
                .putExtra("sectionName", "exams").putExtra("subject_id", Integer.parseInt(sid))
                .putExtra("dateG", "2023-07-19").putExtra("description", "Midterm"));
        screen.field_description.setText("Final");
        screen.addButton.performClick();

        waitFor(() -> app().getString(R.string.savedsuccessfully).equals(alertMessage()));
        JSONObject saved = subjects().getJSONObject(0).getJSONArray("exams").getJSONObject(0);
        assertEquals("Final", saved.getString("description"));
        // The date came in through the dateG extra and was sent back unchanged.
        assertEquals("2023-07-19", saved.getString("date"));
    }

    @Test
    public void hijriOfAKnownDayFromTextOrParts() throws Exception {
        // With true the text is parsed; with false and empty text the day, month and year
        // arguments are used, the month zero-based as the picker gives it.
        assertEquals("1445-01-01", DateHijri.convertDateToHijri(true, "2023-07-19", 0, 0, 0));
        assertEquals("1445-01-01", DateHijri.convertDateToHijri(false, "", 19, 6, 2023));
    }
}
