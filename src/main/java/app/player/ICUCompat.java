/*
 * Works out a locale's script code by filling in its likely subtags through reflection. Method
 * handles are looked up once in the static block: on Lollipop and later the Locale-typed
 * addLikelySubtags, and before that the String-typed getScript and addLikelySubtags. getScript2
 * picks the matching path at each call, and on older releases a lookup failure leaves the handles
 * null so that the helpers fall back.
 */
package app.player;

import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Resolves a locale's script through libcore's ICU class via reflection.
 */
public final class ICUCompat {
    private static Method getScriptMethod;
    private static Method addLikelySubtagsMethod;

    static {
        // On Lollipop and later a missing method throws from class initialisation, so any use of
        // this class then fails instead of falling back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> sdkCls = Class.forName("libcore.icu.ICU");
                addLikelySubtagsMethod = sdkCls.getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            try {
                Class<?> sdkCls = Class.forName("libcore.icu.ICU");
                if (sdkCls != null) {
                    getScriptMethod = sdkCls.getMethod("getScript", String.class);
                    addLikelySubtagsMethod = sdkCls.getMethod("addLikelySubtags",
                            String.class);
                }
            } catch (Exception e) {
                // Both handles are cleared together, so the helpers below skip reflection and
                // return their fallbacks.
                getScriptMethod = null;
                addLikelySubtagsMethod = null;
                Log.w("ICUCompat", e);
            }
        }
    }

    @Nullable
    public static String getScript2(Locale locale) {
        String script;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The expanded Locale supplies the script; if reflection fails, the method falls
                // back to the script stored on the locale as given.
                Locale code = (Locale) addLikelySubtagsMethod.invoke(null, locale);
                script = code.getScript();
            } catch (InvocationTargetException e) {
                Log.w("ICUCompat", e);
                script = locale.getScript();
            } catch (IllegalAccessException e) {
                Log.w("ICUCompat", e);
                script = locale.getScript();
            }
        } else {
            String localeKey = addLikelySubtags(locale);
            // A null tag gives a null script; with no getScript handle the result is also null.
            script = localeKey != null ? getScriptFromTag(localeKey) : null;
        }
        return script;
    }

    private static String getScriptFromTag(String localeKey) {
        try {
            if (getScriptMethod != null) {
                return (String) getScriptMethod.invoke(null, new Object[]{localeKey});
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompat", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompat", e);
        }
        return null;
    }

    /**
     * Works on the locale's toString form; without a handle, or when invoking it fails, that
     * string comes back unchanged.
     */
    private static String addLikelySubtags(Locale locale) {
        String localeKey = locale.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                return (String) addLikelySubtagsMethod.invoke(null, new Object[]{localeKey});
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompat", e);
        } catch (InvocationTargetException e) {
            Log.w("ICUCompat", e);
        }
        return localeKey;
    }
}
