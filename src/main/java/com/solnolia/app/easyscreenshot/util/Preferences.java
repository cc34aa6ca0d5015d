/*
 * Static wrappers around one private SharedPreferences file, named by getPreferenceName and
 * reached through the application context. Writes use commit, which does not return until the
 * value is stored.
 */
package com.solnolia.app.easyscreenshot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnolia.app.easyscreenshot.App;

public class Preferences {

    private static Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * Looked up again on every call. It needs App.getAppContext to be set, so none of these
     * methods work before App.onCreate.
     */
    private static SharedPreferences getPreferences() {
        String name = getPreferenceName();
        return getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPreferenceName() {
        return "default";
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // commit runs synchronously on the calling thread, so calling it on the main thread blocks
        // that thread until the write finishes.
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent. If the key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String value) {
        return getPreferences().getString(key, value);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

}
