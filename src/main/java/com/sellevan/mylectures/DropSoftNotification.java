/*
 * Schedules and cancels alarms that broadcast to DropSoftNotificationReceiver, and converts
 * lecture times between 12-hour "hh:mm a" text, 24-hour text and Calendar. createNotification
 * stores the reminder text, week day and time as extras keyed by the notification id. The receiver
 * reads them back to show the notification and reschedule it. The id is also the PendingIntent
 * request code, which lets cancelNotification rebuild a matching PendingIntent from the id alone.
 * getCalendarFromString produces the trigger time passed to createNotification.
 */
package com.sellevan.mylectures;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DropSoftNotification  {


  /**
   * Extras other than the plain id carry the id as a suffix, e.g. id 12 stores
   * "title_notification12", "week_day12" and "time12". The receiver must read them with the same
   * id.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public static void createNotification(Context context, Integer id_Notifiaction, String text_Notifiaction, Calendar calendar, long recurring){
    Intent intent = new Intent(context, DropSoftNotificationReceiver.class);
        intent.putExtra("id_Notifiaction",id_Notifiaction);
        intent.putExtra("title_notification" + id_Notifiaction,text_Notifiaction);
        // The day is stored as text, e.g. "2" for Monday, because the receiver reads it with
        // getStringExtra and Integer.parseInt.
        intent.putExtra("week_day" + id_Notifiaction,"" + calendar.get(Calendar.DAY_OF_WEEK));
        try {
          // Stored as 12-hour text: 14:05 becomes "02:05 PM", which getCalendarFromString can
          // parse back. If formatting throws, the time extra is simply absent.
          intent.putExtra("time" + id_Notifiaction, "" + getStringFromCalendar(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)));
        } catch (Exception e) {
          e.printStackTrace();
        }
        // With FLAG_UPDATE_CURRENT, scheduling the same id again reuses the PendingIntent with the
        // new extras, so setting the alarm replaces the earlier one for that id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,id_Notifiaction,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

    // Build.VERSION.SDK is the API level as a string, hence the parse. On KitKat and above
    // setExact fires once, so the receiver schedules the next week itself. Below that,
    // setRepeating repeats every recurring milliseconds.
    if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    } else {
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
              recurring,pendingIntent);
    }
  }

  /**
   * Clears any shown notification with this id, then cancels its alarm. Extras play no part in
   * PendingIntent matching, so a bare intent to the same receiver with the same request code
   * matches the one createNotification scheduled.
   */
  public static void cancelNotification(Context context, Integer id_Notifiaction) {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(id_Notifiaction);

    Intent intent = new Intent(context, DropSoftNotificationReceiver.class);
    PendingIntent sender = PendingIntent.getBroadcast(context, id_Notifiaction
          , intent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);

  }

  /**
   * Example: "09:05 AM" with weekDay 2 gives this week's Monday at 08:55:00. The minute becomes
   * -5, which lenient Calendar rolls back into the previous hour. If that moment is at or before
   * now, the result moves to next Monday. Throws if the text does not match "hh:mm a".
   */
  public static Calendar getCalendarFromString(String time, int weekDay) throws Exception {

    SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    Date date = parseFormat.parse(time);

    Calendar calendarConvert = Calendar.getInstance();
    calendarConvert.setTime(date);

    // This Time Now
    Calendar calendarNow = Calendar.getInstance();

    // Notification time: ten minutes before the given time on the given week day
    Calendar calendarResult = Calendar.getInstance();
    calendarResult.set(Calendar.HOUR_OF_DAY, calendarConvert.get(Calendar.HOUR_OF_DAY));
    calendarResult.set(Calendar.MINUTE, calendarConvert.get(Calendar.MINUTE) - 10);
    calendarResult.set(Calendar.SECOND, 0);
    // Setting DAY_OF_WEEK stays within the current week, so the result can land in the past. The
    // check below then pushes it a week ahead.
    calendarResult.set(Calendar.DAY_OF_WEEK, weekDay);

    if (calendarResult.before(calendarNow) || calendarResult.equals(calendarNow)) {
      calendarResult.add(Calendar.DATE, 7);
    }

    return calendarResult;
  }


  /**
   * Builds e.g. "14:5" from 14 and 5. Parsing accepts the single-digit minute, and the output is
   * "02:05 PM".
   */
  public static String getStringFromCalendar(int hours, int minutes) throws Exception {
    String input = hours + ":" + minutes;
    DateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    DateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    Date date = inputFormat.parse(input);
    return outputFormat.format(date);
  }

  /**
   * Inverse of getStringFromCalendar's format: "02:05 PM" becomes "14:05"; text not matching
   * "hh:mm a" throws.
   */
  public static String convertTo24(String time) throws Exception {
    DateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    DateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    Date date = inputFormat.parse(time);
    return outputFormat.format(date);
  }
}
