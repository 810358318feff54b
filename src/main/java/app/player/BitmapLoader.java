/*
 * Contract for decoding the image at a Uri into a Bitmap; any exception may signal failure.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
