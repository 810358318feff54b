/*
 * Decides which of music playback, a floating live view and in-feed autoplay may run. Starting a
 * music card first stops the floating live view and autoplay, and releaseAll stops all three.
 * isMusicPlayable decides whether music may start on its own.
 */
package app.player;

import android.content.Context;
import android.os.Build;

import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;

public class MusicPlaybackHelper {


    /**
     * Returns false below Lollipop or while music already plays; otherwise the autoplay setting
     * must be on and no floating live view may be shown.
     */
    public static boolean isMusicPlayable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (FollowingRouteHelper.isMusicPlaying(context)) {
            return false;
        }

        return MusicConfigManager.getInstance(context).shouldAutoPlay(context) && !FollowingRouteHelper.isFloatLiveShown();

    }

    public static void releaseAll(Context context) {
        if (FollowingRouteHelper.isMusicPlaying(context)) {
            FollowingRouteHelper.stopMusic(context);
        }
        if (FollowingRouteHelper.isFloatLiveShown()) {
            FollowingRouteHelper.stopFloatLive();
        }
        AutoPlayFragmentHolder.getInstance().stop();
    }

    public static void playMusicCard(Context context, MusicCard card) {
        if (FollowingRouteHelper.isFloatLiveShown()) {
            FollowingRouteHelper.stopFloatLive();
        }
        AutoPlayFragmentHolder.getInstance().stop();
        FollowingRouteHelper.playMusicOutside(context, card);
    }

    /**
     * Unlike releaseAll, this leaves the floating live view and autoplay running.
     */
    public static void releaseForContext(Context context) {
        if (FollowingRouteHelper.isMusicPlaying(context)) {
            FollowingRouteHelper.stopMusic(context);
        }
    }
}
