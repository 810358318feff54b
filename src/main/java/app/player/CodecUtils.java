package app.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

/** The device's decoders, as MediaCodecList lists them. */
public class CodecUtils {
    /** The first decoder of the MIME type, or null when the device has none. */
    public static String getCodecName(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info.getName();
                    }
                }
            }
        }
        return null;
    }

    public static boolean isCodecAvailable(String codecName) {
        return !TextUtils.isEmpty(codecName);
    }
}
