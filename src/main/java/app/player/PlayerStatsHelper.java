package app.player;

import android.os.Build;

import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The figures the live player's tracker starts a session with (its "initIjkTracker" call). */
public final class PlayerStatsHelper {
    private static String cpuName;

    private PlayerStatsHelper() {
    }

    /** How many pages the play has (1 for a single video or a room). */
    public static int getPageCount(PageSelector selector) {
        return selector.mParams == null || selector.mParams.videoParams == null
                || selector.mParams.videoParams.getResolveParamsArray() == null ? 1
                : Math.max(1, selector.mParams.videoParams.getResolveParamsArray().length);
    }

    /** 0 low, 1 middle, 2 high: by the number of processor cores. */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores >= 8 ? 2 : cores >= 4 ? 1 : 0;
    }

    /** The type tag of the stream that plays (the expected one before it is resolved). */
    public static String getCodecType(PageSelector selector) {
        PlayIndex index = currentIndex(selector.mParams);
        if (index != null && index.typeTag != null) {
            return index.typeTag;
        }
        return selector.mParams == null ? "" : selector.mParams.videoParams.getResolveParams().mExpectedTypeTag;
    }

    /** The decoder the play asked for: the software one unless the stream names another. */
    public static String getDecoderName(PageSelector selector) {
        PlayIndex index = currentIndex(selector.mParams);
        return index != null && index.from != null ? index.from : "ijk";
    }

    /** The play's length in ms, 0 for a live stream. */
    public static long getDuration(PlayerParams params) {
        MediaResource resource = params == null ? null : params.videoParams.getMediaResource();
        return resource == null ? 0L : resource.getTimeLength();
    }

    /** The processor's name from /proc/cpuinfo ("Hardware"), else Build.HARDWARE. */
    public static synchronized String getCpuName() {
        if (cpuName == null) {
            cpuName = Build.HARDWARE;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Hardware")) {
                        cpuName = line.substring(line.indexOf(':') + 1).trim();
                        break;
                    }
                }
            } catch (IOException e) {
                // no cpuinfo here: Build.HARDWARE stays
            }
        }
        return cpuName;
    }

    private static PlayIndex currentIndex(PlayerParams params) {
        MediaResource resource = params == null ? null : params.videoParams.getMediaResource();
        return resource == null ? null : resource.getPlayIndex();
    }
}
