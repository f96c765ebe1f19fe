package com.sellevan.mylectures;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's stored values (name, id, confirmed, is_login), kept as text in the
 * "UserDefaults" preferences.
 */
public class DropSoftSettingsDefaults {

    // Returns null when the key was never set.
    public static String get(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static void set(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
