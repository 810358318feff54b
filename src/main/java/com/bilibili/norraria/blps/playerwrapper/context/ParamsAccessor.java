/*
 * Wraps a Bundle, either a PlayerParams' extras or a new empty one, with put and get helpers that
 * tolerate null and empty input. Every access synchronizes on the bundle itself, so accessors over
 * the same extras share both their data and their lock. Reads fall back to a caller default
 * whenever a value is missing or of the wrong type.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

import tv.danmaku.android.log.BLog;

public class ParamsAccessor {

    protected final Bundle mBundle;

    /**
     * A null params gets its own empty Bundle, so values set through that accessor reach no
     * PlayerParams.
     */
    @NonNull
    public static ParamsAccessor create(@Nullable PlayerParams params) {
        return params == null ? new ParamsAccessor(new Bundle()) : new ParamsAccessor(params);
    }

    private ParamsAccessor(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * mBundle is null here if extras is unset. Every method then returns early or yields the
     * default.
     */
    private ParamsAccessor(PlayerParams playerParams) {
        mBundle = playerParams.extras;
    }

    public final <T extends Serializable> void setSerializable(String key, T value) {
        if (mBundle == null) {
            return;
        }
        synchronized (mBundle) {
            // Empty keys and null values are ignored rather than stored, so these setters can't
            // clear a key.
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            mBundle.putSerializable(key, value);
        }
    }

    public final <T extends Parcelable> void setParcelable(String key, T value) {
        if (mBundle == null) {
            return;
        }
        synchronized (mBundle) {
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            mBundle.putParcelable(key, value);
        }
    }

    /**
     * Returns defValue when the bundle is absent, the key is empty or missing, or the stored value
     * doesn't fit defValue's runtime class.
     */
    public final <T> T getParam(String key, @Nullable T defValue) {
        if (mBundle == null) {
            BLog.d("ParamsAccessor", "Get default value: "
                    + key + " , " + defValue);
            return defValue;
        }
        synchronized (mBundle) {
            if (TextUtils.isEmpty(key)) {
                BLog.d("ParamsAccessor", "Get default value: "
                        + key + " , " + defValue);
                return defValue;
            }
            Object obj = mBundle.get(key);
            if (obj == null) {
                BLog.d("ParamsAccessor", "Get default value: "
                        + key + " , " + defValue);
                return defValue;
            }
            try {
                T ret = defValue;
                // With a null default there is no class to check against, so the value is cast
                // unchecked, and a mismatch surfaces only where the caller uses it.
                if (defValue == null) {
                    ret = (T) obj;
                    BLog.d("ParamsAccessor", "Get value: "
                            + key + " , " + ret);
                    return ret;
                }

                // Matching uses the default's runtime class, so a stored Integer 5 read with
                // defValue 0L returns 0L, not 5.
                Class<?> cls = defValue.getClass();
                if (cls.isInstance(obj)) {
                    ret = (T) cls.cast(obj);
                    BLog.d("ParamsAccessor", "Get value: "
                            + key + " , " + ret);
                    return ret;
                }
                BLog.d("ParamsAccessor", "Get default value: "
                        + key + " , " + defValue);
                return defValue;
            } catch (ClassCastException e) {
                BLog.d("ParamsAccessor", "Get default value: "
                        + key + " , " + defValue);
                return defValue;
            }
        }
    }
}
