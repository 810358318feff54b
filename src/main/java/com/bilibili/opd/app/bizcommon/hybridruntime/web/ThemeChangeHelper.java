/*
 * A process-wide singleton that relays theme changes stored in ThemeHelper's shared preferences to
 * registered ThemeChangeListener objects. A single PrefChangeListener is registered with those
 * preferences when a listener is added and none is active, and it is unregistered once removals
 * empty the list, so preferences are watched only while someone listens. On a preference change
 * each listener receives the current theme name, but only when the changed key is
 * theme_entries_current_key. The application context is kept so callbacks can read the current
 * theme without holding the caller's context.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.NotchUtils;
import app.player.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeChangeHelper {
    @Nullable
    private static volatile ThemeChangeHelper instance = null;
    private SharedPreferences prefs;
    @Nullable
    private ThemeChangeHelper.PrefChangeListener themeListener;
    @Nullable
    private List<ThemeChangeHelper.ThemeChangeListener> listeners;
    private Context appContext;

    /**
     * Double-checked locking on the volatile field, using the SharedPreferences class object as
     * the lock. Only the first caller's context is used to build the instance; contexts passed on
     * later calls are ignored.
     */
    public static ThemeChangeHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferences.class) {
                if (instance == null) {
                    instance = new ThemeChangeHelper(context);
                }

            }
        }

        return instance;
    }

    /**
     * Stores the application context rather than the passed one, so the singleton does not keep an
     * activity reachable.
     */
    private ThemeChangeHelper(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = ThemeHelper.getPreferences(context);
        this.listeners = new ArrayList<>();
    }

    /**
     * Registration is lazy: the preference listener is created and registered only when none is
     * active. The same listener added twice is stored twice in the list and is then notified twice
     * per change.
     */
    public void addThemeListener(@NonNull ThemeChangeHelper.ThemeChangeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        } else {
            if (this.themeListener == null) {
                this.themeListener = new ThemeChangeHelper.PrefChangeListener();
                this.prefs.registerOnSharedPreferenceChangeListener(this.themeListener);
            }

            if (this.listeners != null) {
                this.listeners.add(listener);
            }

        }
    }

    /**
     * Removes one occurrence of the listener; once the list is empty the preference listener is
     * unregistered and cleared, so a later add registers a fresh one.
     */
    public void removeThemeListener(@NonNull ThemeChangeHelper.ThemeChangeListener listener) {
        if (this.listeners == null) {
            Log.e("KFCThemeChangeHelper", "mPrefChangeListenerList == null");
        } else {
            this.listeners.remove(listener);
            if (this.listeners.size() == 0 && this.themeListener != null) {
                this.prefs.unregisterOnSharedPreferenceChangeListener(this.themeListener);
                this.themeListener = null;
            }

        }
    }

    interface ThemeChangeListener {
        void onThemeChanged(String themeName);
    }

    /**
     * Non-static inner class so it can reach the outer helper's listeners and appContext.
     */
    private class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private PrefChangeListener() {
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (ThemeChangeHelper.this.listeners != null) {
                Iterator iterator = ThemeChangeHelper.this.listeners.iterator();

                while (iterator.hasNext()) {
                    ThemeChangeHelper.ThemeChangeListener listener = (ThemeChangeHelper.ThemeChangeListener) iterator.next();
                    // The key test sits inside the loop, so a change to any other key walks the
                    // list without notifying anyone; for a theme change the theme name is
                    // recomputed once per listener.
                    if ("theme_entries_current_key".equals(key)) {
                        listener.onThemeChanged(NotchUtils.getThemeName(ThemeHelper.getCurrentTheme(ThemeChangeHelper.this.appContext)));
                    }
                }

            }
        }
    }
}
