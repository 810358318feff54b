/*
 * Decides whether face tracking should count as active for the current capture effect.
 * shouldEnableTracking takes its flags from the selected sticker, or uses 1 when the effect mode
 * is non-zero. isTracking then tests those flag bits against the AR face context.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.capture.CaptureFxHelper;
import com.meicam.sdk.NvsARFaceContext;
import com.meicam.sdk.NvsCaptureVideoFx;

public class TrackingChecker {
    public static boolean shouldEnableTracking(@Nullable NvsCaptureVideoFx fx,
                                               @Nullable NvsARFaceContext arFaceContext,
                                               @Nullable com.bilibili.studio.videoeditor.capture.sticker.StickerFxAdapter fxadapter) {
        //fx 模式不为 0 时固定为 1，否则取当前贴纸的 trackingFlags
        int trackingFlags = -1;
        // Both the effect and the adapter must be non-null. Otherwise the flags stay -1 and the
        // result is false.
        if (fx != null && fxadapter != null) {
            int fxType = CaptureFxHelper.getFxMode(fx);
            if (fxadapter.getSelectedSticker() != null) {
                trackingFlags = fxadapter.getSelectedSticker().stickerInfo.trackingFlags;
            }

            if (fxType != 0) {
                // This override wins over a selected sticker's flags, because it runs after them.
                trackingFlags = 1;
            }
        }

        return isTracking(trackingFlags, arFaceContext);
    }

    private static boolean isTracking(int trackingFlags, NvsARFaceContext mARContext2) {
        //trackingFlags 为 -1 时不跟踪；0x10、8、1 位都未设置时无需检测到人脸
        boolean shouldFaceTracking = false;
        if (trackingFlags != -1) {
            boolean MALE = (trackingFlags & 0x10) != 0;
            boolean FEMALE = (trackingFlags & 8) != 0;
            // Each face check is false when the context is null, so a set bit then yields false.
            boolean hasFaceMale = mARContext2 != null && mARContext2.isObjectTracking(1);
            boolean NEUTRAL = (trackingFlags & 1) != 0;
            boolean hasFaceFemale = mARContext2 != null && mARContext2.isObjectTracking(0);

            // Any one of the three bits is met by tracking of either object 0 or object 1. For
            // example, flags 8 with object 0 tracked gives true, flags 8 with a null context gives
            // false, and flags 0 or 2 give true with no face check at all.
            if (!FEMALE && !NEUTRAL && !MALE) {
                shouldFaceTracking = true;
            } else if (hasFaceFemale || hasFaceMale) {
                shouldFaceTracking = true;
            }
        }
        return shouldFaceTracking;
    }
}
