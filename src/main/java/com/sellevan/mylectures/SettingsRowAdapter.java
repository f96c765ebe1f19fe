/*
 * Fills settings rows from Setting items and stores switch changes in the "SettingsApp"
 * SharedPreferences. getView shows the section heading only on the first four rows and a switch
 * only on rows 1 and 2, binding each switch to its item's isChecked. The listener updates the item
 * and calls changeSwitch, which maps the position to a preference key and, when the switch is
 * turned on, first runs that setting's action.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsRowAdapter extends ArrayAdapter<Setting> {

    public SettingsRowAdapter(Context context, ArrayList<Setting> setting) {
        super(context,0,setting);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_settings, parent, false);
            holder = new ViewHolder();

            holder.txtSection = convertView.findViewById(R.id.txt_settings_row_section);
            holder.txtRow = convertView.findViewById(R.id.txt_settings_row_text);
            holder.switchOnOf = convertView.findViewById(R.id.switch_settings_row_);

            DropSoftFonts.changeFont(parent, getContext());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Setting setting = getItem(position);

        holder.txtSection.setText(setting.getSection());

        // Positions 0 to 3 show their section heading and position 4 onward hides it; VISIBLE is
        // set explicitly because a reused row may have hidden the heading.
        if (position > 3){
            holder.txtSection.setVisibility(View.GONE);
        } else {
            holder.txtSection.setVisibility(View.VISIBLE);
        }

        holder.txtRow.setText(setting.getTextRow());

        // Hidden first and then shown only for positions 1 and 2, so a reused row does not carry a
        // switch over to another position.
        holder.switchOnOf.setVisibility(View.GONE);

        if (position == 1 || position == 2){
            holder.switchOnOf.setVisibility(View.VISIBLE);
        }

        holder.switchOnOf.setTag(position);
        // The earlier binding's listener is taken off first, so setting the state saves nothing.
        holder.switchOnOf.setOnCheckedChangeListener(null);
        holder.switchOnOf.setChecked(setting.isChecked());
        // The listener captures this binding's setting and position, so a change is written to the
        // item the row is showing now.
        holder.switchOnOf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setChecked(isChecked);
                if (isChecked){
                    changeSwitch(position, isChecked);
                }else {
                    changeSwitch(position, isChecked);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView txtSection;
        TextView txtRow;
        Switch switchOnOf;
    }

    /**
     * Position 1 saves "notifications" and, when on, calls
     * DropSoftNotificationReceiver.getLectures; position 2 saves "use_without" and, when on, calls
     * UrlAPI.setJSON(context, true). Other positions change no key, and turning a switch off only
     * stores false.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void changeSwitch(int position, Boolean isChecked){

        SharedPreferences pref = getContext().getSharedPreferences("SettingsApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (position == 1){

            if (isChecked){
                DropSoftNotificationReceiver.getLectures(getContext());
            }
            editor.putBoolean("notifications", isChecked);
        }else if (position == 2){

            if (isChecked){
                UrlAPI.setJSON(getContext(),true);
            }
            editor.putBoolean("use_without", isChecked);
        }
        // commit writes synchronously on the calling thread, so the value is persisted before the
        // method returns.
        editor.commit();
    }
}
