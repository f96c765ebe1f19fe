/*
 * Tests UISettings, whose list rows are, by position: the weeks picker at 0, the notifications and
 * offline switches at 1 and 2, and share, rate and contact at 3, 4 and 5. Switch changes are read
 * back from the SettingsApp preferences, and for notifications also from the shadowed
 * AlarmManager. The offline switch is checked through the cached subjects JSON. Rows 3 and 5 start
 * a chooser, which chosen unwraps to the inner intent.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    static SharedPreferences prefs() {
        return app().getSharedPreferences("SettingsApp", 0);
    }

    @Test
    public void weeksRowStoresThePickedWeeks() {
        UISettings settings = Robolectric.buildActivity(UISettings.class).setup().get();
        shadowOf(settings.listSettings).performItemClick(0);
        Intent intent = nextStarted(settings);
        assertEquals(UISettingsWeeks.class.getName(), intent.getComponent().getClassName());

        ListView list = Robolectric.buildActivity(UISettingsWeeks.class, intent).setup().get().listWeeks;
        // Scrolls to the twentieth row so that the row showing "20" gets a view. The idle lets the
        // list lay it out before findText searches for it.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        findText(list, "20").performClick();
        assertEquals("20", prefs().getString("weeks", null));
        // Idles again so the list rebinds its rows and the picked one shows as checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) findText(list, "20")).isChecked());
    }

    @Test
    public void switchesAreStoredAndSetRemindersOrCacheTheJson() throws Exception {
        String sid = addSubject("Physics", "Dr. Noor");
        add("lectures", "begin", timeFromNow(60), "end", timeFromNow(120), "build", "B1", "class", "C1",
                "section", "S1", "week_day", "" + today(), "subject_id", sid);
        // The cache holds only Physics and its lecture, and Chemistry is added to the API after
        // it. So the cache and the API differ, and a refresh by the offline switch can be seen.
        app().getSharedPreferences("JSON", 0).edit().putString("lectures", subjects().toString()).commit();
        addSubject("Chemistry", "Dr. Sami");

        UISettings settings = Robolectric.buildActivity(UISettings.class).setup().get();
        // getChildAt indexes laid-out children, which match positions 1 and 2 here because the
        // list is at its top.
        Switch notifications = settings.listSettings.getChildAt(1).findViewById(R.id.switch_settings_row_);
        Switch offline = settings.listSettings.getChildAt(2).findViewById(R.id.switch_settings_row_);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        notifications.setChecked(false);
        assertEquals(false, prefs().getBoolean("notifications", true));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        notifications.setChecked(true);
        assertEquals(true, prefs().getBoolean("notifications", false));
        // Turning notifications back on sets one alarm, for the single lecture in the cache.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        offline.setChecked(true);
        assertEquals(true, prefs().getBoolean("use_without", false));
        String api = subjects().toString();
        // api holds the API's subjects including Chemistry, and the test waits until the cached
        // JSON equals it.
        waitFor(() -> api.equals(app().getSharedPreferences("JSON", 0).getString("lectures", null)));
        offline.setChecked(false);
        assertEquals(false, prefs().getBoolean("use_without", true));
    }

    @Test
    public void reusedRowsShowTheirOwnSwitchAndHeaderAndSaveNothing() {
        ListView list = Robolectric.buildActivity(UISettings.class).setup().get().listSettings;
        ListAdapter adapter = list.getAdapter();
        // Rebinding row 1's view as row 2 must not write into the preferences. notifications must
        // still read true even though the lookup's default is false.
        adapter.getView(2, adapter.getView(1, null, list), list);
        assertEquals(true, prefs().getBoolean("notifications", false));

        View row = adapter.getView(1, null, list);
        ((Switch) row.findViewById(R.id.switch_settings_row_)).setChecked(false);
        // A switch turned off and then rebound to its own row must stay off, and the preference
        // must hold false.
        adapter.getView(1, row, list);
        assertFalse(((Switch) row.findViewById(R.id.switch_settings_row_)).isChecked());
        assertEquals(false, prefs().getBoolean("notifications", true));

        // Row 0 is drawn into a view first made for row 4, so getView has to set the header's
        // visibility for row 0 itself instead of keeping what the reused view had.
        View header = adapter.getView(0, adapter.getView(4, null, list), list).findViewById(R.id.txt_settings_row_section);
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    /**
     * Clicks the row, requires the started intent to be a chooser and returns the intent the
     * chooser wraps in EXTRA_INTENT.
     */
    static Intent chosen(UISettings settings, int row) {
        shadowOf(settings.listSettings).performItemClick(row);
        Intent chooser = nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareRateAndContactRowsSendTheirIntents() {
        UISettings settings = Robolectric.buildActivity(UISettings.class).setup().get();
        Intent text = chosen(settings, 3);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());

        shadowOf(settings.listSettings).performItemClick(4);
        Intent rate = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().startsWith("market://"));

        Intent mail = chosen(settings, 5);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The contact mail names exactly one recipient, given as a String array in EXTRA_EMAIL.
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
