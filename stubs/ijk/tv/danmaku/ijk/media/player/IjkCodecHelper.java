/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): whether a device decoder can decode 4K, which the engine asks the platform's codec list.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class IjkCodecHelper {
    /** Whether the named decoder takes 3840x2160 frames of some type that it decodes. */
    public static boolean isUhdSupport(String codecName) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.getName().equals(codecName)) {
                for (String type : info.getSupportedTypes()) {
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video != null && video.isSizeSupported(3840, 2160)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
