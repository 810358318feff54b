package tv.danmaku.biliplayer.features.helper;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * Rules on what a completion of the player leads to.
 */
public final class PlayerCompletionHelper {

    private PlayerCompletionHelper() {
    }

    /** An ad that ends is not the video's end: no end page follows it. */
    public static boolean shouldSkipEndPage(PlayerAdapter adapter) {
        return PlayerHelperKt.isAdPlaying(adapter);
    }
}
