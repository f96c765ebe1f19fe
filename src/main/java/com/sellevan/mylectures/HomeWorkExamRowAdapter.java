/*
 * Fills list rows for HomeWorkExam items with a 1-based number, the description and the two date
 * strings, plus a colour and a day countdown worked out from the getDateG() string. getView reuses
 * rows through a ViewHolder kept in the view's tag, then calls calDate. calDate parses that string
 * as yyyy-MM-dd, compares it with today and returns a two-element array of day count and colour
 * string. getDateRemaining turns the millisecond gap between the two calendars into whole days.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.graphics.Color;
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

public class HomeWorkExamRowAdapter extends ArrayAdapter<HomeWorkExam>{

    public HomeWorkExamRowAdapter(Context context, ArrayList<HomeWorkExam> homeWorkExam) {
        // getView is overridden and inflates its own layout, so the 0 resource id is not used to
        // build rows.
        super(context,0,homeWorkExam);
    }
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list offers no view to reuse; its views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_home_exam, parent, false);
            holder = new ViewHolder();

            holder.count = convertView.findViewById(R.id.text_home_exam_row_count);
            holder.timerHomeWork = convertView.findViewById(R.id.text_home_exam_row_timer);
            holder.txtDescription = convertView.findViewById(R.id.text_home_exam_row_description);
            holder.txtDateG = convertView.findViewById(R.id.text_home_exam_row_dateG_result);
            holder.txtDateH = convertView.findViewById(R.id.text_home_exam_row_dateH_result);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeWorkExam homeWorkExam = getItem(position);

        // Rows are numbered from 1, so position 0 shows "1".
        int count = position + 1;
        holder.count.setText(count + "");
        holder.txtDescription.setText(homeWorkExam.getDescription());
        holder.txtDateG.setText(homeWorkExam.getDateG());
        holder.txtDateH.setText(homeWorkExam.getDateH());

        try {
            // Element 1 of calDate's result is a colour string such as "#BDBDBD" for a later date,
            // which Color.parseColor turns into the count's background; a date not in yyyy-MM-dd
            // form throws ParseException, which skips the rest of the try.
            holder.count.setBackgroundColor(Color.parseColor(calDate(this.getItem(position).getDateG())[1]));

            // calDate runs a second time for the day count; element 0 is a whole-number string,
            // "0" unless the date is after today.
            int days = Integer.parseInt(calDate(this.getItem(position).getDateG())[0]);

            // calDate returns 0 for today and for past dates, so both leave the timer blank.
            if(days==0){

                holder.timerHomeWork.setText("");

            }else if(days==1){

                holder.timerHomeWork.setText(getContext().getResources().getString(R.string.days1));

            }else if (days==2){

                holder.timerHomeWork.setText(getContext().getResources().getString(R.string.days2));

            }else {

                String lang = Locale.getDefault().getDisplayLanguage();
                // Counts from 3 to 10 show the number followed by days3, and counts above 10 show
                // the number followed by days1; for example, 15 gives "15 " plus days1.
                if (days <= 10) {

                    holder.timerHomeWork.setText(days + " " + getContext().getResources().getString(R.string.days3));

                    if (lang.equals("العربية")) {
                        holder.timerHomeWork.setText(days + " " + getContext().getResources().getString(R.string.days3));
                    }
                } else {
                    holder.timerHomeWork.setText(days + " " + getContext().getResources().getString(R.string.days1));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs once per inflated row, not on every binding.
     */
    class ViewHolder {
        TextView count;
        TextView timerHomeWork;
        TextView txtDescription;
        TextView txtDateG;
        TextView txtDateH;
    }

    /**
     * Parses datePass with an English yyyy-MM-dd format and returns {days, colour}: "0" with
     * "#8BC34A" for today, the day gap with "#BDBDBD" for a later date, and "0" with "#FF5252" for
     * an earlier one.
     */
    private String[] calDate(String datePass) throws ParseException {

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = parseFormat.parse(datePass);
        Calendar calendarPass = Calendar.getInstance();
        calendarPass.setTime(date);

        Calendar calendarNow = Calendar.getInstance();

        // Only the day, month and year are copied onto now, so the time of day is now's and the
        // gap to now is whole days; a date of today equals now.
        Calendar calendarHomeWork = (Calendar) calendarNow.clone();
        calendarHomeWork.set(Calendar.DAY_OF_MONTH, calendarPass.get(Calendar.DAY_OF_MONTH));
        calendarHomeWork.set(Calendar.MONTH, calendarPass.get(Calendar.MONTH));
        calendarHomeWork.set(Calendar.YEAR, calendarPass.get(Calendar.YEAR));

        // dateRemaining stays null for today and for past dates and is turned into "0" below, so
        // the caller's Integer.parseInt gets digits in every case.
        String dateRemaining = null;
        String dateColor = null;

        if (calendarNow.equals(calendarHomeWork)) {

            dateColor = "#8BC34A";

        } else if (calendarNow.before(calendarHomeWork)) {

            dateRemaining = "" + getDateRemaining(calendarNow,calendarHomeWork);
            dateColor = "#BDBDBD";

        }else if (calendarNow.after(calendarHomeWork)) {

            dateColor = "#FF5252";
        }

        if (dateRemaining == null){
            dateRemaining = "0";
        }

        String[] result = {dateRemaining, dateColor};
        return result;
    }
    /**
     * Divides the millisecond gap by 86,400,000, the milliseconds in a day, and drops any
     * remainder; a date three days ahead at the same time of day gives 259,200,000 / 86,400,000 =
     * 3. Math.abs makes the order of the arguments irrelevant.
     */
    private int getDateRemaining(Calendar calendarNow, Calendar calendarHomeWork){

        long milis1 = calendarNow.getTimeInMillis();
        long milis2 = calendarHomeWork.getTimeInMillis();

        return (int)(Math.abs(milis2 - milis1) / (24 * 60 * 60 * 1000));

    }
}
