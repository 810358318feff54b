/*
 * Connects the player's charge (battery) button to the charge panel and the coin charge flow. Each
 * new DemandLandscapeController receives mChargeActionCallback, and a click either asks for login
 * or opens ChargePanel. The panel's pay button calls back into onPay, which starts
 * CoinChargeHelper and, on success, shows the success popup. Author id, name and charge options
 * are reread from player params when the activity is created and on each video update, so a
 * payment uses the current video's values. While a payment runs, mIsPaying makes onActivityPause
 * pause playback and remember whether it was playing, so onActivityResume can restart it.
 */
package tv.danmaku.bili.ui.video.player.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.player.RouteHelper;
import app.player.CoinChargeHelper;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper3;

import com.bilibili.comm.charge.api.ChargeElec;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;

public final class ChargeAdapter extends PlayerAdapter implements EventHub.EventListener, ChargePanel.OnPayListener {
    /**
     * True from the start of a charge in onPay until the charge callback reports success, failure
     * or cancel; onActivityPause reads it.
     */
    private boolean mIsPaying = false;
    private List<ChargeElec> mChargeElec;
    private long mAuthorId;
    private String mAuthorName;
    private ChargePanel mChargeViewHolder;

    /**
     * Whether playback was running when the activity paused during a payment; onActivityResume
     * clears it after resuming.
     */
    private boolean mIsPlaying;
    /**
     * Installed on each new DemandLandscapeController in onMediaControllerChanged; it decides
     * whether the button is available and handles its clicks.
     */
    private DemandLandscapeController.BatteryController mChargeActionCallback = new DemandLandscapeController.BatteryController() {
        @Override
        public boolean isBatteryAvailable() {
            // Available only when the can_charge params flag is true and the "charge" feature flag
            // is off; a missing params flag defaults to false.
            return ((Boolean) getParamsAccessor().getValue("bundle_key_player_params_can_charge", false)).booleanValue() && !PlayerParamsHelper3.isFeatureFlagOn("charge");
        }

        @Override
        public void onBatteryClick(View view) {
            // A logged-out user gets a login request event instead of the panel.
            if (!BiliAccount.getInstance(view.getContext()).isLoggedIn()) {
                ChargeAdapter.this.postEvent("DemandPlayerEventRequestLogin", Integer.valueOf(2336));
            } else {
                ChargeAdapter.this.showChargeDialog();
                ChargeAdapter.this.hideMediaControllersDelayed();
                ChargeAdapter.this.postEvent("BasePlayerEventPopupWindow", new Object[0]);
            }
        }
    };

    public ChargeAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Subscribes to the three events that onEvent handles; no other event reaches this
        // adapter.
        registerEvent(this,
                "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventOnVideoUpdate",
                "DemandPlayerEventShowChargeDialog");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Loads the author and charge options before any dialog can be shown.
        readFromPlayParam();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Any open chooser is closed when the activity returns to the foreground.
        if (mChargeViewHolder != null) {
            mChargeViewHolder.dismissCharge();
        }
        if (mIsPlaying) {
            mIsPlaying = false;
            resume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Playback is paused here only while a payment runs, and its prior state is kept so resume
        // restarts only what was playing.
        if (mIsPaying) {
            mIsPlaying = isPlaying();
            pause();
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            if (mChargeViewHolder != null) {
                mChargeViewHolder.dismissCharge();
            }
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // A new video brings a different author and options, so the cached fields are
            // refreshed.
            readFromPlayParam();
        } else if ("DemandPlayerEventShowChargeDialog".equals(event)) {
            showChargeDialog();
        }
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setBatteryController(mChargeActionCallback);
        }
    }

    @Override
    public void onPay(final int elecCount) {
        if (mChargeViewHolder != null) {
            mChargeViewHolder.dismissCharge();
        }
        PlayerParams params = getPlayerParams();
        if (params != null) {
            // Charging needs at least one option, a FragmentActivity and a fragment manager that
            // is not destroyed; if any check fails nothing happens and mIsPaying stays false.
            if (mChargeElec != null && mChargeElec.size() > 0) {
                Activity activity = getActivity();
                if (activity != null && !(activity instanceof FragmentActivity)) {
                    return;
                }
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                if (activity != null && !fragmentActivity.getSupportFragmentManager().isDestroyed()) {
                    mIsPaying = true;
                    final long mid = this.mAuthorId;
                    final String name = this.mAuthorName;
                    // The rate of the list's first entry is applied to the whole charge.
                    float scale = mChargeElec.get(0).mRmbRate;
                    // Reports the clicked amount as an event before the charge starts.
                    this.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_battery_item_click", "click", String.valueOf(elecCount), "");
                    final long aid = params.videoParams.getResolveParams().mAvid;
                    // Every callback outcome clears mIsPaying, so later pauses no longer stop
                    // playback; only success shows the success popup.
                    chargeFromPlayer(fragmentActivity, mid, name, aid, elecCount, scale, new CoinChargeHelper.ChargeCallback() {
                        @Override
                        public void onSuccess() {
                            mIsPaying = false;
                            showChargeSuccess(elecCount);
                        }

                        @Override
                        public void onFailure(String msg) {
                            mIsPaying = false;
                        }

                        @Override
                        public void onCancel() {
                            mIsPaying = false;
                        }
                    });
                }
            }
        }
    }

    private void chargeFromPlayer(FragmentActivity activity, long mid, String name, long aid, int elecCount, float scale, CoinChargeHelper.ChargeCallback chargeCallback) {
        // showSuccess(false) is passed, and the player shows its own success popup from onSuccess
        // instead.
        CoinChargeHelper.startCoinCharge(activity, new RouteHelper.ChargeParamsBuilder()
                .authorId(mid)
                .authorName(name)
                .avid(aid)
                .elecCount(elecCount)
                .rmbRate(scale)
                .from(1)
                .showSuccess(false)
                .build(), chargeCallback);
    }

    private ParamsBundle getParamsAccessor() {
        // Builds a fresh accessor from the current params on each call; readFromPlayParam checks
        // the params for null first.
        return ParamsBundle.fromParams(getPlayerParams());
    }

    private void readFromPlayParam() {
        // With no params, the previous author and options are kept; missing keys fall back to
        // null, 0 and an empty name.
        if (getPlayerParams() != null) {
            ParamsBundle paramsAccessor = getParamsAccessor();
            mChargeElec = paramsAccessor.getValue("bundle_key_player_params_charge_list", null);
            mAuthorId = paramsAccessor.getValue("bundle_key_player_params_author_mid", 0L);
            mAuthorName = paramsAccessor.getValue("bundle_key_player_params_author", "");
        }
    }

    private void showChargeDialog() {
        Activity activity = getActivity();
        if (getPlayerParams() != null && activity != null && (activity instanceof FragmentActivity)) {
            // The panel is created once and reused, with this adapter as its pay listener;
            // ChargePanel.show does nothing when the option list is null.
            if (this.mChargeViewHolder == null) {
                this.mChargeViewHolder = new ChargePanel();
                this.mChargeViewHolder.setPayListener(ChargeAdapter.this);
            }
            this.mChargeViewHolder.show(getRootView(), this.mChargeElec, getCurrentScreenMode());
        }
    }

    private void showChargeSuccess(int elecCount) {
        // Skipped if no panel was ever created; otherwise the end-page event carries the amount,
        // the chooser closes and the success popup appears.
        if (this.mChargeViewHolder != null) {
            this.postEvent("DemandPlayerEventBatteryValueFromEndPage", String.valueOf(elecCount));
            this.mChargeViewHolder.dismissCharge();
            this.mChargeViewHolder.showChargeSuccess(elecCount, getRootView());
        }
    }
}
