package app.player;

import android.net.Uri;

/**
 * An object that the mod provider's processes pass to each other as a Uri: it reads itself back
 * from one.
 */
public interface UriBinder {

    void bindUri(Uri uri);
}
