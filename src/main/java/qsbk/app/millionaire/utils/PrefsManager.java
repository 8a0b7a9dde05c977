/*
 * Wraps the private millionaire preferences file. Every read and write goes through the
 * application context, which must be set before first use.
 */
package qsbk.app.millionaire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import qsbk.app.millionaire.PPApplication;

/**
 * The app's shared preferences.
 */
public class PrefsManager {
    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager instance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Fetched on each call rather than cached; Android returns the same SharedPreferences
        // object for the same name within a process.
        return PPApplication.mContext.getSharedPreferences("millionaire", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value immediately.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
