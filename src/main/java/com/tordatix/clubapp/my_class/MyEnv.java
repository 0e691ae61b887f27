/*
 * Process-wide static settings shared across screens: colours, picture URL and the enabled-feature
 * string.
 */
package com.tordatix.clubapp.my_class;

public final class MyEnv {

    public static String url;
    public static String func;
    public static String picture;
    public static String colorPrimary;
    public static String colorAccent;
    public static String colorPrimaryDark;
    public static int id;
    public static int overall;

    public static boolean hasFunc(String addFunc) {
        // A plain substring test. If func is "display_more,procedure", "procedure" matches. A null
        // func returns false.
        return func != null && func.contains(addFunc.trim().toLowerCase());
    }

}
