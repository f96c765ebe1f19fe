/*
 * Receives two kinds of broadcast, both only while the "notifications" setting in the
 * "SettingsApp" preferences is on. After a reboot it reads the saved lecture JSON from the "JSON"
 * preferences and schedules a reminder for each lecture. For a reminder alarm it posts the
 * notification, which opens UIMainMenu, and on KitKat and above schedules the same reminder one
 * week later. With the setting off it only removes notifications already shown; scheduled alarms
 * remain and reach this same branch when they fire.
 */
package com.sellevan.mylectures;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropSoftNotificationReceiver extends BroadcastReceiver {

  /**
   * The boot path rebuilds every alarm, since alarms do not survive a reboot. Every other intent
   * is treated as a reminder set by DropSoftNotification.createNotification.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  @Override
  public void onReceive(Context context, Intent intent) {

    SharedPreferences prefs = context.getSharedPreferences("SettingsApp", Context.MODE_PRIVATE);
    Boolean isChecked = prefs.getBoolean("notifications", false);

    if (isChecked) {
      Boolean isBootCompleted = false;
      try {
        // Reminder intents are built without an action, so getAction() is null. The resulting
        // exception is caught and isBootCompleted stays false.
        isBootCompleted = intent.getAction().equals("android.intent.action.BOOT_COMPLETED");
      } catch (Exception e) {
      }
      if (isBootCompleted) {
        getLectures(context);
      } else {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentMainMenu = new Intent(context, UIMainMenu.class);
        intentMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The id selects the suffixed extras below. It is 0 when the extra is missing.
        Integer id_Notifiaction = intent.getIntExtra("id_Notifiaction", 0);
        String title = intent.getStringExtra("title_notification" + id_Notifiaction);
        String time = intent.getStringExtra("time" + id_Notifiaction);
        // The day was stored as text by createNotification, so it is parsed back here.
        int weekDay = Integer.parseInt(intent.getStringExtra("week_day" + id_Notifiaction));

        // Using the id as request code gives each lecture its own tap action, and
        // FLAG_UPDATE_CURRENT refreshes it if it already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id_Notifiaction,
          intentMainMenu, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only setExact alarms are one-shot, so only this path reschedules. The weekDay passed as
        // recurring is not used there, because createNotification takes its setExact branch on the
        // same SDK check.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
          Calendar calendar = null;
          try {
            // Example: the alarm stored "08:20 AM" fires Monday at 08:20. getCalendarFromString
            // yields Monday 08:10, which is already past, so it moves to next Monday 08:10. Adding
            // 10 minutes gives next Monday 08:20.
            calendar = DropSoftNotification.getCalendarFromString(time, weekDay);
            // The stored time is this reminder's own, already ten minutes before the lecture.
            calendar.add(Calendar.MINUTE, 10);
          } catch (Exception e) {
            e.printStackTrace();
          }

          DropSoftNotification.createNotification(context, id_Notifiaction, title, calendar,
                  weekDay);

        }

        // The vibration pattern alternates off and on periods of one second each, starting with a
        // one-second wait. Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(title)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setAutoCancel(true);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notificationSound);
        // Posting with the lecture id replaces any notification still shown for the same lecture.
        notificationManager.notify(id_Notifiaction, builder.build());
      }
    } else {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
    }
  }

  /**
   * Expects "lectures" to hold an array of subject objects, each with its own "lectures" array of
   * lecture objects. Every lecture found is collected and passed to getDataFromJSON. Any parse
   * failure aborts the whole pass before scheduling, because that call comes after the loop.
   * Nothing happens when no JSON was saved.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  static void getLectures(Context context) {
    SharedPreferences pref = context.getSharedPreferences("JSON", Context.MODE_PRIVATE);
    String response = pref.getString("lectures", null);
    ArrayList<Lecture> lecture = new ArrayList<>();
    if (response != null) {
      try {
        JSONArray jsonArray = new JSONArray(response);
        JSONArray jsonArrayLectures = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.optJSONObject(i);
          Iterator<String> iterator = jsonObject.keys();
          Subject subject = new Subject();
          System.out.println("i = " + i);
          while (iterator.hasNext()) {
            String currentKey = iterator.next();
            // getString returns any value as text, including the nested lectures array. That is
            // why the array is parsed again from currentValue below.
            String currentValue = jsonObject.getString(currentKey);
            if (currentKey.equals("id")) {
              subject.setId(Integer.parseInt(currentValue));
            }
            if (currentKey.equals("name_subject")) {
              subject.setSubject(currentValue);
            }
            if (currentKey.equals("name_lecturer")) {
              subject.setLecturer(currentValue);
            }
            if (currentKey.equals("units")) {
              subject.setUnits(currentValue);
            }
            if (currentKey.equals("symbol")) {
              subject.setSymbol(currentValue);
            }
            // Each lecture is built while the subject is still being read. Subject name and
            // lecturer are copied only if the subject's id, name and lecturer were read before
            // this key.
            if (currentKey.equals("lectures")) {
              JSONArray jsonArrayLecturesIn = new JSONArray(currentValue);
              jsonArrayLectures = jsonArrayLecturesIn;
              subject.setLectures(jsonArrayLecturesIn.length() + "");

              for (int ii = 0; ii < jsonArrayLecturesIn.length(); ii++) {
                JSONObject jsonObjectLectures = jsonArrayLecturesIn.optJSONObject(ii);
                Iterator<String> iteratorLectures = jsonObjectLectures.keys();
                Lecture lecturee = new Lecture();
                while (iteratorLectures.hasNext()) {
                  String currentKeyLectures = iteratorLectures.next();
                  String currentValueLectures = jsonObjectLectures.getString(currentKeyLectures);
                  if (currentKeyLectures.equals("id")) {
                    lecturee.setId(Integer.parseInt(currentValueLectures));
                  }
                  if (currentKeyLectures.equals("begin")) {
                    lecturee.setBeginTime(currentValueLectures);
                  }
                  if (currentKeyLectures.equals("end")) {
                    lecturee.setEndTime(currentValueLectures);
                  }
                  if (currentKeyLectures.equals("build")) {
                    lecturee.setBuildLecture(currentValueLectures);
                  }
                  if (currentKeyLectures.equals("class")) {
                    lecturee.setClassLecture(currentValueLectures);
                  }
                  if (currentKeyLectures.equals("section")) {
                    lecturee.setSectionLecture(currentValueLectures);
                  }
                  if (currentKeyLectures.equals("week_day")) {
                    lecturee.setWeekDay(Integer.parseInt(currentValueLectures));
                  }
                  if (currentKeyLectures.equals("subject_id")) {
                    // The name and lecturer are copied only when subject_id equals the enclosing
                    // subject's id. Otherwise the lecture keeps just the numeric subject id.
                    if (Integer.parseInt(currentValueLectures) == subject.getId()) {
                      lecturee.setSubject(subject.getSubject());
                      lecturee.setLecturer(subject.getLecturer());
                    }
                    lecturee.setSubjectID(Integer.parseInt(currentValueLectures));
                  }
                }
                lecture.add(lecturee);
              }
            }
          }
        }
        getDataFromJSON(context, lecture);
      } catch (Throwable e) {
        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
      }
    }
  }
	
	
  /**
   * For each lecture it first cancels any alarm with that lecture's id, then schedules a reminder
   * ten minutes before its begin time on its week day. The reminder text is
   * R.string.title_Notification plus the subject name. A lecture whose time cannot be parsed is
   * skipped by the per-item catch, and the rest are still scheduled.
   */
  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  static void getDataFromJSON(Context context, ArrayList<Lecture> lecture) {
    for (int i = 0; i < lecture.size(); i++) {
      Lecture lec = new Lecture();
      lec.setId(lecture.get(i).getId());
      lec.setSubject(lecture.get(i).getSubject());
      lec.setLecturer(lecture.get(i).getLecturer());
      lec.setBeginTime(lecture.get(i).getBeginTime());
      lec.setEndTime(lecture.get(i).getEndTime());
      lec.setBuildLecture(lecture.get(i).getBuildLecture());
      lec.setClassLecture(lecture.get(i).getClassLecture());
      lec.setSectionLecture(lecture.get(i).getSectionLecture());
      lec.setWeekDay(lecture.get(i).getWeekDay());

      try {
        DropSoftNotification.cancelNotification(context, lecture.get(i).getId());
        Calendar calendar = DropSoftNotification.getCalendarFromString(lecture.get(i).getBeginTime(),
          lecture.get(i).getWeekDay());

        DropSoftNotification.createNotification(context, lecture.get(i).getId(),
          context.getResources().getString(R.string.title_Notification) + " " +
            lecture.get(i).getSubject(), calendar, AlarmManager.INTERVAL_DAY * 7);


      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }
}
