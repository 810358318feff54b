/*
 * Process-wide singleton preference store named gift_statement_prefs that saves one int, the last
 * display position.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.PreferenceStore;

public final class GiftStatementPrefs extends PreferenceStore {

    private final static String TAG = GiftStatementPrefs.class.getSimpleName();
    private static volatile GiftStatementPrefs instance;

    private GiftStatementPrefs(Context context) {
        super(context, "gift_statement_prefs");
    }

    /**
     * Returns the singleton GiftStatementPrefs
     * @param context
     * @return GiftStatementPrefs
     */
    public static GiftStatementPrefs getInstance(Context context) {
        // Double-checked locking on the volatile field creates at most one instance; only the
        // first caller's context is used, and later contexts are ignored.
        if (instance == null) {
            synchronized (GiftStatementPrefs.class) {
                if (instance == null) {
                    instance = new GiftStatementPrefs(context);
                }
            }
        }

        return instance;
    }

    public void setPosition(int displayPosition) {
        getPreferences().edit().putInt("KEY_POS", displayPosition).apply();
    }

    public int getPosition() {
        // Returns 0 when no position has been saved.
        return getPreferences().getInt("KEY_POS", 0);
    }

}
