/*
 * Feeds PegasusEndController its data. It parses the end_mask_prepare JSON into a PegasusEndMask
 * and gives the controller a callback each time it becomes the media controller. The callback
 * returns the parsed mask on demand and, on replay, feeds extra events 101 and then 102. The same
 * mask object is returned on every call, so follow state written into it by the controller
 * survives later rebinds.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.EventHub;
import app.player.JsonUtils3;
import app.player.OverlayController;
import app.player.PlayerContext2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.norraria.listplayer.video.model.PegasusEndMask;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public class PegasusVideoEndPageControllerPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * Null until the first end_mask_prepare that carries a JSONObject; until then the controller's
     * onTick returns without binding.
     */
    @Nullable
    private PegasusEndMask mMaskObject;
    /**
     * One instance is reused across controller changes, so every attached PegasusEndController
     * reads from the same mask field.
     */
    private PegasusEndController.EndControllerCallback mBasicActionCallback = new PegasusEndController.EndControllerCallback() {
        @Override
        public PegasusEndMask getEndMask() {
            return mMaskObject;
        }

        @Override
        public void onReplay() {
            feedExtraEvent(101);
            feedExtraEvent(102);
        }
    };

    public PegasusVideoEndPageControllerPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "end_mask_prepare");
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("end_mask_prepare".equals(event)) {
            // Missing or mistyped arguments leave the previous mask unchanged instead of clearing
            // it.
            if (args != null && args.length > 0 && args[0] instanceof JSONObject) {
                mMaskObject = JsonUtils3.toJavaBean((JSONObject) args[0], PegasusEndMask.class);
            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        if (getMediaController() instanceof PegasusEndController) {
            ((PegasusEndController) newController).setActionCallback(mBasicActionCallback);
            // Ticks are reset right after the callback is set, so the tick cycle restarts with
            // data available to onTick.
            getMediaController().resetTicks();
        }
        super.onMediaControllerChanged(oldController, newController);
    }

}
