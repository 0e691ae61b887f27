package com.tordatix.clubapp.my_class;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class MyString {

    /**
     * True when the text is not empty and holds only the digits 0 to 9.
     */
    public static boolean containsOnlyDigit(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * "dd-MM-yyyy" as the date pickers write it, to "yyyy-MM-dd"; an empty or unreadable text is
     * given back as it is.
     */
    public static String dateToSqlDate(String date) {
        return convert(date, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd" (a time after it is ignored) to "dd-MM-yyyy".
     */
    public static String fromSqlDate(String date) {
        return convert(date, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (milliseconds after it are ignored) to "dd-MM-yyyy HH:mm".
     */
    public static String fromSqlDtToComDt(String dateTime) {
        return convert(dateTime, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm");
    }

    static String convert(String text, String from, String to) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return new SimpleDateFormat(to, Locale.US)
                    .format(new SimpleDateFormat(from, Locale.getDefault()).parse(text));
        } catch (ParseException e) {
            return text;
        }
    }
}
