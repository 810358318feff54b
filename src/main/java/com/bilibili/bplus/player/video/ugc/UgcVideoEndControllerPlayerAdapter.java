/*
 * Connects the end card's button callbacks to player extra events: repost feeds 201, replay feeds
 * 202, a root click feeds 203 with the current duration, and end shown feeds 200. The callback is
 * handed to the end card when the view is created and again whenever the media controller switches
 * to it.
 */
package com.bilibili.bplus.player.video.ugc;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.OverlayController;
import app.player.PlayerContext2;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public class UgcVideoEndControllerPlayerAdapter extends PlayerAdapter {
    private UgcEndControllerView.EndControllerCallback mBasicActionCallback = new UgcEndControllerView.EndControllerCallback() {
        @Override
        public void onRepost() {
            feedExtraEvent(201);
        }

        @Override
        public void onReplay() {
            feedExtraEvent(202);
        }

        @Override
        public void onRootClick() {
            // The duration travels as the event's extra value.
            feedExtraEvent(203, getDuration());
        }

        @Override
        public void onEndShown() {
            feedExtraEvent(200);
        }
    };

    public UgcVideoEndControllerPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the end card is already the controller when the view is created,
        // before any controller change.
        if (getMediaController() instanceof UgcEndControllerView) {
            ((UgcEndControllerView) getMediaController()).setActionCallback(mBasicActionCallback);
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldValue, OverlayController newValue) {
        if (getMediaController() instanceof UgcEndControllerView) {
            ((UgcEndControllerView) newValue).setActionCallback(mBasicActionCallback);
            // Each switch to the end card fires end shown (200) once, before the base class is
            // notified.
            if (mBasicActionCallback != null) {
                mBasicActionCallback.onEndShown();
            }
        }
        super.onMediaControllerChanged(oldValue, newValue);
    }
}
