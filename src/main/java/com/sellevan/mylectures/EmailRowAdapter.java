package com.sellevan.mylectures;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows of names and addresses. When checkboxes are shown, the checked addresses collect in
 * arrayManyEmails.
 */
public class EmailRowAdapter extends ArrayAdapter<Email> {
    /**
     * Each check adds an entry and each uncheck removes one matching entry, so two rows with the
     * same address each count.
     */
    public ArrayList<String> arrayManyEmails = new ArrayList<>();
    boolean showCheckBox;

    public EmailRowAdapter(Context context, ArrayList<Email> email, boolean show) {
        super(context, 0, email);
        this.showCheckBox = show;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_row_email_send, parent, false);
            holder = new ViewHolder();

            holder.txtNAME = (TextView) convertView.findViewById(R.id.text_email_row_name);
            holder.txtEmail = (TextView) convertView.findViewById(R.id.text_email_row_email);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_email_row);
            DropSoftFonts.changeFont(parent, getContext());

            // showCheckBox is fixed for the adapter, so setting visibility once at inflate also
            // covers reused rows.
            if (showCheckBox)
                holder.checkBox.setVisibility(View.VISIBLE);
            else
                holder.checkBox.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Get the data item for this position



        final Email email = getItem(position);
        holder.txtNAME.setText(email.getName());
        holder.txtEmail.setText(email.getEmail());


        // Set on every bind, replacing the old listener, so a reused checkbox updates the address
        // of the row it shows now; it shows whether that address is collected, as it is set with
        // no listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(arrayManyEmails.contains(email.getEmail()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    arrayManyEmails.add(email.getEmail());
                } else {
                    arrayManyEmails.remove(email.getEmail());
                }

            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

    class ViewHolder {
        TextView txtNAME;
        TextView txtEmail;
        CheckBox checkBox;
    }
}
