package app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Dims an icon for the night theme (a dark grey multiplied over it) and takes the dimming off for
 * the day theme.
 */
public final class NightModeHelper {
    private static final NightModeHelper INSTANCE = new NightModeHelper();

    private NightModeHelper() {
    }

    public static NightModeHelper getInstance() {
        return INSTANCE;
    }

    public void applyNight(ImageView view) {
        view.setColorFilter(Color.rgb(0x99, 0x99, 0x99), PorterDuff.Mode.MULTIPLY);
    }

    public void applyDay(ImageView view) {
        view.clearColorFilter();
    }
}
