/*
 * Singleton that adds resize parameters to image URLs, handling one path layout itself and passing
 * the rest to DefaultUrlProcessor. buildUrl first strips an existing underscore size suffix, then
 * checks the host and the first path segment. When that segment matches a fixed value,
 * buildResizedUrl appends an '@' suffix with width, height, crop flag, quality and extension;
 * otherwise the parent's segment rewrites apply.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

/**
 * 处理图片 URL
 *
 */
public class ImageUrlProcessor extends DefaultUrlProcessor {
    private static ImageUrlProcessor instance = new ImageUrlProcessor();

    private ImageUrlProcessor() {
        super();
    }

    public static ImageUrlProcessor getInstance() {
        return instance;
    }

    @Override
    public String buildUrl(@NonNull UrlBuilder.UrlParams params) {
        // Unlike the parent, an empty or null URL yields "" instead of the input.
        if (TextUtils.isEmpty(params.url)) return "";

        int extPos = FileNameUtil.extensionIndex(params.url);
        if (extPos <= 0) return params.url;
        // A GIF is only rewritten when both dimensions are positive.
        if (params.url.endsWith(".gif") && (params.width <= 0 || params.height <= 0)) return params.url;

        Uri uri = Uri.parse(stripSizeSuffix(params.url));
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !host.endsWith("")) return params.url;
        List<String> origPathSegments = uri.getPathSegments();
        if (origPathSegments.isEmpty()) return params.url;
        if ("".equals(origPathSegments.get(0))) {
            return buildResizedUrl(uri, params.width, params.height, params.circle, params.extension, params.quality);
        }
        // The parent receives the original, unstripped URL.
        return super.buildUrl(params);
    }

    @NonNull
    private String buildResizedUrl(Uri uri, int width, int height, boolean circle,
                                   @Nullable String extension, int quality) {
        // Turns "%40" back into '@' so an encoded existing suffix can be found.
        String encodedPath = uri.getEncodedPath().replaceAll("%40", "@");
        int sizeSuffixPos = encodedPath.indexOf('@');
        int extPos = encodedPath.indexOf('.');
        // Keeps the path up to an existing '@' only when that '@' lies after the first dot, so
        // "/a/b.jpg@100w" becomes "/a/b.jpg" and the new suffix replaces the old one.
        String basePath = (sizeSuffixPos > extPos && sizeSuffixPos < encodedPath.length()
                ? encodedPath.substring(0, sizeSuffixPos) : encodedPath);
        StringBuilder sizeSuffix = (new StringBuilder(basePath))
                .append('@');
        // The size part needs both dimensions positive; quality and extension are added
        // independently, so a call with only quality 75 gives a suffix starting "@_75".
        if (width > 0 && height > 0) {
            sizeSuffix
                    .append(width).append("")
                    .append('_').append(height).append("")
                    .append(circle ? "" : "");
        }
        if (quality > 0) {
            sizeSuffix.append('_').append(quality).append("");
        }
        if (!TextUtils.isEmpty(extension)) {
            sizeSuffix.append(extension);
        }
        // The path is set as already encoded, so it is not escaped again; the query and fragment
        // of uri are kept.
        return uri.buildUpon().encodedPath(sizeSuffix.toString()).build().toString();
    }

    /**
     * 去除图片URL上的裁剪参数
     *
     * @param url {@link String}
     * @return {@link String}
     */
    private String stripSizeSuffix(@NonNull String url) {
        int sizeSuffixPos = url.lastIndexOf('_');
        int extPos = url.lastIndexOf('x');
        if (sizeSuffixPos == -1 || extPos <= sizeSuffixPos) return url;
        String sizeSuffix = url.substring(0, sizeSuffixPos);
        String ext = url.substring(url.lastIndexOf('.'));
        if (!sizeSuffix.endsWith(ext)) return url;
        return sizeSuffix;
    }
}
