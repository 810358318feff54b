/*
 * Root player adapter for a feed card. It reads the card's size from player extras and decides
 * once, at activity creation, whether the card is taller than allowed. In that case, on prepare,
 * it resizes the video to the root view's width. It also picks the overlay controller after
 * playback ends or resumes, using the flag set on destroy to skip the end screen after teardown.
 */
package com.bilibili.bplus.player.video.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.PlayerContext2;
import app.player.VideoInfo2;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class CardRootPlayerAdapter extends DemandRootPlayerAdapter {

    private boolean isRelease = false;

    private static final double MAX_RATIO = 1.125;
    private boolean isNeedCrop = false;
    private int mCardWidth = -1;
    private int mCardHeight = -1;

    public CardRootPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        PlayerParams params = getPlayerParams();
        if (params != null) {
            mCardWidth = params.extras.getInt("FOLLOWING_CARD_PLAYER_WIDTH_KEY", -1);
            mCardHeight = params.extras.getInt("FOLLOWING_CARD_PLAYER_HEIGHT_KEY", -1);
        }
        // Multiplying by 1.0 keeps the division in floating point: a card 300 wide and 400 tall
        // gives 1.333, above 1.125, so crop is on. A missing size (-1) leaves it off.
        isNeedCrop = mCardWidth > 0 && mCardHeight > 0 && (mCardHeight * 1.0 / mCardWidth > MAX_RATIO);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        VideoInfo2 videoInfo = mPlayerController.getPlayerInfo();
        if (videoInfo != null) {
            int videoW = videoInfo.videoWidth;
            int videoH = videoInfo.videoHeight;

            // tall card: fit the video to the root view's width
            if (isNeedCrop && videoW != 0) {
                View rootView = getRootView();
                AspectRatio aspectRatio = AspectRatio.RATIO_ADJUST_SCREEN;
                // The height keeps the video's aspect at the root width in integer math: root 1080
                // and a 1280x720 video give 1080*720/1280 = 607. The videoW check above guards
                // this division.
                mPlayerController.setVideoSize(rootView.getWidth(), rootView.getWidth() * videoH / videoW);
                mPlayerController.setAspectRatio(aspectRatio);
                mPlayerController.setSurfaceSizeWithFlag(rootView.getWidth(), rootView.getWidth() * videoH / videoW, true);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        super.onCompletion(iMediaPlayer);
        // In VERTICAL_THUMB mode before destroy, mode 3 is requested, the number
        // PgcControllerSwitcher.getControllerAt answers with a PgcEndController. Otherwise the
        // current mode's controller is restored.
        if (!isRelease && getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB) {
            switchController(3);
        } else {
            switchController(getCurrentScreenMode());
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        isRelease = true;
    }


    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            // args[0] is cast to boolean, so this event must carry a Boolean first argument; only
            // true brings back the current mode's controller.
            if ((boolean) args[0]) {
                switchController(getCurrentScreenMode());
            }
        }
    }
}
