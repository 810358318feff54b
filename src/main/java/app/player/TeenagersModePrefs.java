package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bilibili.base.BiliContext;
import com.bilibili.teenagersmode.ui.PasswordFragment;
import com.bilibili.teenagersmode.ui.TeenagersModeActivity;

/**
 * Teenagers mode's stored state: whether the mode is on, its 4-digit password (and the one being
 * confirmed), whether the curfew and the daily time limit were lifted with the password, and the
 * mode's rules and texts ({@link Config}).
 */
public final class TeenagersModePrefs {
    private static final String FILE = "teenagers_mode";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TEMP_PASSWORD = "temp_password";
    private static final String KEY_CURFEW_VERIFIED = "curfew_verified";
    private static final String KEY_ANTI_ADDICTION_VERIFIED = "anti_addiction_verified";

    private TeenagersModePrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PASSWORD, "");
    }

    public static void savePassword(Context context, String password) {
        prefs(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    public static String getTempPassword(Context context) {
        return prefs(context).getString(KEY_TEMP_PASSWORD, "");
    }

    public static void saveTempPassword(Context context, String password) {
        prefs(context).edit().putString(KEY_TEMP_PASSWORD, password).apply();
    }

    public static boolean isCurfewVerified(Context context) {
        return prefs(context).getBoolean(KEY_CURFEW_VERIFIED, false);
    }

    public static void setCurfewVerified(Context context, boolean verified) {
        prefs(context).edit().putBoolean(KEY_CURFEW_VERIFIED, verified).apply();
    }

    public static boolean isAntiAddictionVerified(Context context) {
        return prefs(context).getBoolean(KEY_ANTI_ADDICTION_VERIFIED, false);
    }

    public static void setAntiAddictionVerified(Context context, boolean verified) {
        prefs(context).edit().putBoolean(KEY_ANTI_ADDICTION_VERIFIED, verified).apply();
    }

    /**
     * The mode's rules and texts as the server's config gives them: a module's state under the
     * mode (1 open, 0 closed) by its name, and the texts of the mode's pages by key.
     */
    public static final class Config {
        private static final String FILE = "teenagers_mode_config";

        private Config() {
        }

        private static SharedPreferences prefs() {
            return BiliContext.application().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }

        public static boolean contains(String key) {
            return prefs().contains(key);
        }

        public static int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(prefs().getString(key, String.valueOf(defaultValue)));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public static String getString(String key, String defaultValue) {
            return prefs().getString(key, defaultValue);
        }
    }

    /** The mode's pages that the router names beside TeenagersModeActivity's own. */
    public static final class TeenagersModeRoutes {
        private TeenagersModeRoutes() {
        }

        /** action://main/teenagersmode/close: the password step that turns the mode off. */
        public static class TeenagersModeCloseActivity extends TeenagersModeActivity {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (savedInstanceState == null) {
                    Bundle args = new Bundle();
                    // PasswordFragment's step that asks the password to close the mode
                    args.putInt("state", 5);
                    switchFragment(PasswordFragment.class.getName(), args, false);
                }
            }
        }

        /**
         * bilibili://main/teenagersmode/intercept-page: a page the mode closes shows the mode's
         * state page (the mode is on, with its turn-off button) instead.
         */
        public static class TeenagersInterceptActivity extends TeenagersModeActivity {
        }
    }
}
