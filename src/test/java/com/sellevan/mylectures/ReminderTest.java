/*
 * Checks DropSoftNotification's reminder scheduling against Robolectric's shadowed AlarmManager
 * and NotificationManager. One test checks the calendar arithmetic of getCalendarFromString and
 * getStringFromCalendar. The others schedule an alarm, fire the first scheduled one through fire
 * and inspect the posted notifications and the alarm set next, or send ACTION_BOOT_COMPLETED and
 * collect one alarm per cached lecture. Alarm intents carry the notification id under
 * "id_Notifiaction" and the title under "title_notification" followed by that id.
 */
package com.sellevan.mylectures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderTest extends AppTestBase {

    /**
     * Millisecond spans used as bounds on the computed reminder times.
     */
    static final long HOUR = 3600000, DAY = 24 * HOUR;
    static final String TITLE = "Lecture in 10 minutes:";

    @Test
    public void reminderIsTenMinutesBeforeTheLectureOnItsNextWeekDay() throws Exception {
        long now = System.currentTimeMillis();
        // A lecture an hour from now on tomorrow's week day, where today() % 7 + 1 turns day 7
        // into day 1. Its reminder, 10 minutes earlier, falls at now + 1 day + 50 minutes, which
        // lies between one day and one day plus an hour from now.
        assertReminder(timeFromNow(60), today() % 7 + 1, now + DAY, now + DAY + HOUR);
        // A lecture that started 30 minutes ago today has passed, so the next one is a week away.
        // Its reminder at now + 7 days - 40 minutes lies between a week less an hour and a week.
        assertReminder(timeFromNow(-30), today(), now + 7 * DAY - HOUR, now + 7 * DAY);
    }

    /**
     * Requires the calendar to fall strictly between from and to and on the given week day. It
     * then adds back the 10 minutes and expects getStringFromCalendar to rebuild the original
     * string, so both methods must use the same time format.
     */
    void assertReminder(String time, int weekDay, long from, long to) throws Exception {
        Calendar c = DropSoftNotification.getCalendarFromString(time, weekDay);
        assertTrue(c.getTimeInMillis() > from && c.getTimeInMillis() < to);
        assertEquals(weekDay, c.get(Calendar.DAY_OF_WEEK));
        c.add(Calendar.MINUTE, 10);
        assertEquals(time, DropSoftNotification.getStringFromCalendar(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    @Test
    public void alarmPostsTheReminderAndSetsNextWeeksAlarm() throws Exception {
        Calendar due = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so that due sits on a whole minute, as the next
        // alarm's time does once it is truncated below.
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        DropSoftNotification.createNotification(app(), 7, TITLE + " Math", due, 0);
        fire();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(TITLE + " Math", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ScheduledAlarm next = alarms().getScheduledAlarms().get(0);
        assertEquals(7, shadowOf(next.operation).getSavedIntent().getIntExtra("id_Notifiaction", 0));
        // Integer division drops the seconds: a trigger time of 125500 ms becomes 120000. So only
        // the minute has to be exactly a week after due.
        assertEquals(due.getTimeInMillis() + 7 * DAY, next.triggerAtTime / 60000 * 60000);
    }

    @Test
    public void bootSetsAnAlarmForEveryCachedLecture() {
        app().getSharedPreferences("JSON", 0).edit().putString("lectures", "[" + subject(3, "Math", 31, 32) + ","
                + subject(4, "Physics", 41) + "]").commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered through the main looper, so idling it runs the receiver
        // before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<Integer, String> set = new HashMap<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            int id = intent.getIntExtra("id_Notifiaction", 0);
            // Each intent's title is read under the key that ends with that intent's own id. An
            // alarm with a repeated id would overwrite the earlier entry in the map.
            set.put(id, intent.getStringExtra("title_notification" + id));
        }
        // Three cached lectures (31 and 32 of Math, 41 of Physics) must give three alarms, each
        // titled with its subject's name.
        assertEquals(Map.of(31, TITLE + " Math", 32, TITLE + " Math", 41, TITLE + " Physics"), set);
    }

    /**
     * Builds one subject object in the cached JSON layout, with one lecture per given id, all on
     * week day 2 from 09:00 to 10:00 AM. A comma is put before each lecture whose id differs from
     * the first, so later ids must not repeat the first.
     */
    static String subject(int id, String name, int... lectures) {
        StringBuilder s = new StringBuilder("{\"id\":" + id + ",\"name_subject\":\"" + name + "\",\"name_lecturer\":\"Dr\","
                + "\"units\":\"3\",\"symbol\":\"S\",\"lectures\":[");
        for (int l : lectures) {
            s.append(l == lectures[0] ? "" : ",").append("{\"id\":").append(l).append(",\"begin\":\"09:00 AM\",")
                    .append("\"end\":\"10:00 AM\",\"build\":\"B\",\"class\":\"C\",\"section\":\"S\",\"week_day\":2,")
                    .append("\"subject_id\":").append(id).append('}');
        }
        return s + "],\"homeworks\":[],\"exams\":[],\"absences\":[]}";
    }

    @Test
    public void alarmWithNotificationsOffClearsThem() {
        // A notification is posted first, so the final count of 0 shows that the alarm cleared it,
        // not merely that it posted nothing.
        notifications().notify(1, new Notification());
        app().getSharedPreferences("SettingsApp", 0).edit().putBoolean("notifications", false).commit();
        DropSoftNotification.createNotification(app(), 7, TITLE + " Math", Calendar.getInstance(), 0);
        fire();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    static void fire() {
        // Fires only the first scheduled alarm. The idle then runs whatever its delivery queued on
        // the main looper.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
