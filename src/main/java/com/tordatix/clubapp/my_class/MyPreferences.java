/*
 * Lazily creates one shared instance around the private preferences file, with typed reads that
 * fall back to fixed defaults and writes that go through apply(). getInstance(Context) has to run
 * once before the no-argument getInstance(), which throws otherwise. A missing key reads as false,
 * 0 or the empty string, so contains() is the only way to tell an absent key from a stored
 * default.
 */
package com.tordatix.clubapp.my_class;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper around the private "tordatix" preferences file.
 */
public final class MyPreferences {
    private static final String PREFERENCE_NAME = "tordatix";

    /**
     * Incremented in the constructor, which only runs while sPreferences is still null.
     */
    public static int noOfInstance;

    private static MyPreferences sPreferences;

    private SharedPreferences preferences;

    private MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        noOfInstance++;
    }

    /**
     * MyPreferences must be instantiated by passing a Context at least once before
     * the get instance method can be used.
     * @return Instance of MyPreferences singleton
     * @throws IllegalArgumentException If MyPreferences has not instantiated yet
     */
    public static MyPreferences getInstance() {
        if (sPreferences == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return sPreferences;
    }

    public static MyPreferences getInstance(Context context) {
        if (sPreferences == null) {
            // Keeping the application context rather than the caller's avoids holding an Activity
            // for the life of the process.
            sPreferences = new MyPreferences(context.getApplicationContext());
        }
        return sPreferences;
    }

    public void clear() {
        // Removes every key in the file, including the token, login and user id read below.
        preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public String getCurrentLogin() {
        return preferences.getString("current_login", "");
    }

    public int getIduser() {
        return preferences.getInt("iduser", 0);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences keeps listeners only weakly, so the caller must hold its own strong
     * reference or the callbacks can stop.
     */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
