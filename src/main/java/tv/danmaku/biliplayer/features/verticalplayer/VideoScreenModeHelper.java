/*
 * Turns video dimensions into an orientation code: 1 when the SAR-corrected height/width ratio
 * exceeds 1, 2 otherwise, and 0 when nothing is known. The ratio is computed once and cached on
 * the VideoInfo2, with NaN meaning not yet computed. resolveOrientation falls back to size values
 * in the player params, and getOrientationFromResolution wraps a raw size array in a fresh
 * VideoInfo2.
 */
package tv.danmaku.biliplayer.features.verticalplayer;

import android.support.annotation.Nullable;

import app.player.VideoInfo2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class VideoScreenModeHelper {

    /**
     * The computed ratio is written back into videoInfo, so later calls return it directly. A
     * non-positive size returns NaN without caching. SAR is applied only when both parts exceed 1.
     * Example: 1920x1080 with SAR 4:3 gives 1080/1920 = 0.5625, then × 3/4 = 0.421875.
     */
    public static float getAspectRatio(@Nullable VideoInfo2 videoInfo) {
        if (videoInfo != null) {
            if (Float.isNaN(videoInfo.aspectRatio)) {
                int width = videoInfo.videoWidth;
                int height = videoInfo.videoHeight;
                if (width <= 0 || height <= 0) {
                    return Float.NaN;
                }
                int sarNum = videoInfo.sarNum;
                int sarDen = videoInfo.sarDen;

                videoInfo.aspectRatio = height / (float) width;
                if (sarNum > 1 && sarDen > 1) {
                    videoInfo.aspectRatio = videoInfo.aspectRatio * sarDen / sarNum;
                }
            }
            return videoInfo.aspectRatio;
        }
        return Float.NaN;
    }

    public static int resolveOrientation(@Nullable PlayerParams params, @Nullable VideoInfo2 videoInfo) {
        int orientation = 0;
        if (videoInfo != null) {
            float aspectRatio = getAspectRatio(videoInfo);
            if (!Float.isNaN(aspectRatio)) {
                // A ratio of exactly 1 (square) counts as 2.
                orientation = aspectRatio > 1 ? 1 : 2;
            }
        }

        // Missing keys default to -1 and leave the result 0. A rotate of 0 uses height/width, and
        // any other non-negative rotate swaps them. Example: 1920x1080 with rotate 90 gives
        // 1920/1080 ≈ 1.78, so 1.
        if (orientation == 0 && params != null) {
            ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
            int width = (int) paramsBundle.getValue("bundle_key_player_params_ext_video_width", -1);
            int height = (int) paramsBundle.getValue("bundle_key_player_params_ext_video_height", -1);
            int rotate = (int) paramsBundle.getValue("bundle_key_player_params_ext_video_rotate", -1);
            if (width > 0 && height > 0 && rotate >= 0) {
                float aspectRatio = rotate == 0 ? height / (float) width : width / (float) height;
                return Float.isNaN(aspectRatio) || aspectRatio <= 1 ? 2 : 1;
            }
        }

        return orientation;
    }

    public static int getOrientationType(@Nullable VideoInfo2 videoInfo) {
        int orientation = 0;
        if (videoInfo != null) {
            float aspectRatio = getAspectRatio(videoInfo);
            // Unlike resolveOrientation, a non-null info with an unknown ratio yields 2; only a
            // null info yields 0.
            orientation = !Float.isNaN(aspectRatio) && aspectRatio > 1 ? 1 : 2;
        }
        return orientation;
    }

    /**
     * get orientation from video resolution info
     */
    public static int getOrientationFromResolution(int[] streamRes) {
        // A length of 2 is size only and a length of 4 is size plus SAR; any other length is
        // logged and returns 0, as does a null array. A valid array never yields 0. Example: {0,
        // 0} has no usable ratio and gives 2.
        int screenMode = 0;
        if (streamRes != null) {
            VideoInfo2 streamInfo = new VideoInfo2();
            if (streamRes.length == 2) {
                streamInfo.setVideoSize(streamRes[0], streamRes[1]);
            } else if (streamRes.length == 4) {
                streamInfo.setVideoSizeAndSar(streamRes[0], streamRes[1], streamRes[2], streamRes[3]);
            } else {
                BLog.w("VideoScreenModeHelper", "illegal resolution: " + streamRes.length);
                return screenMode;
            }
            screenMode = VideoScreenModeHelper.getOrientationType(streamInfo);
        }
        return screenMode;
    }
}
