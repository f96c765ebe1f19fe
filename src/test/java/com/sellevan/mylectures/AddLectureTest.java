/*
 * Robolectric tests that add and edit a lecture through UIAddNewLecture against the local API
 * server, then read the saved record back from the server and from UISchedule's list. Times are
 * chosen through the real time picker and saved with the screen's menu item, so each test covers
 * the conversion from picker values to "hh:mm a" text and from tab index to week day.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AddLectureTest extends AppTestBase {

    /**
     * Focusing the time field is what opens the picker, so the latest dialog is that picker;
     * setting it and pressing OK writes the time into the field.
     */
    static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).requestFocus();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the message of the alert that the save answer brings, e.g. the saved-successfully
     * text.
     */
    static String save(Activity screen) throws InterruptedException {
        return alertAfter(() -> shadowOf(screen).clickMenuItem(R.id.action_info));
    }

    // UISchedule loaded, on a week day's tab, its lecture list laid out.
    static ListView scheduleOn(int day) throws InterruptedException {
        // Waits until the one subject the test added is listed, meaning the schedule's data has
        // loaded, before switching tabs.
        UISchedule screen = Robolectric.buildActivity(UISchedule.class).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.list_subject)).getCount() == 1);
        ((TabHost) screen.findViewById(R.id.tabHostLectures)).getTabWidget().getChildTabViewAt(day - 1).performClick();
        // The tab clicked above is day - 1 because tab 0 holds week day 1.
        ListView list = screen.findViewById(R.id.listLecture);
        // Laid out so that getChildAt(0) returns a row rather than null.
        row(list, 0);
        return list;
    }

    JSONObject lecture() throws Exception {
        // First lecture of the first subject; each test adds one subject, so this is the lecture
        // just saved.
        return subjects().getJSONObject(0).getJSONArray("lectures").getJSONObject(0);
    }

    @Test
    public void addingSavesTheDayTimesClassAndSection() throws Exception {
        String id = addSubject("Physics", "Dr Hall");
        UIAddNewLecture screen = Robolectric.buildActivity(UIAddNewLecture.class, new Intent()
                .putExtra("subject_id", Integer.parseInt(id)).putExtra("subject", "Physics")).setup().get();
        ((TabHost) screen.findViewById(R.id.tabHostDayLecture)).getTabWidget().getChildTabViewAt(3).performClick();
        // Tab index 3 was picked above, which must be stored as week day "4"; 9:05 must come back
        // as "09:05 AM" and 14:30 as "02:30 PM".
        pickTime(screen, R.id.start_field_addLecture, 9, 5);
        pickTime(screen, R.id.end_field_addLecture, 14, 30);
        ((EditText) screen.findViewById(R.id.build_field_addLecture)).setText("North");
        ((EditText) screen.findViewById(R.id.class_field_addLecture)).setText("B12");
        ((EditText) screen.findViewById(R.id.section_field_addLecture)).setText("3");
        assertEquals(app().getString(R.string.savedsuccessfully), save(screen));
        JSONObject saved = lecture();
        assertEquals("09:05 AM", saved.getString("begin"));
        assertEquals("02:30 PM", saved.getString("end"));
        assertEquals("B12", saved.getString("class"));
        assertEquals("3", saved.getString("section"));
        assertEquals("4", saved.getString("week_day"));

        // The same lecture must appear on the schedule's week-day-4 tab with its class and
        // section.
        View row = scheduleOn(4).getChildAt(0);
        assertEquals("B12", text(row, R.id.text_lectures_row_class_result));
        assertEquals("3", text(row, R.id.text_lectures_row_section_result));
    }

    @Test
    public void editingFromTheSchedulePutsTheLecture() throws Exception {
        String id = addSubject("Physics", "Dr Hall");
        add("lectures", "begin", "09:00 AM", "end", "10:00 AM", "build", "North", "class", "B12", "section", "3",
                "week_day", "2", "subject_id", id);
        ListView list = scheduleOn(2);
        // A row tap on the schedule starts the edit screen; its intent is captured and replayed
        // into a new UIAddNewLecture.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent edit = nextStarted((UISchedule) list.getContext());
        UIAddNewLecture screen = Robolectric.buildActivity(UIAddNewLecture.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.class_field_addLecture)).setText("C7");
        assertEquals(app().getString(R.string.savedsuccessfully), save(screen));
        assertEquals("C7", lecture().getString("class"));
        // The week day stays "2", so the edit changed the existing lecture's class but not its
        // day.
        assertEquals("2", lecture().getString("week_day"));
    }
}
