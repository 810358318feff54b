/*
 * Network-state adapter for the light browser clip player that works like the clip detail variant
 * with its own alert layout. Alert show and hide are reported to a controller implementing
 * ClipLightBrowserAlertCallback and fed as extra event 23. The superclass alert listener is
 * wrapped so each button forwards to it, and FREE_DATA_SUCCESS feeds event 209. The adapter also
 * listens for ClipPlayerEventStartNetworkAlertPlay, which acts as if the user pressed continue and
 * then closes the alert.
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

public class ClipLightBrowserFreeDataNetworkStatePlayerAdapter extends FreeDataNetworkStatePlayerAdapter {

    @Override
    public void onAttached() {
        super.onAttached();
        // Subscribes to the event that onEvent turns into a continue click followed by a hide.
        registerEvent(this, "ClipPlayerEventStartNetworkAlertPlay");
    }

    public interface ClipLightBrowserAlertCallback {
        void onAlertResult(boolean isShow);
    }

    /**
     * Kept until a later controller that implements the callback replaces it; controllers without
     * it do not clear it.
     */
    @Nullable
    private ClipLightBrowserAlertCallback mAlertFreeDataNetwork;

    public ClipLightBrowserFreeDataNetworkStatePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    protected void initNetworkAlertsIfNeed() {
        // Created once; later calls reuse the same helper.
        if (mNetworkAlerts == null) {
            mNetworkAlerts = new NetworkAlertHelper() {
                @Override
                protected int getLayoutId() {
                    return AppResources7.LayoutIds.bili_app_clip_light_browser_player_network_alert;
                }


                @Override
                public void show() {
                    // Order on show: controller callback, event 23 with true, then the superclass
                    // display.
                    if (mAlertFreeDataNetwork != null) {
                        mAlertFreeDataNetwork.onAlertResult(true);
                    }
                    feedExtraEvent(23, true);
                    super.show();
                }

                @Override
                public void hide() {
                    // Order on hide: controller callback, event 23 with false, then the superclass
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
        // Captured before reassignment so the wrapper forwards to the superclass listener and not
        // to itself.
        final NetworkAlertHelper.NetworkAlertListener originalCallback = mNetworkAlertsCallback;
        mNetworkAlertsCallback = new NetworkAlertHelper.NetworkAlertListener() {

            @Override
            public void onContinueClick() {
                if (getPlayerParamsHolder() != null) {
                    ParamsBundle.fromParams(getPlayerParamsHolder().params).getValue("bundle_key_player_params_clip_video_autoplay", Integer.valueOf(2));
                }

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
        // Event 209 follows the superclass handling and is fed only for FREE_DATA_SUCCESS.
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
        if (newController instanceof ClipLightBrowserAlertCallback) {
            mAlertFreeDataNetwork = (ClipLightBrowserAlertCallback) newController;
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        switch (event) {
            case "ClipPlayerEventStartNetworkAlertPlay":
                // When either the alert or its listener has not been created, the event is
                // ignored.
                if (mNetworkAlertsCallback != null && mNetworkAlerts != null) {
                    // Continue goes through the wrapper to the superclass listener first; the hide
                    // that follows also reports false to the controller and feeds event 23.
                    mNetworkAlertsCallback.onContinueClick();
                    mNetworkAlerts.hide();
                }
                break;
            default:
                break;
        }
        // Every event, including this one, is then passed on to the superclass handler.
        super.onEvent(event, args);
    }


}
