/*
 * Fills list rows for Lecture items with their text fields and, when isLectures is true, adds a
 * countdown and a status colour that refresh every second. calRemainingTime parses the begin and
 * end strings as "hh:mm a" clock times, places them on today's date and compares them with now,
 * returning {time left or null, colour string}. getTimeRemaining formats the gap before the start
 * as hours:minutes. Each binding posts its own self-repeating Runnable on a shared static Handler
 * on the main thread, and the Runnable kept in the ViewHolder lets a reused row cancel its earlier
 * loop before a new one starts.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LecturesRowAdapter extends ArrayAdapter<Lecture> {

    /**
     * Countdowns and colouring run only when this is true; with the default false, rows show the
     * lecture text alone.
     */
    Boolean isLectures = false;
    /**
     * Static and made once, so every row's one-second loop posts through this one Handler, and a
     * screen can remove them all. timerRunnable is the latest binding's loop.
     */
    static Handler timerHandler = null;
    static Runnable timerRunnable = null;

    public LecturesRowAdapter(Context context, ArrayList<Lecture> lecture) {
        super(context, 0, lecture);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declared final so the anonymous timer Runnable can capture the holder and, below, the
        // lecture.
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_lectures, parent, false);
            holder = new ViewHolder();

            holder.countLecture = convertView.findViewById(R.id.text_lectures_row_count);
            holder.timerLecture = convertView.findViewById(R.id.text_lectures_row_timer);
            holder.txtSubject = convertView.findViewById(R.id.text_lectures_row_subject_lectures);
            holder.txtLecturer = convertView.findViewById(R.id.text_lectures_row_name_lecturer);
            holder.txtBegin = convertView.findViewById(R.id.text_lectures_row_begin_result);
            holder.txtEnd = convertView.findViewById(R.id.text_lectures_row_end_result);
            holder.txtBuild = convertView.findViewById(R.id.text_lectures_row_build_result);
            holder.txtClass = convertView.findViewById(R.id.text_lectures_row_class_result);
            holder.txtSection = convertView.findViewById(R.id.text_lectures_row_section_result);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Lecture lecture = getItem(position);

        int count = position + 1;
        holder.countLecture.setText(count + "");
        holder.txtSubject.setText(lecture.getSubject());
        holder.txtLecturer.setText(lecture.getLecturer());
        holder.txtBegin.setText(lecture.getBeginTime());
        holder.txtEnd.setText(lecture.getEndTime());
        holder.txtBuild.setText(lecture.getBuildLecture());
        holder.txtClass.setText(lecture.getClassLecture());
        holder.txtSection.setText(lecture.getSectionLecture());

        if (isLectures) {
            try {

                // The first result is shown at once, because the loop's first tick comes one
                // second later.
                String[] result = calRemainingTime(lecture.getBeginTime(), lecture.getEndTime());
                holder.timerLecture.setText(result[0]);
                holder.countLecture.setBackgroundColor(Color.parseColor(result[1]));

            }catch (Exception e) {
                // A parse failure here is only logged, and the timer text and colour keep whatever
                // they held before.
                e.printStackTrace();
            }
            // getView runs on the UI thread, so this Handler posts to the main looper and the
            // Runnable may touch the row's views. A reused row's earlier loop is stopped first.
            if (timerHandler == null) timerHandler = new Handler();
            timerHandler.removeCallbacks(holder.timerRunnable);
            // Each tick recomputes the result from the clock and reposts itself for one second
            // later; because the repost is inside the try, an exception ends that row's loop.
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] result = calRemainingTime(lecture.getBeginTime(), lecture.getEndTime());
                        holder.timerLecture.setText(result[0]);
                        holder.countLecture.setBackgroundColor(Color.parseColor(result[1]));
                        timerHandler.postDelayed(this, 1000);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Kept on the holder so the next binding of this row view can remove this loop; the
            // static field is overwritten by every binding.
            holder.timerRunnable = timerRunnable;
            timerHandler.postDelayed(timerRunnable, 1000);
        }
        return convertView;
    }

    /**
     * Caches the row's views and the loop now driving them, so a recycled view can stop that loop.
     */
    class ViewHolder {

        TextView countLecture;
        TextView timerLecture;
        TextView txtSubject;
        TextView txtLecturer;
        TextView txtBegin;
        TextView txtEnd;
        TextView txtBuild;
        TextView txtClass;
        TextView txtSection;
        Runnable timerRunnable;
    }
    /**
     * "hh:mm a" with Locale.ENGLISH expects strings like "02:30 PM", which yields HOUR_OF_DAY 14;
     * the parsed date part is ignored because only the hour and minute are copied onto today's
     * calendars.
     */
    private String[] calRemainingTime(String beginTime, String endTime) throws Exception {

        SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        final Date dateBegin = parseFormat.parse(beginTime);
        final Calendar calendarBegin = Calendar.getInstance();
        calendarBegin.setTime(dateBegin);

        Date dateEnd = parseFormat.parse(endTime);
        final Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(dateEnd);

        Calendar calendarNow = Calendar.getInstance();

        // Starting from getInstance keeps today's date and the current milliseconds, while hour,
        // minute and second are replaced.
        Calendar calendarResultBegin = Calendar.getInstance();
        calendarResultBegin.set(Calendar.HOUR_OF_DAY, calendarBegin.get(Calendar.HOUR_OF_DAY));
        calendarResultBegin.set(Calendar.MINUTE, calendarBegin.get(Calendar.MINUTE));
        calendarResultBegin.set(Calendar.SECOND, 0);

        Calendar calendarResultEnd = Calendar.getInstance();
        calendarResultEnd.set(Calendar.HOUR_OF_DAY, calendarEnd.get(Calendar.HOUR_OF_DAY));
        // One minute is added to the end, so a lecture counts as running through its whole last
        // minute; a minute of 60 rolls into the next hour because Calendar is lenient by default,
        // so "10:59 AM" gives an end of 11:00:00.
        calendarResultEnd.set(Calendar.MINUTE, calendarEnd.get(Calendar.MINUTE) + 1);
        calendarResultEnd.set(Calendar.SECOND, 0);

        // The time stays null unless now is before the start, so running and finished lectures
        // show no countdown.
        String timerLecture = null;
        String colorLecture = null;

        if (calendarNow.equals(calendarResultBegin)) {

            colorLecture = "#8BC34A";

        } else if (calendarNow.before(calendarResultBegin)) {

            timerLecture = getTimeRemaining(calendarNow,calendarResultBegin);
            colorLecture = "#BDBDBD";

        } else if (calendarNow.after(calendarResultBegin)) {

            // Between the start and the extended end, the colour is "#8BC34A"; after the end, it
            // is "#FF5252".
            if (calendarNow.before(calendarResultEnd) || calendarNow.equals(calendarResultEnd)) {

                colorLecture = "#8BC34A";

            } else if (calendarNow.after(calendarResultEnd)) {

                colorLecture = "#FF5252";
            }
        }
        String[] result = {timerLecture, colorLecture};
        return result;
    }

    /**
     * Re-parses both hours and minutes through "HH:mm", which drops seconds, so the gap is counted
     * in whole minutes. A begin of 14:30 and a now of 12:05 give 8,700,000 ms, which is 0 days, 2
     * hours and 25 minutes, returned as "2:25". Minutes are not zero-padded, so a gap of 1 hour
     * and 5 minutes reads "1:5".
     */
    private String getTimeRemaining(Calendar calendarNow, Calendar calendarLecture)
            throws ParseException {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date startDate = simpleDateFormat.parse(calendarLecture.get(Calendar.HOUR_OF_DAY) + ":" + calendarLecture.get(Calendar.MINUTE));
        Date endDate = simpleDateFormat.parse(calendarNow.get(Calendar.HOUR_OF_DAY) + ":" + calendarNow.get(Calendar.MINUTE));

        long difference = startDate.getTime() - endDate.getTime();
        if (difference < 0) {
            Date dateMax = simpleDateFormat.parse("24:00");
            Date dateMin = simpleDateFormat.parse("00:00");
            difference = (dateMax.getTime() - startDate.getTime()) +
                    (endDate.getTime() - dateMin.getTime());
        }
        // 1000*60*60*24 is 86,400,000, which fits in an int; the day count is used only to take
        // whole days out before hours and minutes, and is not part of the returned string.
        int days = (int) (difference / (1000*60*60*24));
        int hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
        int min = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);

        return hours + ":" + min;
    }
}
