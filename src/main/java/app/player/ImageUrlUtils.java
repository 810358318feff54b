/*
 * Rewrites an image URL so it requests a thumbnail sized for the target view; GIFs keep the GIF
 * format and other images are converted to WebP.
 */
package app.player;

import android.graphics.Point;
import android.text.TextUtils;

import com.bilibili.lib.image.ThumbnailSizes;

public class ImageUrlUtils {
    public static String resizeImageUrl(String url, int width, int height) {
        // The URL comes back unchanged if it is empty, already ends in .webp (case-insensitive),
        // or if either requested dimension is zero or negative.
        if (TextUtils.isEmpty(url) || url.toLowerCase().endsWith(".webp") || width <= 0 || height <= 0) {
            return url;
        }
        // The requested width and height are replaced by the size ThumbnailSizes returns before
        // the URL is built.
        Point point = ThumbnailSizes.getThumbnailSize(width, height, 0);
        UrlBuilder.UrlParams params;
        if (url.toLowerCase().endsWith(".gif")) {
            params = UrlBuilder.UrlParams.create(url, point.x, point.y, true, ".gif");
        } else {
            params = UrlBuilder.UrlParams.createWebp(url, point.x, point.y, true);
        }
        url = ImageUrlProcessor.getInstance().buildUrl(params);
        return url;
    }
}
