package com.tordatix.clubapp.my_class;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MyDate {

    /**
     * "dd-MM-yyyy" to a Date; today when the text can't be read.
     */
    public static Date fromLocaleStringToLocaleDate(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * "yyyy-MM-dd" from the server to "dd-MM-yyyy"; "" for no date or "0000-00-00".
     */
    public static String fromSqlStringToLocaleString(String date) {
        if (date == null || date.startsWith("0000")) {
            return "";
        }
        String converted = MyString.fromSqlDate(date);
        return converted.equals(date) ? "" : converted;
    }

    /**
     * "dd-MM-yyyy" to "yyyy-MM-dd".
     */
    public static String fromLocaleStringtoSqlString(String date) {
        return MyString.dateToSqlDate(date);
    }
}
