/*
 * Names of optional app features, kept as public static strings. Each is already trimmed and
 * lowercase, so MyEnv.hasFunc can match it unchanged.
 */
package com.tordatix.clubapp.my_class;

public final class MyAdditionalFunc {
    public static String create_tribe = "create_tribe";
    public static String office_location = "office_location";
    public static String whoswho = "whoswho";
    public static String easter_egg = "easter_egg";
    public static String emergency_sms = "emergency_sms";
    public static String register_user = "register_user";
    public static String video_profile = "video_profile";
    public static String display_more = "display_more";
    public static String display_tribes = "display_tribes";
    public static String display_account = "display_account";
    public static String display_settings = "display_settings";
    public static String procedure = "procedure";
    public static String anonymous_survey = "anonymous_survey";
    public static String advanced_profile = "advanced_profile";
}
