/*
 * Walks a view tree depth-first and sets one shared typeface on each TextView it reaches, loading
 * that typeface from the app's assets on the first call only.
 */
package com.sellevan.mylectures;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app's typeface (assets/fonts/DejaVuSans.ttf) on every TextView, buttons and fields
 * included, under a view group.
 */
public class DropSoftFonts {

    /**
     * Stays null until the first changeFont call, then every later call and screen reuses it.
     */
    static Typeface typeface;

    public static void changeFont(ViewGroup group, Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Tested before ViewGroup, so buttons and fields, which extend TextView, get the font
            // and are not searched further.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                changeFont((ViewGroup) child, context);
            }
        }
    }
}
