/*
 * Holds one process-wide SharedPreferences handle: init opens the named file privately and
 * setValue writes a string to it with apply, which returns before the disk write.
 */
package com.cymevex.facelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file for the photo-collection results; GxpgComponent reads the same file
 * ("cymevex") back on resume.
 */
public class SharedPreferencesUtils {
    private static final SharedPreferencesUtils instance = new SharedPreferencesUtils();
    private SharedPreferences preferences;

    public static SharedPreferencesUtils getInstance() {
        return instance;
    }

    /**
     * Must run before setValue, which uses preferences unchecked.
     */
    public void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
