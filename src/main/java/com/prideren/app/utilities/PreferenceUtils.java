/*
 * Reads and writes string and long values in one private shared-preferences file named
 * Preferences, reached through the application instance. Each call opens the file by name. Each
 * also catches any exception, prints its stack trace and carries on, so a failed write is lost and
 * a failed read returns the caller's default.
 */
package com.prideren.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.prideren.app.PrideRenApplication;

/**
 * Shared preferences utility class
 */
public abstract class PreferenceUtils {

    public static void putStringPref(String key, String value) {

        try {
            SharedPreferences pref = PrideRenApplication.getInstance().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value); // Storing string

            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this call already sees the new value.
            editor.apply(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringPref(String key, String defaultValue) {

        String fetchedString = defaultValue;
        try {
            SharedPreferences pref = PrideRenApplication.getInstance().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

            // If the key holds a value of another type, the read throws ClassCastException, and
            // the catch turns that into the default.
            fetchedString = pref.getString(key, defaultValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchedString;
    }

    public static void putLongPref(String key, long value) {

        try {
            SharedPreferences pref = PrideRenApplication.getInstance().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);

            editor.apply(); // commit changes
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLongPref(String key, long defaultValue) {

        long fetchedValue = defaultValue;
        try {
            SharedPreferences pref = PrideRenApplication.getInstance().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

            // The same fallback applies here: a non-long value stored under the key yields
            // defaultValue.
            fetchedValue = pref.getLong(key, defaultValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchedValue;
    }
}
