/*
 * Decides on each onPrepared whether the episode is an unpaid preview, and if so runs the preview
 * flow. It sets the "danmaku_offline" extra, fakes the duration from the play index, posts a pay,
 * VIP or ticket tip toast, and when playback completes replaces the video with a full-screen pay
 * layout built from the "bundle_key_pay_dialog" bundle value. mAdapterAvailable, computed in
 * onPrepared, gates the seek handling, the completion mode, the toast and the layout, so these act
 * on the last computed value. The toast and the layout are kept in fields and torn down before
 * they are rebuilt. Button clicks are reported through InfoEyes, and plain pay clicks also through
 * PayMonitor.
 */
package com.bilibili.bangumi.player.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.BangumiRouter;
import app.player.EventBuilders;
import app.player.EventHub;
import app.player.InfoEyesReporter;
import app.player.PgcClickEvent;
import app.player.PlayerContext2;
import app.R;

import com.bilibili.bangumi.data.common.monitor.PayMonitor;
import com.bilibili.bangumi.ui.widget.PGCPlayerPayLayout;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.AdParams;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Pgc预览需要提供的行为：
 * 1. 预览结束后暂停
 * 2. 预览结束后弹出付费页
 * 3. 试看结束前，关闭弹幕
 * 4. 隐藏控制层
 */
public class PgcPreviewAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "PgcPreviewAdapter";

    private static final String EVENT_ID_PAY = "click_pay";
    private static final String EVENT_ID_PAY_VIP = "click_pay_big";


    /**
     * True only for an unpaid preview that the user cannot watch for free. It is rewritten in
     * onPrepared only when params are present, so otherwise the previous value stays.
     */
    private boolean mAdapterAvailable = false;
    /**
     * Null until checkAddCompletePayView builds it, and replaced with a fresh instance on each
     * rebuild.
     */
    private PGCPlayerPayLayout mCompletionPayLayout;

    /**
     * The tip toast currently posted, or null; checkAndInitTipViews uses non-null to avoid posting
     * a second one.
     */
    private PlayerToast mPlayerToast;

    public PgcPreviewAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "DemandPlayerEventMediaProgressSeeking",
                "DemandPlayerEventIsHigherPopupShown",
                "PgcPlayerEventBangumiPayStateChanged",
                "DemandPlayerEventDismissAllPopupWindow",
                "BasePlayerEventPlayingPageChanged");
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);

        if (mCompletionPayLayout != null) {
            mCompletionPayLayout.setMScreenMode(newMode);
        }
    }


    private void showCompletionPayLayout() {
        if (mCompletionPayLayout != null) {
            mCompletionPayLayout.show();
            // Reports the show through feedExtraEvent; hiding reports a different code.
            feedExtraEvent(30011);
        }
    }

    private void hideCompletionPayLayout() {
        // Hides and reports only when the layout is actually visible, so repeated hide calls send
        // no duplicate event.
        if (mCompletionPayLayout != null && mCompletionPayLayout.isLayoutVisible()) {
            mCompletionPayLayout.hide();
            feedExtraEvent(30012);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        PlayerParams playerParams = getPlayerParams();

        if (playerParams != null && playerParams.videoParams != null && getPlayerParamsHolder() != null) {
            ResolveResourceParams params = playerParams.videoParams.getResolveParams();

            int epStatus = getEpStatus();
            boolean isPreviewStatus = epStatus == 5 || epStatus == 7;
            boolean isStatus9 = epStatus == 9;
            boolean isStatus6 = epStatus == 6;
            boolean isStatus8 = epStatus == 8;
            boolean isStatus12 = epStatus == 12;
            boolean isStatus13 = epStatus == 13;

            ParamsBundle accessor = getParamsAccessor();
            // Either bundle flag equal to "1" counts as paid; missing keys default to "" and count
            // as unpaid.
            boolean isPaid = "1".equals(accessor.getValue("bundle_key_bangumi_buy_status", ""))
                    || "1".equals(accessor.getValue("bundle_key_season_pay_pack_paid", ""));

            // VIP 可以免费看
            Context context = getContext();

            // Paid users, and any status outside 5, 6, 7, 8, 9, 12 and 13 (such as the default 2),
            // turn the adapter off.
            if (isPaid || (!isPreviewStatus && !isStatus9 && !isStatus6 && !isStatus8 && !isStatus12 && !isStatus13)) {
                mAdapterAvailable = false;
            } else if ((isPreviewStatus || isStatus6 || isStatus13) && BiliAccount.getInstance(context).isVip()) {
                mAdapterAvailable = false;
            } else {
                // Example: status 8, unpaid. The adapter is on only if the "has_6min_preview"
                // extra is true and the holder's previewDisabled is false.
                mAdapterAvailable = params.mExtraParams
                        .get("has_6min_preview", false) && !getPlayerParamsHolder().previewDisabled;
            }
            // Written in every branch, so a true value from the previous episode is overwritten
            // when the new one is not a preview.
            params.mExtraParams.set("danmaku_offline", mAdapterAvailable);
        }
        // These three steps read the mAdapterAvailable value just computed, so they must follow
        // the block above.
        checkOnCompletionAction();
        checkAndInitTipViews();
        makeFakeDuration();

        // The end page is enabled exactly when the adapter is off.
        postEvent("PgcPlayerEventEnableEndPage", !mAdapterAvailable);
    }

    /**
     * Falls back to 4 when there are no ad params; checkAndInitTipViews skips the tip when the
     * state is 2 or 3.
     */
    protected int getAdState() {
        AdParams adParams = null;
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null && playerParams.videoParams != null) {
            adParams = playerParams.videoParams.getResolveParams().mAdParams;
        }
        return adParams != null ? adParams.getState() : 4;
    }

    private void checkOnCompletionAction() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null) {
            return;
        }
        if (mAdapterAvailable) {
            // The change is one-way here: when the adapter is off, completionMode is left as it
            // was.
            playerParams.videoParams.completionMode = 1;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A visible layout is rebuilt (removed, recreated and re-added) so that it lays out for
        // the new configuration; a hidden one is left alone.
        if (mCompletionPayLayout != null && mCompletionPayLayout.isLayoutVisible()) {
            // 已展示，需要刷新布局
            checkAddCompletePayView();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("DemandPlayerEventMediaProgressSeeking")) {
            if (!mAdapterAvailable) {
                return;
            }
            // Example: playerDuration 1000 and a seek to 1000 or beyond posts Seeked at once; with
            // playerDuration 0 nothing is posted.
            if (args != null && args.length >= 1) {
                if (args[0] instanceof Integer) {
                    int seekPosition = (Integer) args[0];
                    if (getPlayerParams() != null && getPlayerParams().playerDuration <= seekPosition && getPlayerParams().playerDuration != 0) {
                        postEvent("DemandPlayerEventMediaProgressSeeked");
                    }
                }
            }
        } else if (event.equals("DemandPlayerEventIsHigherPopupShown")) {
            // Answers popup-priority queries only while the pay layout is visible. args[0] is the
            // asking popup and args[1] collects the answers; true is added when the asker's
            // priority is lower than Pay_Episode's.
            if (mCompletionPayLayout == null || !mCompletionPayLayout.isLayoutVisible()) {
                return;
            }
            if (args.length > 1 && (args[0] instanceof DemandPlayerEvent.DemandPopupWindows) && args[1] instanceof DemandPlayerEvent.PopupQueryResult) {
                DemandPlayerEvent.PopupQueryResult popupQueryResult = ((DemandPlayerEvent.PopupQueryResult) args[1]);
                popupQueryResult.items.add(((DemandPlayerEvent.DemandPopupWindows) args[0]).priority < DemandPlayerEvent.DemandPopupWindows.Pay_Episode.priority);
            }
        }
        // Not part of the chain above, so it is checked for every event; dismiss-all and page
        // changes always drop the tip toast.
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event) || "BasePlayerEventPlayingPageChanged".equals(event)) {
            hidePlayerToast();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Runs before super so the completion mode is already set when the base class handles
        // completion.
        checkOnCompletionAction();
        super.onCompletion(mp);
        // When an ad finishes, nothing after this runs: the pay layout is not shown.
        if (PlayerHelperKt.isAdPlaying(this)) {
            return;
        }
        hideMediaControllers();
        postEvent("DemandPlayerEventHideControl");
        // Other popups are dismissed with PageFinish first; checkAddCompletePayView later posts a
        // second dismiss with Pay_Episode.
        postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.PageFinish);
        checkAddCompletePayView();
    }

    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        // In landscape, controllers that appear while the pay layout is visible are hidden again
        // at once.
        if (mCompletionPayLayout != null && mCompletionPayLayout.isLayoutVisible() && isInLandscapeScreenMode()) {
            hideMediaControllers();
        }
    }

    /**
     * Logs and returns without touching mCompletionPayLayout when params or the dialog are
     * missing; checkAddCompletePayView has already nulled the field, so it then stops playback.
     */
    private void initLayoutForStatus8(Context context, ViewGroup parent) {

        PlayerParams params = getPlayerParams();
        if (params == null) {
            BLog.e(TAG, "playerParams is null!!");
            return;
        }

        ParamsBundle bundle = ParamsBundle.fromParams(params);
        PgcPlayerPayDialog dialog = bundle.getValue("bundle_key_pay_dialog", null);

        if (dialog == null) {
            BLog.e(TAG, "pay dialog is null!!");
            return;
        }

        mCompletionPayLayout = PayLayoutBuilder.Factory.create(context).createLayout(dialog, parent);
        // Each button click requests portrait playback, reports a buy event chosen by the button's
        // type, and feeds event 30003 with that button.
        mCompletionPayLayout.setActionListener(new PGCPlayerPayLayout.ActionListenerAdapter() {
            @Override
            public void onBackClick() {
                performBackPressed();
            }

            @Override
            public void onLeftButtonClick() {
                postEvent("BasePlayerEventRequestPortraitPlaying", true);
                checkReportBuyEvent(dialog.btnLeft);
                feedExtraEvent(30003, dialog.btnLeft);
            }

            @Override
            public void onBottomTextClick() {
                postEvent("BasePlayerEventRequestPortraitPlaying", true);
                checkReportBuyEvent(dialog.bottom);
                feedExtraEvent(30003, dialog.bottom);
            }

            @Override
            public void onRightButtonClick(View v) {
                postEvent("BasePlayerEventRequestPortraitPlaying", true);
                checkReportBuyEvent(dialog.btnRight);
                feedExtraEvent(30003, dialog.btnRight);
            }
        });
        mCompletionPayLayout.setMScreenMode(getCurrentScreenMode());
        // -1 and -1 are MATCH_PARENT, so the layout covers the whole root view.
        parent.addView(mCompletionPayLayout, -1, -1);
    }

    /**
     * A logged-out user is sent to login through an event; otherwise VIP purchase opens for a
     * result with request code 2360 and the sub id from getVipBuySubId.
     */
    private void buyVip() {
        BiliAccount biliAccount = BiliAccount.getInstance(getContext());
        if (!biliAccount.isLoggedIn()) {
            postEvent("DemandPlayerEventRequestLogin");
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                BangumiRouter.openVipBuyForResult(activity, 2360, "1", getVipBuySubId());
            }
        }
    }

    /**
     * The fake duration is the play index's timeLength cast to int, and is set only while the
     * adapter is on; onRelease resets it to 0.
     */
    private void makeFakeDuration() {
        PlayerParams params = getPlayerParams();
        if (params == null) {
            return;
        }
        if (params.videoParams.getMediaResource() != null
                && params.videoParams.getMediaResource().getPlayIndex() != null && mAdapterAvailable) {
            mPlayerController.setFakeDuration((int) params.videoParams.getMediaResource().getPlayIndex().timeLength);
        }
    }

    private void checkAndInitTipViews() {
        Activity activity = getActivity();
        ViewGroup parent = getRootView();
        // Returns early when the root view is not a FrameLayout, so no toast is posted.
        if (activity == null || !(parent instanceof FrameLayout) || getActivity() == null) {
            return;
        }
        // Any visible pay layout is hidden first, since a new preparation starts the preview over.
        hideCompletionPayLayout();
        PlayerParams params = getPlayerParams();
        // When there is no preview, a toast left from earlier is dismissed so it does not outlive
        // its episode.
        if (params == null || !mAdapterAvailable) {
            if (mPlayerToast != null) {
                PlayerToastFactory.postDismiss(this, mPlayerToast);
                mPlayerToast = null;
            }
            return;
        }

        if (mPlayerToast != null) {
            return;
        }

        // 广告播放优先.
        int adState = getAdState();
        if (2 == adState || 3 == adState) {
            return;
        }

        feedExtraEvent(50002);

        int epStatus = getEpStatus();
        // Statuses 6, 7 and 13 get the VIP toast, whose action reports and starts the VIP
        // purchase. Statuses 8 and 9 get the ticket toast when "bundle_key_allow_ticket" is true.
        // Every other case, such as 5, 12, or 8 and 9 without a ticket, gets the yellow pay toast.
        // The ticket and pay actions both pause playback and request portrait.
        boolean isVipEpisode = epStatus == 13 || epStatus == 6 || epStatus == 7;
        boolean hasTicket = (epStatus == 8 || epStatus == 9) && ParamsBundle.fromParams(params).getValue("bundle_key_allow_ticket", false);
        boolean isTicketEpisode = hasTicket;
        if (isVipEpisode) {
            mPlayerToast = PlayerToastFactory.createStyledActionToastFromRes(R.string.PlayerTips_preview_vip, R.string.PlayerTips_preview_vip_subtitle, R.drawable.shape_roundrect_pink_4, R.color.pink, new PlayerToast.ToastActionListener() {
                @Override
                public void onAction(int action) {
                    reportBuyBigEvent();
                    buyVip();
                }

                @Override
                public void onDismiss() {

                }
            });
        } else if (isTicketEpisode) {
            mPlayerToast = PlayerToastFactory.createStyledActionToastFromRes(R.string.PlayerTips_preview_tips_watch_with_ticket, R.string.PlayerTips_preview_watch_with_ticket, R.drawable.shape_roundrect_pink, R.color.pink, new PlayerToast.ToastActionListener() {
                @Override
                public void onAction(int action) {
                    pause();
                    postEvent("BasePlayerEventRequestPortraitPlaying", true);
                    feedExtraEvent(50004);
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            mPlayerToast = PlayerToastFactory.createYellowActionToastFromRes(R.string.PlayerTips_preview_tips_watch_with_pay, R.string.PlayerTips_preview_watch_with_pay, new PlayerToast.ToastActionListener() {
                @Override
                public void onAction(int action) {
                    pause();
                    reportBuyEvent(true, EVENT_ID_PAY);
                    postEvent("BasePlayerEventRequestPortraitPlaying", true);
                    feedExtraEvent(50004);
                }

                @Override
                public void onDismiss() {

                }
            });
        }
        PlayerToastFactory.postShow(this, mPlayerToast);
    }

    /**
     * Order: the toast is dismissed, then the layout is torn down and rebuilt, then controllers
     * are hidden, playback paused, the controller locked and popups dismissed with Pay_Episode. If
     * the rebuild fails, playback stops, but the lock and the dismiss still run.
     */
    private void checkAddCompletePayView() {
        Context context = getContext();
        ViewGroup parent = getRootView();
        if (context == null || parent == null) {
            return;
        }

        if (mPlayerToast != null) {
            PlayerToastFactory.postDismiss(this, mPlayerToast);
            mPlayerToast = null;
        }

        // With no preview, only the toast dismissal above takes effect.
        if (!mAdapterAvailable) {
            return;
        }

        if (mCompletionPayLayout != null) {
            hideCompletionPayLayout();
            // The old layout is detached only if it is still a child of this root, then dropped so
            // that initLayoutForStatus8 creates a new one.
            if (parent.indexOfChild(mCompletionPayLayout) != -1) {
                parent.removeView(mCompletionPayLayout);
            }
            mCompletionPayLayout = null;
        }
        initLayoutForStatus8(context, parent);
        if (mCompletionPayLayout != null) {
            showCompletionPayLayout();
        } else {
            BLog.e(TAG, "pay dialog is null, stop playback.");
            stopPlayback();
        }

        hideMediaControllers();

        if (isPlaying()) {
            pause();
        }
        postEvent("BasePlayerEventLockPlayerControllerChanged", true);

        postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.Pay_Episode);
    }

    private void hidePlayerToast() {
        if (mPlayerToast != null) {
            PlayerToastFactory.postDismiss(this, mPlayerToast);
            mPlayerToast = null;
        }
    }

    /**
     * "pay" and "pack" report click_pay and "vip" reports click_pay_big; a null button or any
     * other type reports nothing.
     */
    private void checkReportBuyEvent(PgcPlayerPayDialog.Button button) {
        if (button == null)
            return;
        if ("pay".equals(button.type) || "pack".equals(button.type)) {
            reportBuyEvent(false, EVENT_ID_PAY);
        } else if ("vip".equals(button.type)) {
            reportBuyEvent(false, EVENT_ID_PAY_VIP);
        }
    }

    /**
     * btnPosition is "1" in portrait or "2" in landscape for toast buttons, and "3" or "4" for
     * layout buttons. Missing params leave the season id and title empty and the season type at 1.
     * PayMonitor is reported only for click_pay.
     */
    private void reportBuyEvent(boolean isUserButton, String pageId) {

        String seasonId = "", epTitle = "";
        int seasonType = 1;

        PlayerParams params = getPlayerParams();
        if (params != null && params.videoParams != null) {
            ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
            seasonId = resolveParams.mSeasonId;
            ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
            epTitle = paramsBundle.getValue("bundle_key_player_params_title", "");
            seasonType = paramsBundle.getValue("bundle_key_season_type", 1);
        }

        String btnPosition;
        if (isUserButton) {
            btnPosition = isInLandscapeScreenMode() ? "2" : "1";
        } else {
            btnPosition = isInLandscapeScreenMode() ? "4" : "3";
        }
        EventBuilders.BaseEvent2 event = new EventBuilders.ClickEvent2.ClickEventBuilder().setPageName("pgc_play")
                .setPageId(pageId)
                .setPageType(seasonId)
                .setTitle(epTitle)
                .setUrl(btnPosition)
                .setWid(String.valueOf(seasonType))
                .build();
        InfoEyesManager.getInstance().report(false, event.getEventCode(), event.getParams());
        if (pageId.equals(EVENT_ID_PAY)) {
            PayMonitor.report(2);
        }
    }

    /**
     * Sent only from the VIP toast's action, with screen type "1" in portrait or "2" in landscape.
     */
    private void reportBuyBigEvent() {
        String seasonId = "", epTitle = "";
        PlayerParams params = getPlayerParams();
        if (params != null && params.videoParams != null) {
            ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
            seasonId = resolveParams.mSeasonId;
            ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
            epTitle = paramsBundle.getValue("bundle_key_player_params_title", "");
        }
        String screenType = isInLandscapeScreenMode() ? "2" : "1";
        InfoEyesReporter.send(new PgcClickEvent("pgc_play", "vip_tip_close_click", seasonId, "", "", epTitle, "", screenType));
    }

    /**
     * Joins season type, season id and episode id with dashes; for example type 1, season 100 and
     * episode 200 give "1-100-200". Missing params give "".
     */
    private String getVipBuySubId() {
        PlayerParams params = getPlayerParams();
        if (params == null || params.videoParams == null) {
            return "";
        }
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        int seasonType = ParamsBundle.fromParams(params).getValue("bundle_key_season_type", 1);
        return String.valueOf(seasonType) + "-"
                + resolveParams.mSeasonId + "-"
                + resolveParams.mEpisodeId;
    }

    /**
     * Returns 2 both when params are missing and when the extra has no "ep_status"; onPrepared
     * treats 2 as a non-preview status.
     */
    private int getEpStatus() {
        PlayerParams params = getPlayerParams();
        if (params != null && params.videoParams != null) {
            ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
            Integer epStatus = resolveParams.mExtraParams.get("ep_status", 2);
            return epStatus;
        }
        return 2;
    }

    @NonNull
    private ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Clears the fake duration set by makeFakeDuration, then hides the layout, which reports
        // only if it was visible.
        mPlayerController.setFakeDuration(0);
        hideCompletionPayLayout();
    }
}
