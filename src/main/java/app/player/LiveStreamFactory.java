/*
 * Builds an OutputSession that pushes a live stream to an upload URL. A video size is derived from
 * the screen dimensions and orientation through Resolution, and a quality level is mapped to bits
 * per second. These are combined with fixed settings (25 fps, 48 kHz audio, a time-stamped title)
 * and the app's version code.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.lanbevio.sdk.av.OutputSession;

public class LiveStreamFactory {

    /**
     * @param swapDimens when true, width and height are exchanged
     * @param bitrate    quality level (0, 1 or 2), mapped to a bits-per-second value
     */
    public static OutputSession createBroadcaster(Context context,
                                       String uploadUrl,
                                       boolean swapDimens,
                                       int orientation,
                                       int bitrate) {
        // The same rate is given to the builder as its frame rate.
        final int fps = 25;

        final Resolution res = computeStreamSize(context,
                orientation);
        int width;
        int height;
        // Swapping exchanges the computed dimensions, so 960x540 becomes 540x960.
        if (swapDimens) {
            width = res.height;
            height = res.width;
        } else {
            width = res.width;
            height = res.height;
        }

        // Orientation 2 gets higher rates at each level, and any unknown level is treated as level
        // 0. For example, level 1 in orientation 2 gives 5,000,000 bps, and level 1 in any other
        // orientation gives 1,200,000.
        switch (bitrate) {
            case 0:
                bitrate = 800000;
                if (2 == orientation) {
                    bitrate = 3000000;
                }
                break;
            case 1:
                bitrate = 1200000;
                if (2 == orientation) {
                    bitrate = 5000000;
                }
                break;
            case 2:
                bitrate = 1600000;
                if (2 == orientation) {
                    bitrate = 8000000;
                }
                break;
            default:
                bitrate = 800000;
                if (2 == orientation) {
                    bitrate = 3000000;
                }
                break;
        }
        final int bps = bitrate;
        int versionCode = getVersionCode(context);
        final OutputSession broadcaster = new OutputSession.Builder(uploadUrl, fps, versionCode)
                .setDensity(DensityUtils2.getDensity(context))
                .setTitle(formatStreamTitle())
                .setDescription("A live stream!")
                .setVideoBitrate(bps)
                .setAudioSampleRate(48000)
                .setLandscapeRotation(false)
                .setAdaptiveBitrate(false)
                .setVideoSize(width, height)
                .setContext(context.getApplicationContext())
                .build();
        // The cache directory is set after build.
        broadcaster.setCacheDir(context.getCacheDir());
        return broadcaster;
    }

    /**
     * Screen height is taken as the long side and width as the short side. For example, a
     * 1080x2340 screen in orientation 1 picks step 1920, giving 1920x1080, which is then clamped
     * to the 960 limit as 960x540.
     */
    public static Resolution computeStreamSize(Context context, int orientation) {
        final int longSide = DensityUtils2.getScreenHeight(context);
        final int shortSide = DensityUtils2.getScreenWidth(context);

        Resolution res = Resolution.create(longSide, shortSide, orientation);
        res.clampToMax();
        return res;
    }

    /**
     * The size limit is static, so each new instance overwrites it. clampToMax therefore uses the
     * limit set by the most recently created instance.
     */
    private static class Resolution {
        private int width;
        private int height;
        /**
         * Ascending, so the loop below ends on the largest step not exceeding the long side.
         * Screens under 960 fall back to 640.
         */
        private final static int[] sizeSteps = {640, 960, 1280, 1920};
        private static int maxSide = 960;

        private Resolution(int w, int h, int orientation) {
            width = w;
            height = h;

            // Orientations 0 and 2 allow 1280 and orientation 1 allows 960. Any other value keeps
            // the previous limit.
            if (orientation == 0) {
                maxSide = 1280;
            } else if (1 == orientation) {
                maxSide = 960;
            } else if (2 == orientation) {
                maxSide = 1280;
            }
        }

        private static Resolution create(int longSideLength, int shortSideLength, int orientation) {
            boolean isPortrait = orientation == 0;

            // Use largest length as best approximation
            int maxLength = Math.max(longSideLength, shortSideLength);
            int selectedStep = Resolution.sizeSteps[0];

            // Determine which step to use
            for (int i = 1; i < Resolution.sizeSteps.length; i++) {
                int step = Resolution.sizeSteps[i];

                if (maxLength >= step) {
                    selectedStep = step;
                }
            }

            int shortSideSize;
            // Integer division makes this an exact check. For 2560x1600, 2560/16*10 = 1600
            // matches, so step 1920 gets a short side of 1920/16*10 = 1200 rather than 1080.
            if (!isPortrait && (longSideLength / 16 * 10) == shortSideLength) {
                // A 10:16 size like 1920x1200 or 2560x1600
                shortSideSize = selectedStep / 16 * 10;
            } else {
                // The default 9:16
                shortSideSize = selectedStep / 16 * 9;
            }

            return new Resolution(selectedStep, shortSideSize, orientation);
        }

        /**
         * Only the width is compared. The height is scaled by the same ratio with integer
         * division, so 1280x720 clamped to 960 becomes 960x540.
         */
        private void clampToMax() {
            if (width > maxSide) {
                int newWidth = maxSide;
                int newHeight = (newWidth * height) / width;

                width = newWidth;
                height = newHeight;
            }
        }
    }

    private static String formatStreamTitle() {
        // A US-locale, 12-hour date and time with an AM/PM marker.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        return sdf.format(new Date());
    }

    public static int getVersionCode(Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // The version code falls back to 1 when the app's own package cannot be found.
            return 1;
        }
    }
}
