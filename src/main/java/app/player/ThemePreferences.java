/*
 * Keeps one lazily created wrapper around the shared preferences from AppPreferences and answers
 * theme checks by reading the integer stored under "theme_entries_current_key".
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.bilibili.base.AppPreferences;

public class ThemePreferences {

    private static ThemePreferences instance;

    private SharedPreferences preferences;

    public static ThemePreferences getInstance(@NonNull Context context) {
        // The unlocked null check skips synchronization once the instance exists, and initInstance
        // repeats the check under the class lock so that concurrent first calls build only one
        // wrapper.
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    private synchronized static void initInstance(Context context) {
        if (instance == null) {
            instance = new ThemePreferences(AppPreferences.getInstance(context).getSharedPreferences());
        }
    }

    public static boolean isLightTheme(Context context){
        ThemePreferences pf = ThemePreferences.getInstance(context);

        // A missing key reads as 2, which is not 1, so an unset preference gives false.
        int theme = pf.getPreferences().getInt("theme_entries_current_key", 2);
        return theme == 1;
    }

    /** The night check under the name that the base screens call. */
    public static boolean isNightTheme(Context context) {
        return isLightTheme(context);
    }

    private ThemePreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

}
