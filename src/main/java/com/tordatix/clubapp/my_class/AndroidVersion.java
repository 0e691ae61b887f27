/*
 * Turns an Android version string into its release codename by substring match, returning an empty
 * string when nothing matches.
 */
package com.tordatix.clubapp.my_class;

public final class AndroidVersion {

    public static String name(String version){
        // The first match wins in this order: "8.1.0" gives Oreo, and "4.4.2" gives KitKat. A null
        // version throws.
        if (version.contains("4.4")) {
            return "KitKat";
        } else if (version.contains("5")) {
            return "Lollipop";
        } else if (version.contains("6")) {
            return "Marshmallow";
        } else if (version.contains("7")) {
            return "Nougat";
        } else if (version.contains("8")) {
            return "Oreo";
        } else if (version.contains("9")) {
            return "Pie";
        } else if (version.contains("10")) {
            return "Q";
        } else {
            return "";
        }
    }

}
