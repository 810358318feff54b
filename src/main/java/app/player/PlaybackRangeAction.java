package app.player;

import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import com.bilibili.app.preferences.PreferenceHelper;

import kotlin.Pair;

/**
 * Returns the value pair of the storage selected in the download settings.
 */
public class PlaybackRangeAction implements Action<Pair<Long, Long>> {
    @Nullable
    @Override
    public Pair<Long, Long> act(RouteRequest2 request) {
        return getPlaybackRange(request);
    }

    /**
     * Returns (available, total) bytes of the chosen storage. It returns (0, 0) when the request or
     * context is missing, no holder exists, or the setting matches no case.
     */
    @Nullable
    public Pair<Long, Long> getPlaybackRange(RouteRequest2 request) {
        if ((request == null) || (request.context == null)) {
            return new Pair<>(0l, 0l);
        }
        int playbackRange = PreferenceHelper.DownloadSettings.getValidDownloadStorage(request.context);
        OfflineExtraHolder[] extraList = DownloadStorage.getStorageInfos(request.context);
        long lowerBoundary = 0L;
        long uppderBoundary = 0L;
        if (extraList.length > 0) {
            // Settings 1 and 3 both use the first holder. Setting 2 uses the second holder only if
            // it exists, so setting 2 with one holder gives (0, 0).
            if (playbackRange == 1
                    || playbackRange == 3) {
                lowerBoundary = extraList[0].availableBytes;
                uppderBoundary = extraList[0].totalBytes;
            } else if (playbackRange == 2
                    && extraList.length > 1) {
                lowerBoundary = extraList[1].availableBytes;
                uppderBoundary = extraList[1].totalBytes;
            }
        }
        return new Pair<>(lowerBoundary, uppderBoundary);
    }

}
