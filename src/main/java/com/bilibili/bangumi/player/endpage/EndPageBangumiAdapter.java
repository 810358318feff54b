/*
 * Shows a recommendation end page over the player when the last episode of a season finishes
 * playing. onCompletion checks eligibility with canShowEndPage, then fetchDataAndShowEndPage
 * either reuses cached recommendations or fetches them and delivers the result on the main thread.
 * showEndPage then gets a view for the current screen mode from obtainEndPage and attaches it to
 * the controller container. Player events registered in onAttached update the follow state, the
 * pause and enable flags, and remove the view when the page changes or playback toggles.
 * readFromPlayParam fills the cover, follow and interaction fields on activity create and on each
 * video update, so those values are ready before a show.
 */
package com.bilibili.bangumi.player.endpage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.player.BangumiRouter;
import app.player.EventHub;
import app.player.EventReporter2;
import app.player.PageKeys;
import app.player.ParamsBuilder;
import app.player.ParseUtils;
import app.player.PlayerRouting;
import common.PlayerConfig;
import app.player.PlayerContext2;

import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.RelatedRecommendRepository;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.lib.account.BiliAccount;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class EndPageBangumiAdapter extends PlayerAdapter implements EventHub.EventListener {
    private IBangumiEndPage mEndPageLayout;
    private boolean mIsFollowed = false;
    private String mFollowStatusView = "";
    private String mFollowIcon = "";
    private String mBanugmiCover;
    private boolean mEndPageEnabled = true;
    /**
     * True only after showEndPage has attached a page. removeView, a dismiss and any failed
     * eligibility check clear it. While it is true, screen mode and configuration changes rebuild
     * the page, and popup priority queries get an answer.
     */
    private boolean mEndPageShow = false;
    /**
     * Starts at 1 and is overwritten from the params bundle (default 1) before each fetch. New
     * pages receive it, and click reports include it.
     */
    private int mSeasonType = 1;
    private String mType;
    private String mSeasonId;
    /**
     * Cached recommendations: once they hold season recommends, later completions show them again
     * without a new request.
     */
    private BangumiRelatedRecommend mRecommendData;
    private boolean mHasInteracton = false;
    private boolean mIsLastInteractionEp = false;
    // 临时暂停状态，为 true 时不展示结束页
    private boolean mTempPlayPause;
    private RelatedRecommendRepository mPlatformRepository = new RelatedRecommendRepository();

    /**
     * Holds the pending recommendation request, so that onActivityDestroy can unsubscribe it and a
     * late result cannot show a page after the activity is gone.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public EndPageBangumiAdapter(@NonNull final PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Every event named here is handled by a branch in onEvent.
        registerEvent(this, "BasePlayerEventPlayingPageChanged", "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventPlayPause", "DemandPlayerEventSleepWindowDismiss",
                "PgcPlayerEventFollowStateChanged", "PgcPlayerEventEnableEndPage",
                "DemandPlayerEventIsHigherPopupShown", "BasePlayerEventOnVideoUpdate");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mEndPageLayout != null) {
            removeView(mEndPageLayout.getView());
        }
        // Cancels any recommendation request still in flight.
        mCompositeSubscription.clear();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        readFromPlayParam();
    }

    private void readFromPlayParam() {
        // Without player params the previous field values are kept unchanged.
        if (getPlayerParams() == null) {
            return;
        }
        ParamsBundle bundle = getParamsAccessor();
        mIsFollowed = (boolean) bundle.getValue("bundle_key_player_params_favorite_follow", false);
        mFollowStatusView = (String) bundle.getValue("bundle_key_player_params_favorite_follow_view", "");
        mFollowIcon = (String) bundle.getValue("bundle_key_player_params_favorite_follow_icon", "");
        mBanugmiCover = (String) bundle.getValue("bundle_key_bangumi_cover", "");
        mType = String.valueOf(bundle.getValue("bundle_key_season_type", 0));

        mHasInteracton = (boolean) bundle.getValue("bundle_key_bangumi_has_interaction_ep", false);
        mIsLastInteractionEp = (boolean) bundle.getValue("bundle_key_bangumi_is_interaction_last_ep", false);
    }

    @Override
    public void onEvent(String event, Object... args) {
        // A new playing page drops the end page. removeView also resets mEndPageShow.
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            if (mEndPageLayout != null) {
                removeView(mEndPageLayout.getView());
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            if (Boolean.TRUE.equals(args[0]) && mEndPageLayout != null) {
                removeView(mEndPageLayout.getView());
            }
        } else if ("DemandPlayerEventPlayPause".equals(event)) {
            // A TRUE first argument suppresses showEndPage until a later event clears it. The
            // sleep window dismiss below is one such event.
            mTempPlayPause = args != null && args.length > 0 && Boolean.TRUE.equals(args[0]);
        } else if ("DemandPlayerEventSleepWindowDismiss".equals(event)) {
            mTempPlayPause = false;
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // Re-reads the bundle so the cover, follow and interaction fields match the new video.
            readFromPlayParam();
        } else if ("PgcPlayerEventFollowStateChanged".equals(event)) {
            // Missing or mistyped arguments fall back to false and empty strings. The result is
            // pushed to the page currently built, if any.
            mIsFollowed = args.length > 0 && Boolean.TRUE.equals(args[0]);
            mFollowStatusView = args.length > 1 && args[1] instanceof String ? (String) args[1] : "";
            mFollowIcon = args.length > 2 && args[2] instanceof String ? (String) args[2] : "";
            change(mIsFollowed, mFollowStatusView, mFollowIcon);
        } else if ("PgcPlayerEventEnableEndPage".equals(event)) {
            // An event with no arguments disables the end page, because the flag becomes false.
            mEndPageEnabled = args.length > 0 && Boolean.TRUE.equals(args[0]);
        } else if ("DemandPlayerEventIsHigherPopupShown".equals(event)) {
            // Only answers popup queries while the end page is shown, and ignores queries with
            // fewer than two arguments or wrong types.
            if (!mEndPageShow) {
                return;
            }
            if (args.length <= 1 || !(args[0] instanceof DemandPlayerEvent.DemandPopupWindows) || !(args[1] instanceof DemandPlayerEvent.PopupQueryResult)) {
                return;
            }
            DemandPlayerEvent.PopupQueryResult result = (DemandPlayerEvent.PopupQueryResult) args[1];
            DemandPlayerEvent.DemandPopupWindows window = (DemandPlayerEvent.DemandPopupWindows) args[0];
            // Appends true when the queried window's priority value is below Pay_Episode's. For
            // example, priority 2 against 5 adds true, and 7 against 5 adds false.
            result.items.add(window.priority < DemandPlayerEvent.DemandPopupWindows.Pay_Episode.priority);
        }
    }


    /**
     * The horizontal page gets the follow flag and the stored status text. The full-screen
     * vertical page also gets the icon. Any other page type, or no page, is left unchanged.
     */
    public void change(boolean isFollow, String followStatusView, String followIcon) {
        if (mEndPageLayout instanceof BangumiHorizontalEndPage) {
            ((BangumiHorizontalEndPage) mEndPageLayout).updateFollowState(isFollow, mFollowStatusView);
        } else if (mEndPageLayout instanceof BangumiVerticalEndPageView) {
            ((BangumiVerticalEndPageView) mEndPageLayout).setFollowState(isFollow, followStatusView, followIcon);
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode from, PlayerScreenMode to) {
        // Re-shows with the target mode, so obtainEndPage builds a page matching the new mode.
        if (mEndPageShow) {
            showEndPage(mRecommendData, to);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mEndPageShow) {
            showEndPage(mRecommendData, getCurrentScreenMode());
        }
    }

    /**
     * Watch-later players never show the end page, because showEndPage checks this first.
     */
    private boolean isWatchLaterPlayer() {
        ParamsBundle config = ParamsBundle.fromParams(getPlayerParams());
        return (boolean) config.getValue("bundle_key_watch_later", false);
    }

    private void fetchDataAndShowEndPage() {
        if (getRootView() == null) {
            return;
        }
        final PlayerScreenMode curMode = getCurrentScreenMode();
        // Cached data skips both the network request and hiding the controllers.
        if (BangumiSeasonHelper.hasSeasonRecommends(mRecommendData)) {
            showEndPage(mRecommendData, curMode);
            return;
        }
        final PlayerParams item = getPlayerParams();
        if (item == null || item.videoParams == null) {
            return;
        }
        mSeasonId = String.valueOf(item.videoParams.getResolveParams().getSeasonId());
        final ParamsBundle config = ParamsBundle.fromParams(item);
        mSeasonType = (int) config.getValue("bundle_key_season_type", 1);
        // Controllers are hidden before the request, so they stay out of the way while the data
        // loads.
        hideMediaControllers();
        postEvent("DemandPlayerEventHideControl");

        // observeOn moves the callback to the main thread before any view is touched. Adding the
        // request to the composite subscription lets onActivityDestroy cancel it.
        mCompositeSubscription.add(mPlatformRepository.fetchRelatedRecommend(mSeasonId, mSeasonType, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    mRecommendData = data;
                    showEndPage(mRecommendData, curMode);
                }, throwable -> {
                    // On failure showEndPage receives null and returns at once, so no page
                    // appears.
                    showEndPage(null, curMode);
                }));

    }

    private void showEndPage(@Nullable BangumiRelatedRecommend data, PlayerScreenMode playerScreenMode) {
        // Nothing shows without recommended seasons, while a pause is held, or in a watch-later
        // player.
        if (isWatchLaterPlayer() || mTempPlayPause || data == null || data.getSeason().isEmpty()) {
            return;
        }
        final PlayerParams item = getPlayerParams();
        if (item == null || item.videoParams == null) {
            return;
        }
        // Eligibility is checked again because the state may have changed while the request was in
        // flight.
        if (canShowEndPage(item)) {
            final ViewGroup controllerRootView = getControllerContainer();
            if (controllerRootView == null) {
                return;
            }
            mEndPageLayout = obtainEndPage(playerScreenMode);
            if (mEndPageLayout == null) {
                mEndPageShow = false;
                return;
            }
            // Detaching first means addView, which skips views that already have a parent, always
            // attaches the page to the current container exactly once.
            removeView(mEndPageLayout.getView());
            addView(controllerRootView, mEndPageLayout.getView());
            hideMediaControllers();
            ParamsBundle config = ParamsBundle.fromParams(item);
            String title = (String) config.getValue("bundle_key_player_params_title", "");
            mSeasonId = String.valueOf(item.videoParams.getResolveParams().getSeasonId());
            boolean hasVideo = item.hasVideo();

            // Full-screen vertical shows episode stats from the extra params, using "-" for any
            // missing count and an empty description.
            if (playerScreenMode.equals(PlayerScreenMode.VERTICAL_FULLSCREEN)) {
                String desc = "";
                String play = "-";
                String danmu = "-";
                String fav = "-";
                ResolveResourceParams.ExtraParams params = getPlayerParams().videoParams.getResolveParams().mExtraParams;
                if (params != null) {
                    desc = params.get("newest_ep_desc", "");
                    play = params.get("synthesize_play_num", "-");
                    danmu = params.get("player_num", "-");
                    fav = params.get("follow_num", "-");
                }
                mEndPageLayout.showWithExtras(title, mBanugmiCover, mSeasonId, desc, play, danmu, fav, data);
            } else {
                // The last interactive episode is passed as having no available next item.
                mEndPageLayout.show(title, mBanugmiCover, mSeasonId, hasVideo, !mIsLastInteractionEp, data);
            }
            mEndPageShow = true;
            postEvent("DemandPlayerEventShowControl");
            // Other popup windows are dismissed, with EndPage given as the source.
            postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.EndPage);
        } else {
            mEndPageShow = false;
        }
    }

    private IBangumiEndPage obtainEndPage(PlayerScreenMode screenMode) {
        // A page is rebuilt only when none exists or its screen mode differs. Otherwise the
        // existing view is reused with its listeners.
        boolean isModeChanged = mEndPageLayout == null || mEndPageLayout.getScreenMode() != screenMode;
        if (isModeChanged) {
            ViewGroup rootView = getRootView();
            if (rootView == null) {
                return null;
            }
            if (mEndPageLayout != null) {
                // The old page is hidden before its reference is replaced.
                mEndPageLayout.setVisible(false);
            }
            if (screenMode.equals(PlayerScreenMode.LANDSCAPE)) {
                mEndPageLayout = new BangumiHorizontalEndPage(rootView.getContext());
                ((BangumiHorizontalEndPage) mEndPageLayout).setSeasonType(mSeasonType);
                // Newly built landscape and full-screen vertical pages get the current follow
                // state right away. The thumb page does not.
                change(mIsFollowed, mFollowStatusView, mFollowIcon);
            } else if (screenMode.equals(PlayerScreenMode.VERTICAL_FULLSCREEN)) {
                mEndPageLayout = new BangumiVerticalEndPageView(rootView.getContext());
                ((BangumiVerticalEndPageView) mEndPageLayout).setSeasonType(mSeasonType);
                change(mIsFollowed, mFollowStatusView, mFollowIcon);
            } else if (screenMode.equals(PlayerScreenMode.VERTICAL_THUMB)) {
                mEndPageLayout = new BangumiVerticalEndPage(rootView.getContext());
                ((BangumiVerticalEndPage) mEndPageLayout).setSeasonType(mSeasonType);
            }
            mEndPageLayout.setOnMenuClickListener(new EndPageMenuClickListener());
            // Opens the recommended season's detail page and reports the click with screen mode 0,
            // which reportClick records as "full".
            mEndPageLayout.setOnBangumiClickListener((v, season, position) -> {
                if (getActivity() != null) {
                    BangumiRouter.startDetailActivity(getActivity(), String.valueOf(season.seasonId), 0, PageKeys.INSTANCE.getDefaultValue());
                }
                reportClick(mSeasonId, position, mSeasonType, String.valueOf(season.seasonId), 0);
            });
            mEndPageLayout.setOnDismissListener((view, shouldReport) -> {
                // Clearing the reference makes the next show build a fresh page.
                mEndPageLayout = null;
                mEndPageShow = false;
                postEvent("DemandPlayerEventHideControl");
            });
        }
        return mEndPageLayout;
    }

    private boolean canShowEndPage(PlayerParams item) {
        // Requires an episode, an enabled end page, no interaction edges and no ad playing.
        boolean result = !PlayerAdapterHelper.hasInteractionEdges(this) && item != null && item.isEpisode() && mEndPageEnabled
                && !PlayerHelperKt.isAdPlaying(this);
        boolean last = false;
        // The current item counts as last when there is one resolve param, or when the selected
        // index equals length minus 1. For example, length 4 with index 3 is last. Any exception
        // leaves last false, which blocks the page.
        try {
            if (item.videoParams.getResolveParamsArray().length == 1
                    || getPlayerParamsHolder().getSelectedIndex() == item.videoParams.getResolveParamsArray().length - 1) {
                last = true;
            }
        } catch (Exception e) {
        }
        // Only interact modes 0, 1 and 3 allow the page.
        result = result && last && (item.videoParams.interactMode == 1 || item.videoParams.interactMode == 3 || item.videoParams.interactMode == 0);
        return result;
    }

    private void removeView(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // Reset even when the view was not attached, so any removal call marks the page hidden.
        mEndPageShow = false;
    }

    private void addView(ViewGroup root, View v) {
        if (root != null && v != null && v.getParent() == null) {
            root.addView(v);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (getContext() == null) {
            return;
        }
        // For an interactive episode with no interaction param that is not the last interactive
        // episode, extra event 50007 is fed, the same as PLAY_NEXT. The method then returns
        // without calling super.onCompletion.
        if (canShowEndPage(getPlayerParams())) {
            final ResolveResourceParams params = getPlayerParams().videoParams.getResolveParams();
            if (mHasInteracton && params.mInterParam == null && !mIsLastInteractionEp) {
                // 互动视频，只有当播放完最后一个选择节点的时候，才显示EndPage
                feedExtraEvent(50007);
                return;
            }
            // 剧集播放完成展示结束页
            fetchDataAndShowEndPage();
        }
        super.onCompletion(mp);
    }


    public ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    /**
     * Returns true only with account info and a logged-in account. Otherwise it requests login and
     * returns false. A null context returns false without a login request.
     */
    private boolean checkStatus() {
        boolean login = false;
        Context context = getContext();
        if (context != null) {
            if (BiliAccount.getInstance(context).getAccountInfo2() != null
                    && BiliAccount.getInstance(context).isLoggedIn()) {
                login = true;

            } else {
                showLoginActivity();
                login = false;
            }
        }

        return login;
    }

    private void showLoginActivity() {
        if (mPlayerController != null) {
            // Vertical playback opens login through the router, and other modes ask the player
            // for it (DemandPlayerEventRequestLogin). Nothing opens without a player.
            if (isVerticalPlaying()) {
                PlayerRouting.CommonRouter.openLogin(getActivity(), 2336, null);
            } else {
                postEvent("DemandPlayerEventRequestLogin", 2336);
            }
        }
    }

    /**
     * Position is zero-based, so position 0 is reported as order_id "1". Screen mode 1 maps to
     * "half" and any other value to "full".
     */
    private void reportClick(String seasonId, int position, int type, String recSeasonId, int screenMode) {
        Map params = ParamsBuilder.newBuilder()
                .put("seasonid", seasonId)
                .put("order_id", ParseUtils.intToString(position + 1))
                .put("season_type", ParseUtils.intToString(type))
                .put("rec_seasonid", recSeasonId)
                .put("screen_display", screenMode == 1 ? "half" : "full")
                .getParams();
        EventReporter2.report(false, "pgc.pgc-video-detail.related-player.*.click", params);
    }

    @Override
    public void onRelease() {
        // Hides the page view but keeps the reference.
        super.onRelease();
        if (mEndPageLayout != null) {
            mEndPageLayout.setVisible(false);
        }
    }

    /**
     * Turns menu buttons into player events or extra events. BANGUMI has no branch, so it does
     * nothing here.
     */
    private class EndPageMenuClickListener implements IBangumiEndPage.OnMenuClickListener {

        @Override
        public void onClick(IBangumiEndPage page, Type type, String extras) {
            switch (type) {
                case PLAY_NEXT:
                    feedExtraEvent(50007);
                    break;
                case BACK:
                    performBackPressed();
                    break;
                case REPLAY:
                    // Interactive videos replay through the interaction node event. Other videos
                    // post a replay event and resume. Either way the page is hidden.
                    if (getPlayerParams() != null && getPlayerParams().videoParams.hasInterParam()) {
                        postEvent("DemandPlayerEventOnInteractPlayNode", -1, 0, 1);
                    } else {
                        postEvent("BasePlayerEventOnEndPageReplayClick");
                        resume();
                    }
                    page.setVisible(false);
                    break;
                case SHARE:
                    postEvent("BasePlayerEventRequestForShare");
                    break;
                case VERTICAL_SHARE:
                    feedExtraEvent(50010);
                    break;
                case FOLLOW:
                    // Follow is fed only when checkStatus confirms login. Otherwise checkStatus
                    // has already requested login.
                    if (checkStatus()) {
                        feedExtraEvent(50001);
                    }
                    break;
            }
        }
    }
}
