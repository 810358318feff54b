/*
 * Attaches an EndCallback to the PgcEndController overlay and turns its signals into player
 * events: event 200 when the end controller is shown and 203 with the duration on a click. The
 * callback is set at view creation and on each controller change while the end controller is
 * current. Each such change also reports the end as shown.
 */
package com.bilibili.bplus.player.video.pgc;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public class PgcVideoEndControllerPlayerAdapter extends PlayerAdapter {

    public PgcVideoEndControllerPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        if (getMediaController() instanceof PgcEndController) {
            ((PgcEndController) getMediaController()).setCallback(mBasicActionCallback);
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController previousController, OverlayController currentController) {
        if (getMediaController() instanceof PgcEndController) {
            ((PgcEndController) currentController).setCallback(mBasicActionCallback);
            if (mBasicActionCallback != null) {
                // onEndShown feeds event 200, which PgcFragmentFactory forwards as onEnd.
                mBasicActionCallback.onEndShown();
            }
        }
        super.onMediaControllerChanged(previousController, currentController);
    }

    private PgcEndController.EndCallback mBasicActionCallback = new PgcEndController.EndCallback() {
        @Override
        public void onEndClick() {
            // PgcFragmentFactory forwards event 203 to onDurationReport with this duration cast to
            // int.
            feedExtraEvent(203, getDuration());
        }

        @Override
        public void onEndShown() {
            feedExtraEvent(200);
        }
    };

}
