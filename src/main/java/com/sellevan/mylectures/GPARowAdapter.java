/*
 * Binds each GPA item to a row with a 1-based number, subject, lecturer, units and an editable
 * grade. Each row's holder keeps the GPA item it currently shows. The text watcher, attached once
 * when the row is inflated, writes typed grades into that item. Every grade change also creates a
 * UIGPACalculator and calls its getGrade.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class GPARowAdapter extends ArrayAdapter<GPA> {


    /**
     * Layout id 0 is passed because getView inflates custom_row_gpa itself.
     */
    public GPARowAdapter(Context context, ArrayList<GPA> gpa) {
        super(context, 0, gpa);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_gpa, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.count = (TextView) convertView.findViewById(R.id.text_gpa_row_count);
            holder.txtSubject = (TextView) convertView.findViewById(R.id.text_gpa_row_subject);
            holder.txtLecturer = (TextView) convertView.findViewById(R.id.text_gpa_row_name_lecturer);
            holder.txtUnit = (TextView) convertView.findViewById(R.id.text_gpa_row_units_result);
            holder.fieldGrade = (EditText) convertView.findViewById(R.id.field_gpa_row_grade);
            DropSoftFonts.changeFont(parent, getContext());

            // Attached only when the row is first inflated, so recycled rows never stack watchers.
            // It reaches the current item through holder.gpa.
            holder.fieldGrade.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every character typed into any grade field, and when a row is bound.
                    holder.gpa.setGrade(s.toString());
                    UIGPACalculator cal = new UIGPACalculator();
                    cal.getGrade();
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            convertView.setTag(holder);

        }


        // Get the data item for this position
        final ViewHolder holder = (ViewHolder) convertView.getTag();


        GPA gpa = getItem(position);
        // Rows are numbered from 1: position 0 shows "1".
        int count = position + 1;
        holder.count.setText("" + count);
        holder.txtSubject.setText(gpa.getSubject());
        holder.txtLecturer.setText(gpa.getLecturer());
        // Concatenating with "" passes text, so a numeric value is shown as digits rather than
        // taken as a resource id. The same applies to the count above.
        holder.txtUnit.setText(gpa.getUnit() + "");
        // Must come before setText: setting the grade text fires the watcher, which would
        // otherwise write this item's grade into the item the row showed before.
        holder.gpa = gpa;
        holder.fieldGrade.setText(gpa.getGrade());


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * One holder per inflated row, stored as the view's tag. gpa changes on every bind, while the
     * views stay fixed.
     */
    class ViewHolder {
        TextView count;
        TextView txtSubject;
        TextView txtLecturer;
        TextView txtUnit;
        EditText fieldGrade;
        GPA gpa;
    }
}
