package tv.danmaku.bili.ui.theme;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Checks the stored theme for a screen that shows it: a mode with no palette is reported as
 * invalid (the screen then cycles to a valid theme), any other as checked.
 */
public final class ThemeManager2 {

    public interface ThemeListener {
        void onThemeInvalid();

        void onThemeFileFake();

        void onThemeChecked();
    }

    private static ThemeManager2 instance;

    private final Context context;
    @Nullable
    private ThemeListener listener;

    private ThemeManager2(Context context) {
        this.context = context;
    }

    public static synchronized ThemeManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager2(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(@Nullable ThemeListener listener) {
        this.listener = listener;
    }

    public void checkTheme() {
        ThemeListener l = listener;
        if (l == null) {
            return;
        }
        if (ThemeManager.hasTheme(ThemeManager.getCurrentTheme(context))) {
            l.onThemeChecked();
        } else {
            l.onThemeInvalid();
        }
    }
}
