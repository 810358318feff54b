/*
 * Shows the player's share menu, either inside a bottom popup in landscape or as a standalone
 * share menu in vertical fullscreen, and turns channel clicks into event reports and share
 * actions. The constructor wires a PlayerShare presenter whose result callback closes the menus
 * and then forwards the outcome to the optional ShareActionCallback. show picks the layout by
 * screen mode and then asks the presenter to prepare a screenshot. updateParams should run before
 * any click, because the share-start report reads the PlayerParams it stores. Closing the popup
 * releases the presenter and closes any share menu still showing.
 */
package com.bilibili.bangumi.player.share;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.player.OnMenuItemClickListener;
import app.player.R;
import app.player.ShareMenuBuilder;
import app.player.ShareTracker;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.MenuView;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.features.verticalplayer.ScreenCompatPopupWindow;

class BangumiVideoSharePopWindow {

    private PlayerAdapter player;

    private FragmentActivity activity;

    private PopupWindow popWindow;

    private View menuLayout;

    private ShareMenuBuilder shareMenu;

    /**
     * Typed as PlayerScreenshotHelper but only ever assigned a PlayerShare in the constructor,
     * which is what lets the casts to PlayerShare below succeed.
     */
    private PlayerScreenshotHelper presenter;

    /**
     * Set only by updateParams; while it is null the menu listener skips the share-start report.
     */
    private PlayerParams playerParams;

    private MenuView menuView;

    private ShareActionCallback screenshotListener;

    /**
     * Maps the tapped id to a name and a report code, and posts the click and neuron reports only
     * when both are present. It then either copies to the clipboard and closes the window, or
     * hands the channel on. Ids without a name are only logged. Returns true on the copy and
     * unknown paths and false after handing a channel on.
     */
    private OnMenuItemClickListener menuListener = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem2 menuItem) {
            String shareChannel = menuItem.getId();
            Pair<String, String> result = PlayerShareMenus.getShareChannel(shareChannel);
            String channelName = result.first;
            String channelCode = result.second;
            if (!TextUtils.isEmpty(channelName)) {
                if (!TextUtils.isEmpty(channelCode)) {
                    player.postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_share_item_click", "click", channelCode, "");
                    PlayerParams playerParams = player.getPlayerParams();
                    if (playerParams != null) {
                        ParamsBundle bundle = ParamsBundle.fromParams(player.getPlayerParams());
                        // Non-episode content reports page type 6; episodes report the season type
                        // read from the bundle, with 1 passed as the lookup's default.
                        int pageType = 6;
                        if (playerParams.isEpisode()) {
                            pageType = bundle.getValue("bundle_key_season_type", Integer.valueOf(1));
                        }
                        /************神经元上报**************/
                        player.postEvent(
                                "BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.ReportEvent("player.player.share.0.player",
                                        "share_way", channelCode,
                                        "season_type", "" + pageType,
                                        "share_detail_type", "1",
                                        "share_detail_id", "" + playerParams.getAvid()));
                    }
                }
                // The copy path posts its own event, copies through the presenter, reports a scene
                // chosen by episode id and completion (pgcplayer_end, pgc_player, ugcplayer_end or
                // ugc_player), and closes both menus.
                if (TextUtils.equals(shareChannel, "COPY")) {
                    player.postEvent("DemandPlayerEventShareCopyFromEndPage", false);
                    presenter.doShare(activity, "share_to_clipboard");
                    boolean isPGC = PlayerAdapterHelper.hasEpisodeId(player);
                    boolean isComplete = player.isPlayingComplete();
                    ShareTracker.report(ShareTracker.ShareEventV2.ofWithClick(shareChannel, isPGC ? (isComplete ? "pgcplayer_end" : "pgc_player") :
                             (isComplete ? "ugcplayer_end" : "ugc_player"), isPGC ? "" : "main.ugc-video-detail.0.0"));
                    dismiss();
                } else {
                    if (screenshotListener != null) {
                        screenshotListener.canShare(shareChannel);
                    }
                    // This playerParams is the field set by updateParams, not the local from the
                    // report block above, which is out of scope here.
                    if (com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.isShareable(menuItem) && playerParams != null) {
                        if (presenter != null) {
                            ResolveResourceParams resolveParams = playerParams.videoParams
                                    .getResolveParams();
                            String fromSpmid = resolveParams.mFromSpmid;
                            String itemId = resolveParams.mSeasonId;
                            long subItemId = resolveParams.mEpisodeId;
                            ((PlayerShare) presenter).getShareHelper()
                                    .reportStart(TextUtils.isEmpty(shareChannel) ? "" : shareChannel,
                                            fromSpmid, itemId, "" + subItemId);
                        }
                    }
                    return false;
                }
            } else {
                // Reached for any id getShareChannel has no name for, null included.
                BLog.w("BangumiVideoSharePopWindow", "current share : [ " + shareChannel + "] not support yet!!");
            }
            return true;
        }
    };

    /**
     * The presenter is built from playerAdapter, while player drives screen mode, events and menu
     * creation. The result callback closes the menus before forwarding the result.
     */
    BangumiVideoSharePopWindow(PlayerAdapter player, FragmentActivity activity,
                               PlayerAdapter playerAdapter) {
        this.player = player;
        this.activity = activity;
        presenter = new PlayerShare(this.activity, playerAdapter);
        presenter.setCallback(new PlayerScreenshotHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, String shareType) {
                dismiss();
                if (screenshotListener != null) {
                    screenshotListener.onShareResult(success, shareType);
                }
            }
        });
    }

    /**
     * Runs whenever the popup closes, through dismiss() or otherwise. It drops focus, releases the
     * presenter and closes the share menu if it is still open.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            popWindow.setFocusable(false);
            presenter.release();

            if (screenshotListener != null) {
                screenshotListener.onShareDismiss();
            }

            if (shareMenu != null && shareMenu.isShowing()) {
                shareMenu.dismiss();
            }
        }
    };

    /**
     * Only landscape and vertical fullscreen are handled; any other mode logs and returns before
     * the screenshot is prepared. The screenshot is still prepared when the landscape path returns
     * early for lack of a menu.
     */
    public void show(View anchorView) {
        PlayerScreenMode screenMode = player.getCurrentScreenMode();
        if (PlayerScreenMode.LANDSCAPE.equals(screenMode)) {
            showLandscapeMenu(anchorView, screenMode);
        } else if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) {
            showVerticalMenu();
        } else {
            BLog.w("BangumiVideoSharePopWindow", "current screen mode not support share menu yet!");
            return;
        }

        presenter.prepareScreenshot(activity, null);
    }

    /**
     * The layout is inflated once and reused, but the menu builder and MenuView are rebuilt on
     * every show. If the layout root isn't a MenuView both come back null and nothing is shown.
     * The popup is displayed only when an anchor is given.
     */
    private void showLandscapeMenu(View anchorView, final PlayerScreenMode screenMode) {
        if (menuLayout == null) {
            menuLayout = LayoutInflater.from(activity).inflate(R.layout.bili_player_layout_videoshare, null);
        }
        Pair<ShareMenuBuilder, MenuView> result = PlayerShareMenus.createMenuForView(activity, player, menuLayout, menuListener);
        shareMenu = result.first;
        menuView = result.second;
        if (menuView == null || shareMenu == null) {
            return;
        }
        if (presenter instanceof PlayerShare) {
            shareMenu.setMenuItemClickListenerDeprecated(((PlayerShare) presenter).getShareCallback());
        }
        shareMenu.show();
        // The popup is created on the first successful show and then reused, so the dismiss
        // listener is attached only once.
        if (popWindow == null) {
            popWindow = PlayerPopupHelper.createPopupWindowFull(
                    screenMode,
                    ScreenCompatPopupWindow.PopOrientation.BOTTOM,
                    menuView, activity.getResources().getColor(R.color.black_alpha50));
            popWindow.setOnDismissListener(dismissListener);
        }
        popWindow.setContentView(menuLayout);
        popWindow.setFocusable(true);
        if (anchorView != null) {
            PlayerPopupHelper.showPopupWindowOriented(popWindow,
                    screenMode, ScreenCompatPopupWindow.PopOrientation.BOTTOM, anchorView, -1);
        }
    }

    /**
     * Vertical fullscreen shows the share menu by itself with no popup, so dismissListener does
     * not run for this path.
     */
    private void showVerticalMenu() {
        shareMenu = PlayerShareMenus.createMenu(activity, player, menuListener);
        if (presenter instanceof PlayerShare) {
            shareMenu.setMenuItemClickListenerDeprecated(((PlayerShare) presenter).getShareCallback());
        }
        shareMenu.show();
    }

    /**
     * Each part is checked first, so a call with nothing open does nothing.
     */
    public void dismiss() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        if (shareMenu != null && shareMenu.isShowing()) {
            shareMenu.dismiss();
        }
    }

    /**
     * The params are kept because the menu listener reads them when it reports the start of a
     * share.
     */
    void updateParams(String cover, long avid, int cid, int page, String title, PlayerParams params) {
        presenter.setVideoInfo(cover, avid, cid, page, title, params);
        this.playerParams = params;
    }

    void setScreenshotListener(ShareActionCallback screenshotListener) {
        this.screenshotListener = screenshotListener;
    }

}
