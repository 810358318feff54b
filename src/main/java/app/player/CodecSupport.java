/*
 * Answers whether a stream quality id, or a URL ending in one, is supported locally, remotely or
 * by either. Local support means the id is in MediaResolveProvider's ugc VIP list for the context,
 * and remote support means it is in the pgc VIP list. The URL forms first extract the trailing id,
 * and the remote URL check also accepts any URL whose last dot-separated part is "bd". A separate
 * static delegate, installed with setDelegate, answers isEnabled and supplies its own local and
 * remote quality arrays.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.commons.ArrayUtils;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.media.resolver.resolve.MediaResolveProvider;

public class CodecSupport {

    /**
     * Shared by every caller. It stays null until setDelegate runs, and while it is null isEnabled
     * returns false and both getLocalQualities and getRemoteQualities return null.
     */
    private static CodecSupportDelegate delegate;

    public static void setDelegate(CodecSupportDelegate delegate) {
        CodecSupport.delegate = delegate;
    }

    public static boolean isEnabled() {
        return delegate != null && delegate.isEnabled();
    }

    @Deprecated public static boolean isSupportedByUrl(Context context, String qualityUrl) {
        // The remote check runs only when the local one fails, so a ".bd" URL is accepted through
        // isRemoteSupportedByUrl even if its trailing id is in neither list.
        return isLocalSupportedByUrl(context, qualityUrl) || isRemoteSupportedByUrl(context, qualityUrl);
    }

    public static boolean isSupportedByQuality(Context context, int quality) {
        return  isLocalSupportedByQuality(context, quality) || isRemoteSupportedByQuality(context, quality);
    }

    public static int[] getLocalQualities() {
        return delegate != null ? delegate.getLocalQualities() : null;
    }

    @Deprecated public static boolean isLocalSupportedByUrl(Context context, String qualityUrl) {
        int quality = StreamQuality.parseTrailingId(qualityUrl);
        return isLocalSupportedByQuality(context, quality);
    }

    public static boolean isLocalSupportedByQuality(Context context, int quality) {
        return ArrayUtils.contains(getLocalQualitiesFor(context), quality);
    }

    /**
     * Neither this nor getRemoteQualitiesFor reads the delegate, so the isSupported checks give
     * the same answer whether or not setDelegate was called.
     */
    public static int[] getLocalQualitiesFor(Context context) {
        return MediaResolveProvider.getUgcVipQualities(context);
    }

    public static int[] getRemoteQualities() {
        return delegate != null ? delegate.getRemoteQualities() : null;
    }

    @Deprecated public static boolean isRemoteSupportedByUrl(Context context, String qualityUrl) {
        return isBdUrl(qualityUrl) || isRemoteSupportedByQuality(context, StreamQuality.parseTrailingId(qualityUrl));
    }

    public static boolean isRemoteSupportedByQuality(Context context, int quality) {
        return ArrayUtils.contains(getRemoteQualitiesFor(context), quality);
    }

    public static int[] getRemoteQualitiesFor(Context context) {
        return MediaResolveProvider.getPgcVipQualities(context);
    }

    public static boolean isBdUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The dot is escaped because split takes a regex. For example, "clip.bd" ends in "bd" and
        // gives true, while "clip.bd.mp4" ends in "mp4" and gives false.
        String[] splits = url.split("\\.");
        return StringUtils.equals("bd", splits[splits.length - 1]);
    }

    public interface CodecSupportDelegate {
        boolean isEnabled();
        int[] getLocalQualities();
        int[] getRemoteQualities();
    }
}
