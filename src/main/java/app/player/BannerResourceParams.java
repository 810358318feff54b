package app.player;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/** The query of a banner request: the screen's size in pixels, for the banner images to fit it. */
public final class BannerResourceParams {
    private BannerResourceParams() {
    }

    public static Map<String, String> current() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Map<String, String> params = new HashMap<>();
        params.put("width", String.valueOf(metrics.widthPixels));
        params.put("height", String.valueOf(metrics.heightPixels));
        return params;
    }
}
