/*
 * Resolves color state list resources using the context's theme on older Android releases as well.
 * From API 23 the framework call is used directly. Below that, a per-Context cache is checked
 * first. On a miss, the XML is inflated through ColorStateListParser with the context's theme and
 * cached, and when inflation gives nothing ContextCompat is the fallback. The cache is a
 * WeakHashMap keyed by Context and guarded by cacheLock, and each entry is tied to the
 * configuration it was created under.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class ColorStateListCompat {
    /**
     * One reusable TypedValue per thread, so isColorResource allocates nothing on repeat calls and
     * threads never share an instance.
     */
    private static final ThreadLocal<TypedValue> TYPED_VALUE_CACHE = new ThreadLocal();
    /**
     * Weak keys let a Context's entries disappear once that Context is otherwise unreachable; each
     * value maps a resource id to its cached list.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCompat.CachedColorStateList>> colorCache = new WeakHashMap(0);
    private static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        ColorStateList colorStateList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorStateList = context.getColorStateList(resId);
        } else {
            colorStateList = getCachedColorStateList(context, resId);
            if (colorStateList == null) {
                // A null here means either a plain color value or a failed parse; both fall
                // through to ContextCompat and are not cached.
                colorStateList = inflateColorStateList(context, resId);
                if (colorStateList != null) {
                    cacheColorStateList(context, resId, colorStateList);
                } else {
                    colorStateList = ContextCompat.getColorStateList(context, resId);
                }
            }
        }

        return colorStateList;
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    @Nullable
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse, so null is returned and the caller falls back.
        if (isColorResource(context, resId)) {
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(resId);

            try {
                ColorStateList csl = ColorStateListParser.createFromXml(r, parser, context.getTheme());
                return csl;
            } catch (Exception e) {
                // Parse errors are logged and turned into null so the framework path handles the
                // resource; the parser is closed in both cases.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            } finally {
                parser.close();
            }
        }
    }

    @Nullable
    private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCompat.CachedColorStateList> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorStateListCompat.CachedColorStateList entry = entries.get(resId);
                if (entry != null) {
                    // An entry made under a different configuration, such as before a rotation or
                    // a night mode switch, is dropped so that a fresh inflation replaces it.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    /**
     * Creates the per-Context array on first use, and stores the current configuration with the
     * value so that getCachedColorStateList can detect stale entries.
     */
    private static void cacheColorStateList(@NonNull Context context, @ColorRes int resId, @NonNull ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCompat.CachedColorStateList> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray();
                colorCache.put(context, entries);
            }

            entries.append(resId, new ColorStateListCompat.CachedColorStateList(value, context.getResources().getConfiguration()));
        }
    }

    private static boolean isColorResource(@NonNull Context context, @ColorRes int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        r.getValue(resId, value, true);
        // TypedValue types 28 to 31 are the framework's color integer range (TYPE_FIRST_COLOR_INT
        // to TYPE_LAST_COLOR_INT), meaning the resource resolved to a literal color rather than a
        // file.
        return value.type >= 28 && value.type <= 31;
    }

    @NonNull
    private static TypedValue getTypedValue() {
        TypedValue tv = TYPED_VALUE_CACHE.get();
        if (tv == null) {
            tv = new TypedValue();
            TYPED_VALUE_CACHE.set(tv);
        }

        return tv;
    }

    /**
     * Pairs a list with the configuration that was current when it was cached.
     */
    private static class CachedColorStateList {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStateList(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
