/*
 * Checks that with the use_without setting on, each list screen fills its list from the subjects
 * JSON stored under "lectures" in the JSON preferences. The test writes one subject with one
 * lecture and one homework, builds each screen under Robolectric and reads its list's single row
 * through first.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineTest extends AppTestBase {

    @Test
    public void screensShowTheCachedSubjectsNotTheApis() {
        app().getSharedPreferences("SettingsApp", 0).edit().putBoolean("use_without", true).commit();
        // The lecture runs from one to two hours from now on today's week day, so it belongs under
        // today's tab. Ids 901 and 902 point back to subject 900 through subject_id.
        app().getSharedPreferences("JSON", 0).edit().putString("lectures", "[{\"id\":900,\"name_subject\":\"Cached Math\","
                + "\"name_lecturer\":\"Dr. Cache\",\"units\":\"3\",\"symbol\":\"CM\",\"lectures\":[{\"id\":901,\"begin\":\""
                + timeFromNow(60) + "\",\"end\":\"" + timeFromNow(120) + "\",\"build\":\"B1\",\"class\":\"C1\",\"section\":\"S1\","
                + "\"week_day\":" + today() + ",\"subject_id\":900}],\"homeworks\":[{\"id\":902,\"description\":\"Cached sheet\","
                + "\"date\":\"2030-01-15\",\"subject_id\":900}],\"exams\":[],\"absences\":[]}]").commit();

        UILectures lectures = Robolectric.buildActivity(UILectures.class).setup().get();
        assertEquals("Cached Math", first(lectures.listLectures, R.id.text_lectures_row_subject_lectures));
        UISchedule schedule = Robolectric.buildActivity(UISchedule.class).setup().get();
        // Tabs are zero-based and week days start at 1, so day today() is tab today() - 1 (day 1
        // is tab 0).
        schedule.tabHostLectures.setCurrentTab(today() - 1);
        assertEquals("Cached Math", first(schedule.listLecture, R.id.text_lectures_row_subject_lectures));
        assertEquals("Cached Math", first(schedule.listSubject, R.id.text_subjects_row_subject));
        UISelectSubject select = Robolectric.buildActivity(UISelectSubject.class).setup().get();
        assertEquals("Cached Math", first(select.listSelect, R.id.text_subjects_row_select_subject));
        Robolectric.buildActivity(UIGPACalculator.class).setup();
        // listGPACurrent is read as a static field of UIGPACalculator, so the activity built on
        // the line above is not kept.
        assertEquals("Cached Math", first(UIGPACalculator.listGPACurrent, R.id.text_gpa_row_subject));
        // subject_id 900 selects the cached subject, and the test expects its cached homework in
        // listHomeWork with section 1.
        Intent intent = new Intent(app(), UIHomeWorkAndExam.class).putExtra("subject_id", 900).putExtra("section", 1);
        UIHomeWorkAndExam homework = Robolectric.buildActivity(UIHomeWorkAndExam.class, intent).setup().get();
        assertEquals("Cached sheet", first(homework.listHomeWork, R.id.text_home_exam_row_description));
    }

    /**
     * Asserts that the list holds exactly one row, then returns the text of view id in that row.
     * The row is built through the adapter's getView with no view to reuse, so it does not depend
     * on the list having laid out children.
     */
    static String first(ListView list, int id) {
        assertEquals(1, list.getAdapter().getCount());
        return text(list.getAdapter().getView(0, null, list), id);
    }
}
