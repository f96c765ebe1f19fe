/*
 * Robolectric tests for UIAddNewSubject in add and edit mode: they fill its fields, save through
 * the menu item and check the record the local API server returns, and separately check the
 * absence counter's bounds without saving. edit builds the update intent carrying every value the
 * screen shows.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AddSubjectTest extends AppTestBase {

    static UIAddNewSubject open(Intent intent) {
        return Robolectric.buildActivity(UIAddNewSubject.class, intent).setup().get();
    }

    /**
     * is_update selects edit mode; absenceID may be null for a subject with no absence record yet.
     */
    static Intent edit(String id, String absence, String absenceID) {
        return new Intent(app(), UIAddNewSubject.class).putExtra("is_update", true).putExtra("id", Integer.parseInt(id))
                .putExtra("subject", "Physics").putExtra("lecturer", "Dr Hall").putExtra("units", "3")
                .putExtra("symbol", "PHY").putExtra("absence", absence).putExtra("absenceID", absenceID);
    }

    @Test
    public void addingPostsTheSubjectAndClearsTheFields() throws Exception {
        UIAddNewSubject screen = open(new Intent());
        int[] fields = {R.id.subject_field_addSubject, R.id.lecturer_field_addSubject, R.id.units_field_addSubject,
                R.id.symbol_field_addSubject};
        String[] values = {"Maths", "Dr Reed", "4", "MTH"};
        // Fields and values line up by index with the keys checked below, e.g. index 2 puts "4" in
        // units.
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        shadowOf(screen).clickMenuItem(R.id.action_info);
        waitFor(() -> alertMessage() != null);
        assertEquals(app().getString(R.string.savedsuccessfully), alertMessage());
        JSONObject saved = subjects().getJSONObject(0);
        String[] keys = {"name_subject", "name_lecturer", "units", "symbol"};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], saved.getString(keys[i]));
            // After a successful add each field is emptied for the next subject.
            assertEquals("", text(screen.getWindow().getDecorView(), fields[i]));
        }
    }

    @Test
    public void editingPutsTheSubjectAndItsAbsenceCount() throws Exception {
        String id = addSubject("Physics", "Dr Hall");
        // An absence record with count 0 exists first, so the edit must update it and not add a
        // second one.
        add("absences", "count", "0", "subject_id", id);
        String absenceID = subjects().getJSONObject(0).getJSONArray("absences").getJSONObject(0).getString("id");
        UIAddNewSubject screen = open(edit(id, "0", absenceID));
        ((EditText) screen.findViewById(R.id.lecturer_field_addSubject)).setText("Dr Vale");
        screen.findViewById(R.id.plus_addSubject).performClick();
        screen.findViewById(R.id.plus_addSubject).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_info);
        // Waits on the stored count rather than on the alert, as that count is the value under
        // test: 0 plus two taps gives "2".
        waitFor(() -> "2".equals(absenceCount()));
        assertEquals(app().getString(R.string.savedsuccessfully), alertMessage());
        JSONObject saved = subjects().getJSONObject(0);
        assertEquals("Dr Vale", saved.getString("name_lecturer"));
        // Still one absence record, so the existing one was updated.
        assertEquals(1, saved.getJSONArray("absences").length());
    }

    @Test
    public void savingAnEditAgainUpdatesTheSameSubject() throws Exception {
        String id = addSubject("Physics", "Dr Hall");
        UIAddNewSubject screen = open(edit(id, "0", null));
        // Two saves on one screen must both update, leaving one subject with the last lecturer.
        for (String lecturer : new String[]{"Dr Vale", "Dr Reed"}) {
            ((EditText) screen.findViewById(R.id.lecturer_field_addSubject)).setText(lecturer);
            assertEquals(app().getString(R.string.savedsuccessfully),
                    alertAfter(() -> shadowOf(screen).clickMenuItem(R.id.action_info)));
        }
        assertEquals(1, subjects().length());
        assertEquals("Dr Reed", subjects().getJSONObject(0).getString("name_lecturer"));
    }

    /**
     * Used inside a BooleanSupplier, which cannot throw checked exceptions, so parse errors are
     * rethrown as AssertionError.
     */
    String absenceCount() {
        try {
            return subjects().getJSONObject(0).getJSONArray("absences").getJSONObject(0).getString("count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void absenceCounterStaysWithinZeroToTen() {
        // Id "1" is never saved, so only the on-screen counter is exercised; it starts at 1.
        UIAddNewSubject screen = open(edit("1", "1", null));
        // Two minus taps from 1 stop at 0, not -1.
        for (int i = 0; i < 2; i++) screen.findViewById(R.id.minus_addSubject).performClick();
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.absence_field_addSubject));
        // Eleven plus taps from 0 stop at 10.
        for (int i = 0; i < 11; i++) screen.findViewById(R.id.plus_addSubject).performClick();
        assertEquals("10", text(screen.getWindow().getDecorView(), R.id.absence_field_addSubject));
    }
}
