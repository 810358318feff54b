package app.player;

import android.net.Uri;

/**
 * Helpers for the links that comments and messages carry.
 */
public class UriHelper {

    /** The link with the scene it is opened from as its "scene" query parameter. */
    public static String appendScene(String url, String scene) {
        return Uri.parse(url).buildUpon().appendQueryParameter("scene", scene).build().toString();
    }
}
