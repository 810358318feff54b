/*
 * Wraps a Bundle for typed puts and gets. With params it uses their extras bundle directly, so
 * writes land in those params; without params it uses a fresh empty Bundle. Every access locks on
 * the bundle so concurrent puts and gets on the same extras do not interleave, and every access is
 * skipped when that bundle is null.
 */
package tv.danmaku.biliplayer.basic.context;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

public class ParamsBundle {
    @NonNull
    public static ParamsBundle fromParams(@Nullable PlayerParams params) {
        return params == null ? new ParamsBundle(new Bundle()) : new ParamsBundle(params);
    }

    protected final Bundle bundle;

    private ParamsBundle(Bundle aBundle) {
        this.bundle = aBundle;
    }

    private ParamsBundle(PlayerParams params) {
        this.bundle = params.extras;
    }

    public final <T extends Serializable> void putSerializable(String key, T value) {
        if (this.bundle != null) {
            synchronized (this.bundle) {
                // Empty keys and null values are dropped silently, so a put can never clear an
                // entry.
                if (!TextUtils.isEmpty(key) && value != null) {
                    this.bundle.putSerializable(key, value);
                }
            }
        }
    }

    public final <T extends Parcelable> void putParcelable(String key, T value) {
        if (this.bundle != null) {
            synchronized (this.bundle) {
                if (!TextUtils.isEmpty(key) && value != null) {
                    this.bundle.putParcelable(key, value);
                }
            }
        }
    }

    // Returns the stored value when it fits the default's type, otherwise the default.
    @SuppressWarnings("unchecked")
    public final <T> T getValue(String key, T defValue) {
        if (this.bundle != null) {
            synchronized (this.bundle) {
                if (!TextUtils.isEmpty(key)) {
                    Object out = this.bundle.get(key);
                    if (out != null) {
                        // Without a default there is no type to check, so any stored object is
                        // returned as T.
                        if (defValue == null) {
                            defValue = (T) out;
                        } else {
                            Class<?> aType = defValue.getClass();
                            // Stored Integer 5 with default 0L gives 0L, since an Integer is not a
                            // Long; with default 0 it gives 5.
                            if (aType.isInstance(out)) {
                                defValue = (T) aType.cast(out);
                            }
                        }
                    }
                }
            }
        }
        return (T) defValue;
    }
}
