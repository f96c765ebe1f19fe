/*
 * Fills list rows for Subject items with a 1-based number and the subject's text fields, colouring
 * the number by how much absence is left. calAbsence reads the "weeks" value from the
 * "SettingsApp" SharedPreferences and allows a quarter of it. It then subtracts the subject's
 * absence and picks one of three colour strings from the whole-number remainder.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SubjectsRowAdapter extends ArrayAdapter<Subject> {

    public SubjectsRowAdapter(Context context, ArrayList<Subject> subject) {
        super(context, 0, subject);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_subjects, parent, false);
            holder = new ViewHolder();

            holder.countSubjects = convertView.findViewById(R.id.text_subjects_row_count);
            holder.txtSubject = convertView.findViewById(R.id.text_subjects_row_subject);
            holder.txtLecturer = convertView.findViewById(R.id.text_subjects_row_name_lecturer);
            holder.txtLectures = convertView.findViewById(R.id.text_subjects_row_lectures_result);
            holder.txtHomeWorks = convertView.findViewById(R.id.text_subjects_row_homeworks_result);
            holder.txtExams = convertView.findViewById(R.id.text_subjects_row_exams_result);
            holder.txtAbsence = convertView.findViewById(R.id.text_subjects_row_absence_result);
            holder.txtUints = convertView.findViewById(R.id.text_subjects_row_units_result);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Subject subject = getItem(position);

        int count = position + 1;
        holder.countSubjects.setText(count + "");
        // The colour depends on the "weeks" preference and on this subject's absence string; if
        // either fails to parse, the exception leaves getView before the text fields are set.
        holder.countSubjects.setBackgroundColor(Color.parseColor(calAbsence(subject.getAbsence())));
        holder.txtSubject.setText(subject.getSubject());
        holder.txtLecturer.setText(subject.getLecturer());
        holder.txtLectures.setText(subject.getLectures());
        holder.txtHomeWorks.setText(subject.getHomeWorks());
        holder.txtExams.setText(subject.getExams());
        holder.txtAbsence.setText(subject.getAbsence());
        holder.txtUints.setText(subject.getUnits());


        return convertView;
    }

    class ViewHolder {
        TextView countSubjects;
        TextView txtSubject;
        TextView txtLecturer;
        TextView txtLectures;
        TextView txtHomeWorks;
        TextView txtExams;
        TextView txtAbsence;
        TextView txtUints;
    }
    /**
     * With weeks "16" the allowance is 4.0: absence "3" leaves 1 and gives "#8BC34A", "1" leaves 3
     * and gives "#03A9F4", and "4" or more leaves 0 or less and gives "#FF5252". The preference
     * must be present, because Integer.parseInt throws on null.
     */
    private String calAbsence(String absence){

        SharedPreferences pref = getContext().getSharedPreferences("SettingsApp", Context.MODE_PRIVATE);
        String AbsenceWeek = pref.getString("weeks",null);

        String absenceColor;

        Double AbsenceDay = 0.25 * Integer.parseInt(AbsenceWeek);

        // The cast truncates toward zero, so 4.0 − 2.5 = 1.5 becomes 1, and 4.0 − 4.5 = −0.5
        // becomes 0, which falls into the result<=0 case.
        int result = (int) (AbsenceDay - Double.parseDouble(absence));

        if(result<=0) {

            absenceColor = "#FF5252";
        }else if (result==1){

            absenceColor = "#8BC34A";
        }else {
            absenceColor = "#03A9F4";
        }
        return absenceColor;
    }
}
