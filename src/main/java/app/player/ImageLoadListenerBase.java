/*
 * Base image-loading listener that turns load failures into error reports tagged with the
 * subclass's sentinel; the start and completion callbacks do nothing.
 */
package app.player;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.lib.image.ImageLoadingListener;

public abstract class ImageLoadListenerBase implements SentinelProvider, ImageLoadingListener {

    @Override
    public void onLoadStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadFailed(String imageUri, View view, String failReason) {
        // Failures lacking a URI or a reason are dropped; reported ones carry code -1 because this
        // callback supplies no numeric reason.
        if (!TextUtils.isEmpty(imageUri) && !TextUtils.isEmpty(failReason)) {
            reportError(imageUri, -1, failReason);
        }
    }

    @Override
    public void onLoadCompleted(String imageUri, View view, Bitmap loadedImage) {
    }

    public void reportError(@NonNull String imageUri, @NonNull Integer reasonCode, @NonNull String reason) {
        ImageLoadReporter.reportImageLoadError(getSentinel(), imageUri, reasonCode, reason);
    }
}
