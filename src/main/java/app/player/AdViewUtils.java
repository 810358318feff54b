package app.player;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * View helpers of the ad cards and pages.
 */
public class AdViewUtils {

    /** A link an ad may open: not empty and of valid URI syntax. */
    public static boolean isValidUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            new URI(url);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
