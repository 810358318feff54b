/*
 * Wraps one private SharedPreferences file named "capture" in a lazily created singleton shared by
 * the whole process. Int and long writes are skipped when the stored value already equals the new
 * one. Writes use apply, so the in-memory value changes at once and the disk write follows
 * asynchronously.
 */
package com.bilibili.studio.videoeditor.capture;

import android.content.Context;
import android.content.SharedPreferences;

public class CapturePreferences  {

    private static volatile CapturePreferences sInstance;
    private SharedPreferences mSp;

    private CapturePreferences(Context context) {
        if (mSp == null) {
            mSp = context.getApplicationContext().getSharedPreferences("capture", Context.MODE_PRIVATE);
        }
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. Only the first
     * caller's context is used, and only through its application context.
     */
    public static CapturePreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CapturePreferences.class) {
                if (sInstance == null) {
                    sInstance = new CapturePreferences(context);
                }
            }
        }
        return sInstance;
    }

    public void putInt(final String k, final int v) {
        boolean exists = false;
        // contains() is checked first, so the MIN_VALUE default never decides the comparison.
        // getInt throws ClassCastException if k holds another type.
        if (mSp.contains(k)) {
            exists = mSp.getInt(k, Integer.MIN_VALUE) == v;
        }
        if (!exists) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.putInt(k, v);
            editor.apply();
        }
    }

    public int getInt(final String k, final int defaultV) {
        if (mSp == null) return defaultV;
        if (mSp.contains(k)) {
            return mSp.getInt(k, defaultV);
        }
        return defaultV;
    }

    public void putLong(final String k, final long v) {
        boolean exists = false;
        if (mSp.contains(k)) {
            exists = mSp.getLong(k, Integer.MIN_VALUE) == v;
        }
        if (!exists) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.putLong(k, v);
            editor.apply();
        }
    }

    public Long getLong(final String k, final long defaultV) {
        if (mSp == null) return defaultV;
        if (mSp.contains(k)) {
            return mSp.getLong(k, defaultV);
        }
        return defaultV;
    }

    public void putString(final String k, final String v) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(k, v);
        editor.apply();
    }

    public String getString(final String k) {
        return mSp.getString(k, null);
    }
}
