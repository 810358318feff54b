/*
 * Declares a static hook that takes an action callback and a triple-like result.
 */
package app.player;

import tv.danmaku.bili.ui.video.api.VideoTripleLike;

public abstract class TripleLikeCallbacks {
    public static void onTripleLikeResult(VideoActionHelper.ActionCallback actionCallback,
                                          VideoTripleLike result) {
    }
}
