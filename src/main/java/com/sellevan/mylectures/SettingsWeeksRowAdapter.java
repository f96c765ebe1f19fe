/*
 * Shows one checkable row per Setting and marks the row that matches the "weeks" value saved in
 * the "SettingsApp" SharedPreferences. A click refreshes the list and, when it checks a row, saves
 * that row's text as the new "weeks" value. The next refresh reads that value back to place the
 * check mark.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public class SettingsWeeksRowAdapter extends ArrayAdapter<Setting> {
    public SettingsWeeksRowAdapter(Context context,ArrayList<Setting> setting) {
        super(context,0,setting);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_settings_weeks, parent, false);
            holder = new ViewHolder();

            holder.txtRow = convertView.findViewById(R.id.txt_settingsWeeks_row_text);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Setting setting = getItem(position);

        holder.txtRow.setText(setting.getTextRow());

        holder.txtRow.setTag(position);
        // Cleared before the comparison, so a reused row does not keep the previous item's check.
        holder.txtRow.setChecked(false);

        // The stored value must exist and be numeric, because Integer.parseInt fails on null. The
        // row at position p is checked when the value is p+1, so "3" checks position 2, and the
        // row texts are expected to read 1, 2, 3 in order.
        if (position +1 == Integer.parseInt(getWeeks())) {

            holder.txtRow.setChecked(true);
        }

        holder.txtRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // notifyDataSetChanged only schedules a rebind, so the toggle below shows at once,
                // and the rebind then sets the marks from the saved value.
                notifyDataSetChanged();
                if (holder.txtRow.isChecked()) {

                    // Unchecking does not change the saved "weeks" value.
                    holder.txtRow.setChecked(false);
                }else {

                    holder.txtRow.setChecked(true);
                    setWeeks(setting.getTextRow());
                }
            }
        });

        return convertView;
    }
    class ViewHolder {
        CheckedTextView txtRow;
    }
    private void setWeeks(String weeks){

        SharedPreferences pref = getContext().getSharedPreferences("SettingsApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("weeks", weeks);
        editor.commit();

    }
    private String getWeeks(){

        SharedPreferences pref = getContext().getSharedPreferences("SettingsApp", Context.MODE_PRIVATE);
        return pref.getString("weeks",null);

    }
}
