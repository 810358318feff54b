/*
 * Extends the free-data network alert for a following list. It adds autoplay bookkeeping, extra
 * events and a show/hide notification to the inherited behavior. The listener built by the parent
 * is wrapped, so each click is still forwarded to the parent first or after the added work. The
 * alert helper reports visibility both through extra events and through a FreeDataChoiceCallback
 * taken from the current media controller.
 */
package com.bilibili.bplus.player.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.view.NetworkAlertHelper;

public class FollowingListFreeDataNetworkStatePlayerAdapter extends FreeDataNetworkStatePlayerAdapter {

    public FollowingListFreeDataNetworkStatePlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    /**
     * Set from the media controller when it implements FreeDataChoiceCallback; receives true when
     * the alert shows and false when it hides.
     */
    @Nullable
    private FreeDataChoiceCallback mAlertFreeDataNetwork;

    @Override
    protected void initNetworkAlertsCallback(final Activity activity) {
        super.initNetworkAlertsCallback(activity);
        // The listener set up by super is captured here, so the wrapper below can delegate to it.
        final NetworkAlertHelper.NetworkAlertListener previousListener = mNetworkAlertsCallback;
        mNetworkAlertsCallback = new NetworkAlertHelper.NetworkAlertListener() {

            @Override
            public void onContinueClick() {
                // Before delegating, an autoplay value of 2 is stored in the player params so
                // later playback can read it.
                if (getPlayerParamsHolder() != null) {
                    //记录自动播放参数
                    ParamsBundle.fromParams(getPlayerParamsHolder().params)
                            .putSerializable("bundle_key_player_params_clip_video_autoplay", Integer.valueOf(2));
                }
                if (previousListener != null) {
                    previousListener.onContinueClick();
                }

            }

            @Override
            public void onFreeflowClick() {
                if (previousListener != null) {
                    previousListener.onFreeflowClick();
                }
            }

            @Override
            public void onBackClick() {
                if (previousListener != null) {
                    previousListener.onBackClick();
                }
            }

            @Override
            public void onPanelClick() {
                if (previousListener != null) {
                    previousListener.onPanelClick();
                }
                // The panel event carries the current playback position and is sent after the
                // parent listener runs.
                feedExtraEvent(207, getCurrentPosition());
            }

            @Override
            public void onHidden() {
                if (previousListener != null) {
                    previousListener.onHidden();
                }
            }
        };
    }

    @Override
    protected void initNetworkAlertsIfNeed() {
        // The helper is created only once; later calls keep the existing one.
        if (mNetworkAlerts == null) {
            mNetworkAlerts = new NetworkAlertHelper() {
                @Override
                public void show() {
                    // The callback and event are sent before the base show or hide runs; show
                    // sends true and hide sends false.
                    if (mAlertFreeDataNetwork != null) {
                        mAlertFreeDataNetwork.onFreeDataChoice(true);
                    }
                    feedExtraEvent(208, true);
                    super.show();
                }

                @Override
                public void hide() {
                    if (mAlertFreeDataNetwork != null) {
                        mAlertFreeDataNetwork.onFreeDataChoice(false);
                    }
                    feedExtraEvent(208, false);
                    super.hide();
                }
            };
        }
    }

    @Override
    protected void processAlertBasedOnEnvironment(VideoEnvironment environment) {
        super.processAlertBasedOnEnvironment(environment);
        // Only FREE_DATA_SUCCESS adds an event, after the parent has processed the environment;
        // other values add nothing.
        switch (environment) {
            case FREE_DATA_SUCCESS:
                feedExtraEvent(209, true);
                break;
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        // The reference changes only when the new controller implements the interface; any other
        // controller leaves the previous one in place.
        if (newController instanceof FreeDataChoiceCallback) {
            mAlertFreeDataNetwork = (FreeDataChoiceCallback) newController;
        }
    }

    public interface FreeDataChoiceCallback {
        void onFreeDataChoice(boolean choosed);
    }
}
