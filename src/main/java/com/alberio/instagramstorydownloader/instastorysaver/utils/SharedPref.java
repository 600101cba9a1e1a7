package com.alberio.instagramstorydownloader.instastorysaver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the signed-in user and the session cookie values.
 */
public class SharedPref {
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        mSharedPref = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, String value) {
        mSharedPref.edit().putString(key, value).apply();
    }

    public static void write(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, int value) {
        mSharedPref.edit().putInt(key, value).apply();
    }

    /**
     * Clears the stored user and session, so IS_LOGGED_IN reads false and no Cookie is sent.
     */
    public static void logout() {
        mSharedPref.edit().clear().apply();
    }
}
