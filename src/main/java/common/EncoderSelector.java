package common;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Chooses between the device's hardware H.264 encoder and the software one for an export.
 */
public class EncoderSelector {
    /** A hardware encoder takes the size. */
    public static final int OK = 0;
    /** The device lists no hardware H.264 encoder. */
    public static final int NO_HARDWARE_ENCODER = 1;
    /** The hardware encoders don't take this width and height. */
    public static final int SIZE_UNSUPPORTED = 2;

    /**
     * 0 when a hardware H.264 encoder can encode width x height; else why the software encoder
     * is to be used.
     */
    public static int selectEncoder(int width, int height) {
        int result = NO_HARDWARE_ENCODER;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || isSoftware(info.getName())) continue;
            for (String type : info.getSupportedTypes()) {
                if (!"video/avc".equalsIgnoreCase(type)) continue;
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (caps != null && caps.isSizeSupported(width, height)) return OK;
                result = SIZE_UNSUPPORTED;
            }
        }
        return result;
    }

    private static boolean isSoftware(String name) {
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }
}
