package com.bilibili.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences file ("bili_preference"), one store for the process.
 */
public class BiliPreferences extends PreferenceStore {
    public static final String NAME = "bili_preference";

    private static volatile BiliPreferences sInstance;

    private BiliPreferences(Context context) {
        super(context, NAME);
    }

    public static BiliPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BiliPreferences.class) {
                if (sInstance == null) {
                    sInstance = new BiliPreferences(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getInstance(context).getPreferences();
    }

    /** The app's default preferences file, as the settings screens keep it. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
