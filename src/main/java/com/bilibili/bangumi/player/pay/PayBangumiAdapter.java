/*
 * Decides whether an episode's playback must stop behind a full-screen pay overlay, and shows,
 * hides or rebuilds that overlay. The view-created, prepared and video-change hooks all call
 * checkAddBangumiPayLayout, and so does a return from request code 2360, either directly or after
 * a season-status query. That method reads ep_status and the purchase flags from the player params
 * and either hides the overlay or stops playback and shows it. The overlay view is built lazily
 * from a PgcPlayerPayDialog kept in the params bundle. The adapter also remembers whether danmaku
 * was visible, so it can restore danmaku when the overlay goes away.
 */
package com.bilibili.bangumi.player.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.EventBuilders;
import app.player.EventHub;
import app.player.PlayerContext2;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import com.bilibili.bangumi.data.common.monitor.PayMonitor;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.support.BiliBangumiSeason;
import com.bilibili.bangumi.ui.widget.PGCPlayerPayLayout;
import com.bilibili.commons.ArrayUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 1. 展示付费信息
 * 2. 支持反查付费
 */
public class PayBangumiAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final String TAG = "PayBangumiAdapter";
    /**
     * Sent as the click event's page id: EVENT_ID_PAY for buttons of type "pay" or "pack",
     * EVENT_ID_PAY_VIP for type "vip".
     */
    private static final String EVENT_ID_PAY = "click_pay";
    private static final String EVENT_ID_PAY_VIP = "click_pay_big";


    /**
     * Null until initLayoutForStatus8 builds it and adds it to the root view; set back to null on
     * configuration change so a fresh one is built.
     */
    private PGCPlayerPayLayout mCompletionPayLayout;
    /**
     * Assigned at most once; checkAndInitDeadlineView returns early once it is non-null.
     */
    @Nullable
    private PlayerToast mDeadlineToast;

    /**
     * Starts true and is refreshed only while playback is running, just before the overlay stops
     * it; decides whether danmaku is shown again when the overlay is dismissed.
     */
    private boolean mDanmakuShowing = true;

    /**
     * Looked up from ServiceLocator on first use in checkAndDismissPayLayout.
     */
    private BangumiApiService mBangumiApiService;

    public PayBangumiAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The four event names registered here are the ones onEvent switches on.
        registerEvent(this,
                //播放切换
                "BasePlayerEventPlayingPageChanged",
                // 关闭其他浮层
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventIsHigherPopupShown",
                //切p
                "BasePlayerEventOnVideoUpdate"
                );
    }

    @Override
    public void onRelease() {
        // Hides the view directly, so unlike hideCompletionPayLayout no 30012 extra event is fed
        // here.
        if (null != mCompletionPayLayout && mCompletionPayLayout.isLayoutVisible()) {
            mCompletionPayLayout.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkAddBangumiPayLayout();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        checkAddBangumiPayLayout();

        // The deadline toast is checked one second after preparation rather than at once.
        postDelay(() -> checkAndInitDeadlineView(), 1000);
    }

    @Override
    public void onEvent(String event, Object... args) {
        switch (event) {
            case "BasePlayerEventPlayingPageChanged":
            case "BasePlayerEventOnVideoUpdate": {
                checkAddBangumiPayLayout();
            }
            break;

            case "DemandPlayerEventDismissAllPopupWindow": {
                if (!ArrayUtils.contains(args, DemandPlayerEvent.DemandPopupWindows.Pay_Episode)) {
                    // no action is taken here
                }
            }
            break;
            case "DemandPlayerEventIsHigherPopupShown": {
                // Only a visible overlay answers the query, so other popups are not held back by a
                // hidden one.
                if (null == mCompletionPayLayout || !mCompletionPayLayout.isLayoutVisible())
                    break;

                // args[0] is the popup asking and args[1] collects answers; both types are checked
                // before casting.
                if (args.length > 1 &&
                        args[0] instanceof DemandPlayerEvent.DemandPopupWindows && args[1] instanceof DemandPlayerEvent.PopupQueryResult) {
                    DemandPlayerEvent.PopupQueryResult popupQueryResult = (DemandPlayerEvent.PopupQueryResult) args[1];
                    DemandPlayerEvent.DemandPopupWindows popupWindows = ((DemandPlayerEvent.DemandPopupWindows) args[0]);
                    // Adds true when the asking popup's priority value is below Pay_Episode's,
                    // meaning the pay overlay outranks it.
                    popupQueryResult.items.add(popupWindows.priority < DemandPlayerEvent.DemandPopupWindows.Pay_Episode.priority);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from request 2360, ep_status decides the next step; a missing value defaults
        // to 2, which falls to the last branch.
        if (requestCode == 2360) {
            Context context = getContext();
            if (null != context) {

                PlayerParams params = getPlayerParams();
                if (null == params || null == params.videoParams) return;
                int epStatus = params.videoParams.getResolveParams().mExtraParams.get("ep_status", 2);
                boolean isStatus5or7 = epStatus == 5 || epStatus == 7;
                boolean isStatus9 = epStatus == 9;

                // Status 9 is never cleared by VIP alone, so the server is asked whether the
                // season is paid.
                if (isStatus9) {
                    checkAndDismissPayLayout();
                } else if (isStatus5or7) {
                    // For status 5 or 7, a VIP account dismisses and replays at once; otherwise
                    // the server status decides.
                    if (BiliAccount.getInstance(context).isVip()) {
                        dismissPayLayoutAndPlay(context);
                    } else {
                        checkAndDismissPayLayout();
                    }
                } else {
                    checkAddBangumiPayLayout();
                }
            }
        }
    }

    private void showCompletionPayLayout() {
        if (mCompletionPayLayout != null) {
            mCompletionPayLayout.show();
            // Fed only when a layout exists, even if it was already visible.
            feedExtraEvent(30011);
        }
    }

    private void hideCompletionPayLayout() {
        // The visibility check means 30012 is fed only on an actual visible-to-hidden change.
        if (null != mCompletionPayLayout && mCompletionPayLayout.isLayoutVisible()) {
            mCompletionPayLayout.hide();
            feedExtraEvent(30012);
        }

    }

    @Override
    public void onConfigurationChanged(@Nullable Configuration newConfig) {
        // A visible layout is removed and rebuilt through checkAddBangumiPayLayout, so a fresh
        // layout is created. A hidden one is removed and dropped, and gets recreated on the next check.
        ViewGroup root = getRootView();
        if (null != mCompletionPayLayout) {
            boolean wasVisible = mCompletionPayLayout.isLayoutVisible();
            hideCompletionPayLayout();
            // Removed only if it is still a child of the current root, so a detached layout is not
            // removed twice.
            if (null != root && root.indexOfChild(mCompletionPayLayout) != -1) {
                root.removeView(mCompletionPayLayout);
            }
            mCompletionPayLayout = null;
            if (wasVisible) {
                checkAddBangumiPayLayout();
            }
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        if (null != mCompletionPayLayout) {
            // Keeps an existing layout in step with the mode; new layouts get the current mode
            // when created.
            mCompletionPayLayout.setMScreenMode(newMode);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        hideCompletionPayLayout();
    }

    private void dismissPayLayoutAndPlay(Context context) {
        hideCompletionPayLayout();
        //订阅信息已准备好, try play
        executeResolverTask(context, null);
        if (mDanmakuShowing) {
            postEvent("BasePlayerEventToggleDanmakuVisibility", true);
        }
    }

    @SuppressLint("CheckResult")
    private void checkAndDismissPayLayout() {
        PlayerParams params = getPlayerParams();
        if (null == params || null == params.videoParams) return;
        if(null == mBangumiApiService) mBangumiApiService = ServiceLocator.getService(BangumiApiService.class);
        mBangumiApiService.getUserSeasonStatus(getAccessKey(), params.videoParams.getResolveParams().mSeasonId)
                .enqueue(new ApiCallback<BiliBangumiSeason.UserSeason>() {
                    @Override
                    public void onDataSuccess(BiliBangumiSeason.UserSeason userSeason) {
                        // Only a pay-user status of 1 counts as paid; a null season, null pay user
                        // or any other status re-runs the overlay check.
                        if (null != userSeason && null != userSeason.mPayUser && userSeason.mPayUser.status == 1) {
                            ParamsBundle bundle = ParamsBundle.fromParams(params);
                            // Writes the same bundle key that checkAddBangumiPayLayout reads when
                            // computing isBought.
                            bundle.putSerializable("bundle_key_bangumi_buy_status", "1");
                            dismissPayLayoutAndPlay(getContext());
                        } else {
                            checkAddBangumiPayLayout();
                        }
                    }

                    @Override
                    public void onError(Throwable ignore) {
                        // On a network or parse failure, the overlay check runs again with the
                        // locally known state.
                        checkAddBangumiPayLayout();
                    }
                });


    }

    private void checkAddBangumiPayLayout() {
        // Central decision point: any missing context or params, or a non-episode item, leaves the
        // overlay untouched.
        Context context = getContext();
        PlayerParams params = getPlayerParams();
        if (null == context || null == params || !params.isEpisode())
            return;

        // With the six-minute preview flag set and no video yet, nothing is decided until the
        // video is present.
        if (params.videoParams.getResolveParams().mExtraParams.get("has_6min_preview", false) && !params.hasVideo()) return;

        ParamsBundle bundle = ParamsBundle.fromParams(params);

        int epStatus = params.videoParams.getResolveParams().mExtraParams.get("ep_status", 2);

        boolean isStatus5or7 = epStatus == 5 || epStatus == 7;
        boolean isStatus9 = epStatus == 9;
        boolean isStatus6 = epStatus == 6;
        boolean isStatus8 = epStatus == 8;
        boolean isStatus12 = epStatus == 12;
        boolean isStatus13 = epStatus == 13;

        boolean isBought = "1".equals(bundle.getValue("bundle_key_bangumi_buy_status", "")) ||
                "1".equals(bundle.getValue("bundle_key_season_pay_pack_paid", ""));

        //已购买或者不需要pay layout 状态, dissmis 页面
        if (isBought || (!isStatus5or7 && !isStatus9 && !isStatus6 && !isStatus8 && !isStatus12 && !isStatus13)) {
            if (null != mCompletionPayLayout) {
                hideCompletionPayLayout();
                // Danmaku is restored only if an overlay existed and danmaku was showing before it
                // stopped playback.
                if (mDanmakuShowing) {
                    postEvent("BasePlayerEventToggleDanmakuVisibility", true);
                }
            }

            postEvent("DemandPlayerEventAudioPlayVisibilityState", true);
            return;
        }

        // VIP accounts skip the overlay for statuses 5, 6, 7 and 13 only; for example, status 8
        // with a VIP account still stops playback and shows it.
        if ((isStatus5or7 || isStatus6 || isStatus13) && BiliAccount.getInstance(context).isVip()) {
            hideCompletionPayLayout();
            postEvent("DemandPlayerEventAudioPlayVisibilityState", true);
            return;
        }

        if (isPlaying()) {
            // Captured only while playing, so a second call after playback has stopped keeps the
            // earlier value instead of reading the hidden state.
            mDanmakuShowing = mPlayerController != null && mPlayerController.isDanmakuShowing();
        }

        // Playback, danmaku, media controllers and buffering view are all stopped or hidden before
        // the overlay appears.
        stopPlayback();
        postEvent("BasePlayerEventToggleDanmakuVisibility", false);
        hideMediaControllers();
        hideBufferingView();

        ViewGroup root = getRootView();
        if (null == root) {
            // Without a root view playback stays stopped but no overlay is shown.
            return;
        }
        ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
        if (null == mCompletionPayLayout) {
            // Built once; if the params or pay dialog are missing the layout stays null and
            // showCompletionPayLayout does nothing.
            initLayoutForStatus8(context, root);
        }

        showCompletionPayLayout();

        //隐藏所有可能出现的浮层
        postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.Pay_Episode);

        feedExtraEvent(10001, -1, resolveParams.mPage);
    }


    private void initLayoutForStatus8(@NonNull Context context, @NonNull ViewGroup root) {
        // Builds the overlay from the PgcPlayerPayDialog stored under bundle_key_pay_dialog; it
        // returns without a layout if that dialog or the params are absent.
        final PlayerParams params = getPlayerParams();
        if (params == null) {
            BLog.e(TAG, "playerParams is null!!");
            return;
        }
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        PgcPlayerPayDialog dialog = (PgcPlayerPayDialog) bundle.getValue("bundle_key_pay_dialog", null);

        if (dialog == null) {
            BLog.e(TAG, "pay dialog is null!!");
            return;
        }

        mCompletionPayLayout = PayLayoutBuilder.Factory.create(context).createLayout(dialog, root);

        mCompletionPayLayout.setActionListener(new PGCPlayerPayLayout.ActionListenerAdapter() {
                                                   @Override
                                                   public void onBackClick() {
                                                       postEvent("DemandPlayerEventAudioPlayVisibilityState", true);
                                                       performBackPressed();
                                                   }

                                                   @Override
                                                   public void onLeftButtonClick() {
                                                       // Each button first requests portrait playing, then
                                                       // reports a buy event by button type, then feeds
                                                       // 30003 with the tapped button.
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
                                               }
        );
        mCompletionPayLayout.setMScreenMode(getCurrentScreenMode());
        // Width and height -1 are MATCH_PARENT, so the overlay covers the whole root view.
        root.addView(mCompletionPayLayout, -1, -1);

        feedExtraEvent(50006);
    }


    private void checkAndInitDeadlineView() {
        // Runs at most once per adapter: a toast already created stops further checks.
        if (null != mDeadlineToast) return;

        PlayerParams params = getPlayerParams();
        ParamsBundle bundle = ParamsBundle.fromParams(params);
        String deadline = (String) bundle.getValue("bundle_key_deadline", "");

        if (!TextUtils.isEmpty(deadline)) {
            // Shown only when the bundle holds a non-empty deadline string.
            mDeadlineToast = PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToast((CharSequence) deadline));
        }

    }

    private void checkReportBuyEvent(PgcPlayerPayDialog.Button button) {
        // Button types other than pay, pack and vip report nothing.
        if (button == null) return;
        if ("pay".equals(button.type) || "pack".equals(button.type)) {
            reportBuyEvent(EVENT_ID_PAY);
        } else if ("vip".equals(button.type)) {
            reportBuyEvent(EVENT_ID_PAY_VIP);
        }
    }

    private void reportBuyEvent(String code) {
        // Defaults apply when params or video params are missing: empty season id and title,
        // season type 1.
        String seasonId = "";
        String title = "";
        int seasonType = 1;
        PlayerParams params = getPlayerParams();
        if (null != params && null != params.videoParams) {
            seasonId = params.videoParams.getResolveParams().mSeasonId;
            ParamsBundle bundle = ParamsBundle.fromParams(params);
            title = (String) bundle.getValue("bundle_key_player_params_title", "");
            seasonType = (Integer) bundle.getValue("bundle_key_season_type", 1);
        }
        // "4" marks landscape screen mode and "3" any other mode.
        String source = isInLandscapeScreenMode() ? "4" : "3";

        EventBuilders.BaseEvent2 event = new EventBuilders.ClickEvent2.ClickEventBuilder()
                .setPageName("pgc_play")
                .setPageId(code)
                .setPageType(seasonId)
                .setTitle(title)
                .setUrl(source)//区分是全屏还是竖屏
                .setWid(String.valueOf(seasonType))
                .build();
        // The event's page id carries the event code, page type the season id, url the screen
        // source and wid the season type.
        InfoEyesManager.getInstance().report(false, event.getEventCode(), event.getParams());

        // PayMonitor is told only for the ordinary pay event, not the VIP one.
        if (code.equals(EVENT_ID_PAY)) {
            // 上报打开购买界面监控 (此时 简单点 认为都抛出了对应事件)
            PayMonitor.report(2);
        }
    }

    private String getAccessKey() {
        Context context = getContext();
        // Returns an empty key when no context is attached.
        return null == context ? "" : BiliAccount.getInstance(context).getAccessKey();
    }
}
