package com.bilibili.base;

import android.content.Context;

/**
 * The app's default preferences file, the one the settings screens write, as one store for the
 * process.
 */
public final class AppPreferences extends PreferenceStore {
    private static volatile AppPreferences sInstance;

    private AppPreferences(Context context) {
        super(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppPreferences.class) {
                if (sInstance == null) {
                    sInstance = new AppPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
}
