/*
 * Forces the vertical thumb screen mode and, when playback completes, picks what comes next. It
 * records the end mask JSON and a preview flag from the end_mask_prepare event. On completion it
 * either feeds extra event 101 or switches to controller 4 for a preview, 3 for a mask, or the
 * controller for the current screen mode. After the activity is destroyed, it no longer switches
 * to controllers 3 and 4.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.support.annotation.NonNull;

import app.player.PlayerContext2;

import com.alibaba.fastjson.JSONObject;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 通用视频根控制器
 */
public class PegasusEndPageRootPlayerAdapter extends DemandRootPlayerAdapter {
    private JSONObject mMaskObject;
    private int mIsPreView;
    private boolean isRelease;

    public PegasusEndPageRootPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "end_mask_prepare");
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("end_mask_prepare".equals(event)) {
            // Values are kept until the next end_mask_prepare; a first argument that is not a
            // JSONObject leaves the previous mask in place.
            if (args[0] instanceof JSONObject) {
                mMaskObject = (JSONObject) args[0];
            }
            if (args[1] != null) {
                mIsPreView = (int) args[1];
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // For example, a preview flag of 0 with no mask feeds 101. A flag of 1 in vertical thumb
        // mode switches to 4 even when a mask exists, because the preview check comes first.
        if (mIsPreView != 1 && mMaskObject == null) {
            feedExtraEvent(101);
        } else {
            if (!isRelease && getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB) {
                if (mIsPreView == 1) {
                    // 预览结束提示
                    switchController(4);
                } else if (mMaskObject != null) {
                    // 结束蒙版
                    switchController(3);
                }
            } else {
                // Reached after destroy, or in any mode other than vertical thumb, as long as
                // there is a preview flag or a mask.
                switchController(getCurrentScreenMode());
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        isRelease = true;
    }

    @Override
    public void initAdapter() {
        // force into vertical_thumb
        updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
    }

}
