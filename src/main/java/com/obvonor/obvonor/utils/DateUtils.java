/*
 * Null-tolerant date parsing and formatting with a caller-supplied pattern, always in Locale.US so
 * month and day names stay English.
 */
package com.obvonor.obvonor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns null when the text is null or does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat on every call, since one instance is not thread-safe; parse
            // stops at the end of the pattern, so text with extra characters after a full match
            // still parses.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns null for a null date.
     */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
