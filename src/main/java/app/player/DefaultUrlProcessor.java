/*
 * Rewrites an image URL so its path carries a requested width and height, and returns the input
 * unchanged whenever the URL does not match a known layout. buildUrl parses the URL and copies its
 * path segments. It then picks one of three rewrites from the first or second segment: a size
 * suffix on the file name for "group1" paths, a new leading size segment when "video", "promote"
 * or "u_user" comes first, or a replaced leading segment when one of those names comes second. The
 * URL is rebuilt from the scheme, the authority, the re-encoded segments and the original encoded
 * query.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的链接规则处理
 *
 */
public class DefaultUrlProcessor implements UrlBuilder {
    DefaultUrlProcessor() {
    }

    @Override
    public String buildUrl(@NonNull UrlParams params) {
        if (TextUtils.isEmpty(params.url)) {
            return params.url;
        }
        Uri uri = Uri.parse(params.url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)
                || "".equals(host)
                || host.contains("")) {
            return params.url;
        }
        List<String> origPathSegments = uri.getPathSegments();
        List<String> pathSegments;

        // With zero or one segment there is nothing to rewrite, and the third branch below reads
        // index 1, so such URLs are returned untouched.
        if (origPathSegments.size() <= 1) {
            return params.url;
        }

        // Edits go to this copy, so the parsed Uri's own segment list is left as it is.
        pathSegments = new ArrayList<>(origPathSegments);
        String firstSegment = pathSegments.get(0);

        if (TextUtils.equals(firstSegment, "group1")
                || TextUtils.equals(firstSegment, "")) {
            String fileName = origPathSegments.get(pathSegments.size() - 1);
            int extPos = FileNameUtil.extensionIndex(fileName);
            // No extension, or a dot at index 0, leaves no base name to attach a size to.
            if (extPos <= 0) {
                return params.url;
            }
            int sizeSuffixPos = fileName.indexOf('@');
            // A '@' after the first dot, as in "a.jpg@100w", marks a name that already carries a
            // size of another form, so it is left alone.
            if (sizeSuffixPos > 0 && fileName.indexOf('.') < sizeSuffixPos) {
                return params.url;
            }
            String ext = fileName.substring(extPos).intern();
            String newFileName = appendSizeSuffix(fileName, params.width, params.height, ext);
            // null means the name already ends with exactly this size suffix, so the URL is
            // already in the wanted form.
            if (newFileName == null) {
                return params.url;
            }
            pathSegments.set(pathSegments.size() - 1, newFileName);
        } else if ("video".equals(firstSegment)
                || "promote".equals(firstSegment)
                || "u_user".equals(firstSegment)) {
            // Example: width 100 and height 80 turn /video/x.jpg into /100_80/video/x.jpg.
            pathSegments.add(0, params.width + "_" + params.height);
        } else if ("video".equals(pathSegments.get(1))
                || "promote".equals(pathSegments.get(1))
                || "u_user".equals(pathSegments.get(1))) {
            String size = params.width + "_" + params.height;
            // If the leading segment already equals the size, the rebuilt URL would be identical,
            // so return early.
            if (TextUtils.equals(firstSegment, size)) {
                return params.url;
            }
            // Example: /50_50/video/x.jpg with 100 by 80 becomes /100_80/video/x.jpg.
            pathSegments.set(0, size);
        } else {
            return params.url;
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(uri.getScheme())
                .append("://")
                .append(uri.getAuthority());
        for (String segment : pathSegments) {
            // Each segment is encoded again because getPathSegments returns decoded values.
            urlBuilder.append('/').append(Uri.encode(segment));
        }
        // The query is appended in its encoded form so it is not encoded twice; any fragment is
        // not carried over.
        if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
            urlBuilder.append('?').append(uri.getEncodedQuery());
        }
        return urlBuilder.toString();
    }

    @NonNull
    private static String buildSizeSuffix(int width, int height, String ext) {
        // '_', then width and height joined by a fixed separator, then ext; appendSizeSuffix
        // compares against this exact tail.
        return '_'
                + Integer.toString(width)
                + ""
                + Integer.toString(height)
                + ext;
    }

    /**
     * 添加图片宽高，如果新添加的和原来的一致，则不处理。
     *
     * @param fileName {@link String}
     * @param width    图片宽
     * @param height   图片高
     * @param ext      图片文件扩展名，例如“.jpg”
     * @return 如果已经有指定宽高的尺寸信息，则返回 null
     */
    @VisibleForTesting
    static String appendSizeSuffix(String fileName,
                                   int width,
                                   int height,
                                   String ext) {
        String sizeSuffix = buildSizeSuffix(width, height, ext);
        if (FileNameUtil.endsWith(fileName, sizeSuffix)) {
            return null;
        }
        // A '_' that starts right after the first occurrence of ext marks an older size suffix,
        // which is cut so the new one replaces it rather than stacking. Example with ext ".jpg":
        // in "a.jpg_s.jpg" the '_' is at index 5 and indexOf(".jpg") + 4 is 5, so the name becomes
        // "a.jpg" before the new suffix is added.
        int suffixPos = fileName.lastIndexOf('_');
        if (suffixPos > 0 &&
                fileName.indexOf(ext) + ext.length() == suffixPos) {
            fileName = fileName.substring(0, suffixPos);
        }
        return fileName + sizeSuffix;
    }
}
