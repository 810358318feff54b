/*
 * Network-state adapter for the clip detail player that uses its own alert layout and reports the
 * alert's visibility two ways: to the current overlay controller when it implements
 * ClipDetailAlertCallback, and as extra event 23 with true or false. It wraps the alert listener
 * installed by the superclass so every button forwards to that listener. Event 209 is fed when the
 * superclass reports a FREE_DATA_SUCCESS environment.
 */
package com.bilibili.bplus.player.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.AppResources7;
import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.freedata.FreeDataNetworkStatePlayerAdapter;
import tv.danmaku.biliplayer.view.NetworkAlertHelper;

public class ClipDetailFreeDataNetworkStatePlayerAdapter extends FreeDataNetworkStatePlayerAdapter {

    public interface ClipDetailAlertCallback {
        void onAlertResult(boolean isShow);
    }

    /**
     * Replaced only when a new controller implements the callback; a controller without it leaves
     * the previous reference in place.
     */
    @Nullable
    private ClipDetailAlertCallback mAlertFreeDataNetwork;

    public ClipDetailFreeDataNetworkStatePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    protected void initNetworkAlertsIfNeed() {
        // The helper is built once and reused on later calls.
        if (mNetworkAlerts == null) {
            mNetworkAlerts = new NetworkAlertHelper() {
                @Override
                protected int getLayoutId() {
                    return AppResources7.LayoutIds.bili_app_clip_detail_player_network_alert;
                }


                @Override
                public void show() {
                    // The controller is told before event 23 is fed and before the alert is
                    // actually shown.
                    if (mAlertFreeDataNetwork != null) {
                        mAlertFreeDataNetwork.onAlertResult(true);
                    }
                    feedExtraEvent(23, true);
                    super.show();
                }

                @Override
                public void hide() {
                    // Hide mirrors show: controller first, then event 23 with false, then the real
                    // hide.
                    if (mAlertFreeDataNetwork != null) {
                        mAlertFreeDataNetwork.onAlertResult(false);
                    }
                    feedExtraEvent(23, false);
                    super.hide();
                }
            };
        }
    }

    @Override
    protected void initNetworkAlertsCallback(final Activity activity) {
        super.initNetworkAlertsCallback(activity);
        // The superclass listener is captured before the field is overwritten; reading
        // mNetworkAlertsCallback inside the wrapper instead would call the wrapper itself and
        // recurse.
        final NetworkAlertHelper.NetworkAlertListener originalCallback = mNetworkAlertsCallback;
        mNetworkAlertsCallback = new NetworkAlertHelper.NetworkAlertListener() {

            @Override
            public void onContinueClick() {
                if (getPlayerParamsHolder() != null) {
                    ParamsBundle.fromParams(getPlayerParamsHolder().params).getValue("bundle_key_player_params_clip_video_autoplay", Integer.valueOf(2));
                }

                // Each forwarding method does nothing when no listener was installed before
                // wrapping.
                if (originalCallback != null) {
                    originalCallback.onContinueClick();
                }
            }

            @Override
            public void onFreeflowClick() {
                if (originalCallback != null) {
                    originalCallback.onFreeflowClick();
                }
            }

            @Override
            public void onBackClick() {
                if (originalCallback != null) {
                    originalCallback.onBackClick();
                }
            }

            @Override
            public void onPanelClick() {
                if (originalCallback != null) {
                    originalCallback.onPanelClick();
                }
            }

            @Override
            public void onHidden() {
                if (originalCallback != null) {
                    originalCallback.onHidden();
                }
            }
        };
    }

    @Override
    protected void processAlertBasedOnEnvironment(VideoEnvironment env) {
        // The superclass handles the alert first; event 209 is fed only for FREE_DATA_SUCCESS, and
        // other environments add nothing.
        super.processAlertBasedOnEnvironment(env);
        switch (env) {
            case FREE_DATA_SUCCESS:
                feedExtraEvent(209, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController preController, OverlayController newController) {
        super.onMediaControllerChanged(preController, newController);
        if (newController instanceof ClipDetailAlertCallback) {
            mAlertFreeDataNetwork = (ClipDetailAlertCallback) newController;
        }
    }
}
