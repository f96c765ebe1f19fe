/*
 * Tests UISchedule against seeded API data. It covers the lecture list per week-day tab, the
 * subject list's counts and absence colours, the editors that rows and the add item open, and
 * swipe deletion. seed adds one subject with lectures on days 3 and 5, one homework, one exam and
 * one absence. open builds the screen and returns once the subject list shows the expected number
 * of rows. showDay switches the lecture list by clicking that day's tab.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ScheduleTest extends AppTestBase {

    /**
     * Id of the subject that seed added, used in the subject-editor assertions.
     */
    String sub;

    JSONObject seed() throws Exception {
        sub = addSubject("Physics", "Dr Hall");
        for (String day : new String[]{"3", "5"}) {
            add("lectures", "begin", "09:00 AM", "end", "10:00 AM", "build", "A", "class", "C1", "section", "S2",
                    "week_day", day, "subject_id", sub);
        }
        add("homeworks", "description", "Sheet", "date", "2030-01-01", "subject_id", sub);
        add("exams", "description", "Final", "date", "2030-02-01", "subject_id", sub);
        add("absences", "count", "1", "subject_id", sub);
        // Index 0 of the API's subjects array is taken to be the seeded subject, with its
        // lectures, homeworks, exams and absences nested in it.
        return subjects().getJSONObject(0);
    }

    UISchedule open(int subjects) throws Exception {
        UISchedule screen = Robolectric.buildActivity(UISchedule.class).setup().get();
        // Returns only after the subject list has the given number of rows, so the assertions that
        // follow see loaded data.
        waitFor(() -> ((ListView) screen.findViewById(R.id.list_subject)).getCount() == subjects);
        return screen;
    }

    /**
     * Week days start at 1 and tabs at 0, so day 3 clicks tab 2. Clicking the tab view goes
     * through the tab widget's own click handling.
     */
    static void showDay(UISchedule screen, int weekDay) {
        ((TabHost) screen.findViewById(R.id.tabHostLectures)).getTabWidget().getChildTabViewAt(weekDay - 1).performClick();
    }

    @Test
    public void loadingListsDaysAndSubjectsSetsAlarmsAndCaches() throws Exception {
        seed();
        UISchedule screen = open(1);
        ListView lectures = screen.findViewById(R.id.listLecture);
        showDay(screen, 3);
        assertEquals(1, lectures.getCount());
        assertEquals("Physics", text(row(lectures, 0), R.id.text_lectures_row_subject_lectures));
        assertEquals("C1", text(row(lectures, 0), R.id.text_lectures_row_class_result));
        showDay(screen, 4);
        // Day 4 shows nothing, because the second lecture is on day 5.
        assertEquals(0, lectures.getCount());
        View subject = row(screen.findViewById(R.id.list_subject), 0);
        assertEquals("Physics", text(subject, R.id.text_subjects_row_subject));
        // Counts follow the seed: 2 lectures, 1 homework, 1 exam and an absence count of "1".
        assertEquals("2", text(subject, R.id.text_subjects_row_lectures_result));
        assertEquals("1", text(subject, R.id.text_subjects_row_homeworks_result));
        assertEquals("1", text(subject, R.id.text_subjects_row_exams_result));
        assertEquals("1", text(subject, R.id.text_subjects_row_absence_result));
        // One alarm per lecture, so the lectures on days 3 and 5 give 2.
        assertEquals(2, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // The cache must equal the subjects GET body for this user string for string, not merely
        // hold the same data.
        assertEquals(call("GET", "/api/android/subjects/get/" + user + "/0/1"),
                app().getSharedPreferences("JSON", 0).getString("lectures", null));
    }

    @Test
    public void tappingRowsOpensEditorsAndAddFollowsTab() throws Exception {
        JSONObject data = seed();
        UISchedule screen = open(1);
        ListView lectures = screen.findViewById(R.id.listLecture);
        showDay(screen, 3);
        // Taps the only day-3 lecture. Its editor intent must carry is_update, the lecture's id,
        // its class and week day 3.
        lectures.performItemClick(row(lectures, 0), 0, 0);
        Intent edit = nextStarted(screen);
        assertEquals(UIAddNewLecture.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_update", false));
        assertEquals(data.getJSONArray("lectures").getJSONObject(0).getInt("id"), edit.getIntExtra("id", 0));
        assertEquals("C1", edit.getStringExtra("class"));
        assertEquals(3, edit.getIntExtra("week_day", 0));

        ListView subjects = screen.findViewById(R.id.list_subject);
        subjects.performItemClick(row(subjects, 0), 0, 0);
        edit = nextStarted(screen);
        assertEquals(UIAddNewSubject.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_update", false));
        assertEquals(Integer.parseInt(sub), edit.getIntExtra("id", 0));
        assertEquals("1", edit.getStringExtra("absence"));
        // absenceID is compared as a string, with the seeded absence row's id read through
        // getString.
        assertEquals(data.getJSONArray("absences").getJSONObject(0).getString("id"), edit.getStringExtra("absenceID"));

        // The add item depends on the tab shown: on the first tab of tabHost it opens
        // UISelectSubject, and after switching to the second tab it opens UIAddNewSubject.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        assertEquals(UISelectSubject.class.getName(), nextStarted(screen).getComponent().getClassName());
        ((TabHost) screen.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_add);
        assertEquals(UIAddNewSubject.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void swipeDeletesLectureAndSubject() throws Exception {
        seed();
        UISchedule screen = open(1);
        ListView lectures = screen.findViewById(R.id.listLecture);
        ListView subjects = screen.findViewById(R.id.list_subject);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        showDay(screen, 3);
        // Deleting the day-3 lecture leaves one alarm and, in the API, only the day-5 lecture. The
        // subject row's lecture count then drops from 2 to 1.
        swipeAndDelete(lectures, row(lectures, 0));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("5", subjects().getJSONObject(0).getJSONArray("lectures").getJSONObject(0).getString("week_day"));
        assertEquals(0, lectures.getCount());
        assertEquals("1", text(row(subjects, 0), R.id.text_subjects_row_lectures_result));
        // Deleting the subject empties the API's subjects and the list, and the alarm of its
        // remaining lecture goes with it.
        swipeAndDelete(subjects, row(subjects, 0));
        assertEquals(0, subjects().length());
        assertEquals(0, subjects.getCount());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void absenceColourFollowsAllowance() throws Exception {
        // Three subjects with absence counts 0, 2 and 3. Rows are expected in insertion order, so
        // count 0 gets the first colour, 2 the second and 3 the third.
        for (String count : new String[]{"0", "2", "3"}) {
            add("absences", "count", count, "subject_id", addSubject("Subject " + count, "Dr Hall"));
        }
        ListView subjects = open(3).findViewById(R.id.list_subject);
        String[] colours = {"#03A9F4", "#8BC34A", "#FF5252"};
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.parseColor(colours[i]),
                    ((ColorDrawable) row(subjects, i).findViewById(R.id.text_subjects_row_count).getBackground()).getColor());
        }
    }
}
