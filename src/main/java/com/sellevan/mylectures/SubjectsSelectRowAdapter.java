/*
 * Fills the rows of a subject list with a 1-based number, the subject and the lecturer, reusing
 * inflated rows through a ViewHolder kept in the view's tag.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SubjectsSelectRowAdapter extends ArrayAdapter<Subject> {

    public SubjectsSelectRowAdapter(Context context, ArrayList<Subject> subject) {
        super(context, 0, subject);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated and its three TextViews are looked up only when no view is offered for
        // reuse; later bindings read them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_select_subjects, parent, false);
            holder = new ViewHolder();

            holder.countSubjects = convertView.findViewById(R.id.text_subjects_row_count_select);
            holder.txtSubject = convertView.findViewById(R.id.text_subjects_row_select_subject);
            holder.txtLecturer = convertView.findViewById(R.id.text_subjects_row_select_lecturer);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Subject subject = getItem(position);

        // Numbering starts at 1, so position 0 shows "1".
        int count = position + 1;
        holder.countSubjects.setText(count + "");
        holder.txtSubject.setText(subject.getSubject());
        holder.txtLecturer.setText(subject.getLecturer());

        return convertView;
    }


    /**
     * Holds the looked-up views so that each binding only sets text.
     */
    class ViewHolder {
        TextView countSubjects;
        TextView txtSubject;
        TextView txtLecturer;
    }
}
