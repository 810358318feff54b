package app.player;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The dp conversions of {@link DensityUtils2}, and whether the night theme is on.
 */
public final class DisplayUtils extends DensityUtils2 {
    private DisplayUtils() {
    }

    public static boolean isNightTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
