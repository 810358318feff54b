/*
 * Runs the two steps of the Android screen-capture consent flow. requestScreenCapture starts the
 * system prompt. The caller's onActivityResult then passes the result code and data to
 * getMediaProjection to get the capture session.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.annotation.NonNull;

public class MediaProjectionUtils {

    public static void requestScreenCapture(@NonNull Activity activity) {
        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) activity.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        // Request code 1 is fixed, so the activity's onActivityResult must check for 1 to
        // recognize this result.
        activity.startActivityForResult(captureIntent, 1);
    }

    public static MediaProjection getMediaProjection(@NonNull Context context, int resultCode, Intent data) {
        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) context.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Gives null when the user declined, so callers must check the result before using it.
        return mMediaProjectionManager.getMediaProjection(resultCode, data);
    }
}
