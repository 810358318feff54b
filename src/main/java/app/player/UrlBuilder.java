/*
 * Builds an image URL from a UrlParams bundle. UrlParams is a mutable holder whose static
 * factories fill in the URL, size, circle flag, file extension and, optionally, quality.
 */
package app.player;

import android.support.annotation.NonNull;

public interface UrlBuilder {

    String buildUrl(@NonNull UrlParams urlParams);

    public static class UrlParams {
        public String url;
        public int width;
        public int height;
        public boolean circle;
        public String extension;
        /**
         * Stays 0 when a factory without quality is used, since int fields default to 0.
         */
        public int quality;

        /**
         * Each field is assigned directly, with no checks on size or extension.
         */
        public static UrlParams create(@NonNull String url, int width, int height, boolean circle, String extension) {
            UrlParams urlParams = new UrlParams();
            urlParams.url = url;
            urlParams.width = width;
            urlParams.height = height;
            urlParams.circle = circle;
            urlParams.extension = extension;
            return urlParams;
        }

        public static UrlParams createWithQuality(@NonNull String url, int width, int height, boolean circle, String extension, int quality) {
            UrlParams urlParams = create(url, width, height, circle, extension);
            urlParams.quality = quality;
            return urlParams;
        }

        /**
         * The webp factories fix the extension to ".webp" and otherwise behave like create and
         * createWithQuality.
         */
        public static UrlParams createWebp(String url, int width, int height, boolean circle) {
            return create(url, width, height, circle, ".webp");
        }

        public static UrlParams createWebpWithQuality(String url, int width, int height, boolean circle, int quality) {
            return createWithQuality(url, width, height, circle, ".webp", quality);
        }
    }
}
