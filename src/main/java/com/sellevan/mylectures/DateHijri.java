package com.sellevan.mylectures;

import android.icu.util.IslamicCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Converts a Gregorian date to the Hijri (Umm al-Qura) date, written as "yyyy-MM-dd".
 */
public class DateHijri {

    /**
     * Reads the Gregorian date from the "yyyy-MM-dd" text when isText is true, else from day,
     * zero-based month and year.
     */
    public static String convertDateToHijri(boolean isText, String date, int day, int month, int year)
            throws ParseException {
        Calendar calendar = Calendar.getInstance();
        if (isText) {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } else {
            calendar.set(year, month, day);
        }
        IslamicCalendar hijri = new IslamicCalendar();
        hijri.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
        hijri.setTime(calendar.getTime());
        // ICU months are zero-based, as Calendar's are.
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", hijri.get(IslamicCalendar.YEAR),
                hijri.get(IslamicCalendar.MONTH) + 1, hijri.get(IslamicCalendar.DAY_OF_MONTH));
    }
}
