/*
 * Exercises the GPA calculator's two tabs: the current-semester list filled from subjects on the
 * server, and the other-semester list built by hand from the subject and units fields. Tests type
 * grades into row fields and read the five summary texts back through totals, comparing one
 * space-joined string. The expected figures follow a unit-weighted average, the letter for it, and
 * running counts and sums that grow as grades are entered.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GPATest extends AppTestBase {

    UIGPACalculator screen;

    /**
     * Runs pending main-looper work first so the list's rows exist, then types into the row's
     * grade field; totals are read straight after, with no further idling.
     */
    void grade(ListView list, int row, String grade) {
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) list.getChildAt(row).findViewById(R.id.field_gpa_row_grade)).setText(grade);
    }

    // Average, letter, subjects, units and grades, as the screen shows them.
    String totals() {
        // When every text is empty, the five leading spaces trim to an empty string, which the
        // first test expects after clearing both grades.
        String shown = "";
        for (int id : new int[]{R.id.text_point_gpa, R.id.text_rate_gpa, R.id.text_subjects_gpa_title_result,
                R.id.text_units_gpa_result, R.id.text_grades_gpa_result}) {
            shown += " " + ((TextView) screen.findViewById(id)).getText();
        }
        return shown.trim();
    }

    @Test
    public void currentSemesterGradesGiveAverageLetterAndTotals() throws Exception {
        addSubject("Physics", "Dr. Noor");
        // A second subject with 2 units, so the two rows carry different units.
        call("POST", "/api/android/subjects/post/" + user + "/0/1", "name_subject", "Chemistry",
                "name_lecturer", "Dr. Sami", "units", "2", "symbol", "CHE");
        screen = Robolectric.buildActivity(UIGPACalculator.class).setup().get();
        ListView list = UIGPACalculator.listGPACurrent;
        // The adapter is set after setup returns; wait for it, then idle so the rows are laid out.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics", text(list.getChildAt(0), R.id.text_gpa_row_subject));
        assertEquals("2", text(list.getChildAt(1), R.id.text_gpa_row_units_result));

        grade(list, 0, "96");
        assertEquals("5.0 A+ 2 3 96", totals());
        grade(list, 1, "82");
        // Units rise from 3 to 5 as the second row's 2 units join; with 82 scoring 4.0 (see the
        // last test), the average is (5.0 × 3 + 4.0 × 2) / 5 = 4.6, and the grade sum goes from 96
        // to 178.
        assertEquals("4.6 B+ 2 5 178", totals());
        grade(list, 0, "");
        grade(list, 1, "");
        assertEquals("", totals());
    }

    @Test
    public void otherSemesterAlertsOnEmptyFieldsAndAddsRowsScoredByBand() {
        screen = Robolectric.buildActivity(UIGPACalculator.class).setup().get();
        UIGPACalculator.tabHost.setCurrentTab(1);
        // With both fields empty the add button shows one alert naming both problems, one per
        // line.
        screen.add.performClick();
        assertEquals(app().getString(R.string.subjectfieldisempty) + "\n"
                + app().getString(R.string.unitsfieldisempty), alertMessage());

        screen.fieldSubjectOther.setText("Math");
        screen.fieldUnitOther.setText("1");
        screen.add.performClick();
        ListView list = UIGPACalculator.listGPAOther;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Math", text(list.getChildAt(0), R.id.text_gpa_row_subject));

        // Each pair is a grade and the average and letter it should give; with one row of one unit
        // the rest reads 1, 1 and the grade itself. 60 and 59 straddle the line between D and F.
        String[][] bands = {{"95", "5.0 A+"}, {"90", "4.75 A"}, {"60", "2.0 D"}, {"59", "1.0 F"}};
        for (String[] band : bands) {
            grade(list, 0, band[0]);
            assertEquals(band[1] + " 1 1 " + band[0], totals());
        }
    }

    @Test
    public void gradesStayWithTheirSubjectsWhenRowsAreRebuilt() {
        screen = Robolectric.buildActivity(UIGPACalculator.class).setup().get();
        UIGPACalculator.tabHost.setCurrentTab(1);
        ListView list = UIGPACalculator.listGPAOther;
        String[][] rows = {{"Math", "96"}, {"Chemistry", "82"}};
        for (int i = 0; i < 2; i++) {
            screen.fieldSubjectOther.setText(rows[i][0]);
            screen.fieldUnitOther.setText("1");
            screen.add.performClick();
            ((EditText) row(list, i).findViewById(R.id.field_gpa_row_grade)).setText(rows[i][1]);
        }
        assertEquals("96", ((EditText) row(list, 0).findViewById(R.id.field_gpa_row_grade)).getText().toString());
        // Two one-unit rows at 96 and 82 average 4.5, so 82 scores 4.0.
        assertEquals("4.5 B+ 2 2 178", totals());
    }
}
