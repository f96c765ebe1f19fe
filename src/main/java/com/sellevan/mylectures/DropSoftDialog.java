/*
 * Static helpers that build Android dialogs and turn a JSON reply into display text.
 * progressDialog and alertDialog each build a dialog from a message and the Context passed in.
 * messageAlert reads the first key of a JSON object as a title and looks up each of that key's
 * array entries as a string resource by name. It returns the joined texts and the title together,
 * as a two-element array.
 */
package com.sellevan.mylectures;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DropSoftDialog {


    // This For ProgressDialog
    public static ProgressDialog progressDialog(String msg, String titleButton, Context context) {
        // Builds the dialog with the fixed R.string.alertTitle title and the given message, but
        // does not show it, so the caller must call show(). titleButton is not applied to the
        // dialog.
        ProgressDialog dialog;
        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.alertTitle);
        dialog.setMessage(msg);
        return dialog;
    }


    // This Alert Dialog
    public static void alertDialog(String msg, String titleButton, Context context) {

        //Builder Alert Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Because the alert cannot be cancelled, the single negative button labelled titleButton
        // is the only way to close it, and its listener just dismisses it.
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(titleButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // This For JSON Message Alert

    public static String[] messageAlert(String response, Context context) {
        // The result is {message, title}. Both stay empty unless a JSON object is parsed, so
        // callers get two empty strings for an array or unparsable input.
        String message = "";
        String title = "";

        // Returns object of type Object, JSONObject, JSONArray or String.
        try {
            // nextValue() tells the top-level value apart without throwing on an array, so one
            // tokenizer handles both shapes before the typed parse below.
            Object json = new JSONTokener(response).nextValue();
            JSONArray MyList;
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                // Only the first name returned by names() is used. For {"errors":["email
                // required"]} the title is "errors" and the list is that key's array.
                title = jsonObject.names().getString(0);
                MyList = new JSONObject(response).getJSONArray(title);
                Log.d("JSONObject", jsonObject.names().getString(0) + "");
                Log.d("name", jsonObject.names() + "");
                Log.d("MyList.length = ", MyList.length() + "");
                for (int i = 0; i < MyList.length(); i++) {
                    if (message == "") {
                        // Spaces are stripped so the entry becomes a resource name: "email
                        // required" is looked up as the string resource "emailrequired" in this
                        // package.
                        String result = MyList.get(i).toString().replace(" ","");
                        // getIdentifier returns 0 when no such resource exists, and getString(0)
                        // then throws. The catch below swallows that, leaving message with the
                        // entries joined so far.
                        int id = context.getResources().getIdentifier(result, "string", context.getPackageName());
                        message = context.getResources().getString(id) + "";
                    } else {
                        String result = MyList.get(i).toString().replace(" ","");
                        int id = context.getResources().getIdentifier(result, "string", context.getPackageName());
                        // Each entry after the first goes on its own line, so two entries give
                        // "text1\ntext2".
                        message = message + "\n" + context.getResources().getString(id);
                    }
                }
            } else if (json instanceof JSONArray) {
                MyList = (JSONArray) json;
                // For a top-level array only the first element is logged; message and title are
                // left empty.
                Log.d("JSONArray", MyList.get(0).toString() + "");
            }

        } catch (Throwable e) {
            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
        }
        String[] resulte = {message, title};
        return resulte;
    }
}
