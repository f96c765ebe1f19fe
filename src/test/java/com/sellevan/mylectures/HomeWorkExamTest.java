/*
 * Tests the homework and exam list screen of one subject: seed posts dated records to the server,
 * open starts the screen on section 1 (homework) or 2 (exams) and waits for its list, and each
 * row's dates, days-left text and counter colour are read back. Dates are built relative to today,
 * so the expected texts hold whenever the tests run. Other tests follow a row tap and the add menu
 * item to the intents they start, and delete a row by swipe.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeWorkExamTest extends AppTestBase {

    /**
     * Subject that every seeded record belongs to, created on the first seed call.
     */
    String sid;

    /**
     * Formats today plus the given days as yyyy-MM-dd; Locale.ENGLISH keeps ASCII digits whatever
     * the default locale is.
     */
    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    void seed(String kind, int... days) throws Exception {
        if (sid == null) sid = addSubject("Physics", "Dr. Noor");
        for (int d : days) add(kind, "description", "Work " + d, "date", date(d), "subject_id", sid);
    }

    UIHomeWorkAndExam open(int section) throws Exception {
        Intent intent = new Intent(app(), UIHomeWorkAndExam.class)
                .putExtra("subject_id", Integer.parseInt(sid)).putExtra("section", section);
        UIHomeWorkAndExam screen = Robolectric.buildActivity(UIHomeWorkAndExam.class, intent).setup().get();
        // The adapter is set after setup returns.
        waitFor(() -> screen.listHomeWork.getAdapter() != null);
        return screen;
    }

    @Test
    public void listsHomeworkByDateWithHijriDaysLeftAndColour() throws Exception {
        // Seeded out of date order so the checks below prove the list sorts by date; the day-4
        // exam must not show in the homework section.
        seed("homeworks", 10, -3, 2, 11, 1, 3);
        seed("exams", 4);
        ListView list = open(1).listHomeWork;
        int[] days = {-3, 1, 2, 3, 10, 11};
        // The days-left wording depends on the count: a past date shows nothing, 1 and 2 have
        // their own words without a number, 3 and 10 share one word after the number, and 11 takes
        // the day-1 word after the number.
        String[] timers = {"", app().getString(R.string.days1), app().getString(R.string.days2),
                "3 " + app().getString(R.string.days3), "10 " + app().getString(R.string.days3),
                "11 " + app().getString(R.string.days1)};
        ListAdapter adapter = list.getAdapter();
        assertEquals(days.length, adapter.getCount());
        for (int i = 0; i < days.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(date(days[i]), text(row, R.id.text_home_exam_row_dateG_result));
            assertEquals(DateHijri.convertDateToHijri(true, date(days[i]), 0, 0, 0), text(row, R.id.text_home_exam_row_dateH_result));
            assertEquals(timers[i], text(row, R.id.text_home_exam_row_timer));
            int colour = ((ColorDrawable) row.findViewById(R.id.text_home_exam_row_count).getBackground()).getColor();
            // Only the past row, first after sorting, gets the first colour; every upcoming row
            // shares the second.
            assertEquals(Color.parseColor(i == 0 ? "#FF5252" : "#BDBDBD"), colour);
        }

        ListAdapter exams = open(2).listHomeWork.getAdapter();
        assertEquals(1, exams.getCount());
        // The exam section lists only the day-4 exam.
        assertEquals(date(4), text(exams.getView(0, null, list), R.id.text_home_exam_row_dateG_result));
    }

    @Test
    public void rowTapEditsAndAddMenuAdds() throws Exception {
        seed("homeworks", 2);
        UIHomeWorkAndExam screen = open(1);
        int id = subjects().getJSONObject(0).getJSONArray("homeworks").getJSONObject(0).getInt("id");
        // The edit intent carries everything the add-new screen prefills from, the same extras
        // HomeWorkExamAddNewTest builds by hand for its update case.
        shadowOf(screen.listHomeWork).performItemClick(0);
        Intent edit = nextStarted(screen);
        assertEquals(UIHomeWorkAndExamAddNew.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_update", false));
        assertEquals(id, edit.getIntExtra("id", 0));
        assertEquals(date(2), edit.getStringExtra("dateG"));
        assertEquals(DateHijri.convertDateToHijri(true, date(2), 0, 0, 0), edit.getStringExtra("dateH"));
        assertEquals("Work 2", edit.getStringExtra("description"));
        assertEquals(Integer.parseInt(sid), edit.getIntExtra("subject_id", 0));
        assertEquals("homeworks", edit.getStringExtra("sectionName"));

        // The add menu item passes only the section name and subject.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Intent add = nextStarted(screen);
        assertEquals(UIHomeWorkAndExamAddNew.class.getName(), add.getComponent().getClassName());
        assertEquals("homeworks", add.getStringExtra("sectionName"));
        assertEquals(Integer.parseInt(sid), add.getIntExtra("subject_id", 0));
    }

    @Test
    public void swipeDeleteRemovesAndReloads() throws Exception {
        seed("homeworks", 1, 2);
        UIHomeWorkAndExam screen = open(1);
        ListView list = screen.listHomeWork;
        // Deleting the day-1 row must remove it on the server and reload the list with the day-2
        // record alone.
        swipeAndDelete(list, list.getChildAt(0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Work 2", ((HomeWorkExam) list.getAdapter().getItem(0)).getDescription());
        assertEquals(1, subjects().getJSONObject(0).getJSONArray("homeworks").length());
    }
}
