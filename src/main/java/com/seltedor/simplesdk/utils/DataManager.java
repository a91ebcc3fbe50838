/*
 * One shared store of preferences per process, named "simplesdk" and opened from the application
 * context. The save methods only stage changes on a single Editor kept for the life of the object.
 * Nothing is stored until asyncCommit calls apply. Reads go to the SharedPreferences directly and
 * do not see staged values before that.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences：save 系列写入编辑器，asyncCommit 在后台保存
 */
public class DataManager {
    private static final String PREFS_NAME = "simplesdk";
    private static DataManager instance;

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private DataManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A single editor is kept, so puts from different callers accumulate until the next
        // asyncCommit.
        editor = prefs.edit();
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance = new DataManager(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value);
    }

    public void asyncCommit() {
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
