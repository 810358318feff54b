/*
 * Loads small images from URLs on a worker thread and converts drawables to bitmaps. loadAvatar
 * and loadTvImage differ only in which placeholder drawable they pass to loadBitmap. When the
 * download fails or is too large, loadBitmap falls back to that placeholder. The placeholder goes
 * through drawableToBitmap, which reuses a BitmapDrawable's own bitmap or renders other drawables
 * onto a new ARGB_8888 bitmap.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bilibili.commons.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapUtils5 {

    @WorkerThread
    public static Bitmap loadAvatar(Context context, String url) {
        return loadBitmap(context, url, ResourceIds13.DrawableIds.bili_default_avatar);
    }

    @WorkerThread
    public static Bitmap loadTvImage(Context context, String url) {
        return loadBitmap(context, url, ResourceIds13.DrawableIds.bili_default_image_tv);
    }

    @WorkerThread
    public static Bitmap loadBitmap(Context context, String url, @DrawableRes int defaultRes) {
        // A null or empty URL returns null without loading the placeholder, so callers see null
        // here and never for a failed download.
        if (!TextUtils.isEmpty(url)) {
            InputStream stream = null;
            try {
                // The size check uses stream.available(), the bytes readable without blocking,
                // against 51200 (50 KiB). A stream reporting 60000 skips decoding and falls
                // through to the placeholder.
                stream = new URL(url).openStream();
                // Large streams and failures fall back to the default drawable
                if (stream.available() < 51200) {
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and that
                    // null is returned as is rather than replaced by the placeholder.
                    return BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                ErrorLogger2.report(e);
            } finally {
                // Runs on every path, including the early return after decoding, so the stream is
                // always closed once opened.
                IoUtils.closeQuietly(stream);
            }
            // Reached after an IOException or when the stream was over the size limit.
            return drawableToBitmap(ContextCompat.getDrawable(context, defaultRes));
        } else {
            return null;
        }
    }

    /**
     * A BitmapDrawable with a bitmap hands back that same bitmap object, shared with the drawable.
     * Other drawables are drawn into a new bitmap at their intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        final Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
            bitmap = null;
        } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawable is scaled to fill the bitmap; a color
        // drawable with no intrinsic size fills its single pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
