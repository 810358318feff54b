/*
 * Contract for reading a Bitmap frame at a time in microseconds within a given Rect, and for
 * reading a video's size from a Uri; getVideoSize may throw.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface FrameProvider {

    Bitmap getFrame(Rect rect, int timeUs);

    void close();

    boolean isAvailable();

    Point getVideoSize(Context context, Uri uri) throws Exception;
}
