/*
 * Shows the player's share menu and hands the chosen channel to a ScreenshotSharePresenter built
 * in the constructor. show() opens a bottom popup in landscape and an inline share sheet
 * otherwise. Either way it then calls saveWithCallback on the presenter. Menu clicks post
 * analytics events. COPY is handled here; any other supported channel is passed to the presenter
 * and the listener. The presenter's result callback closes both surfaces and forwards the result.
 * The popup's dismiss listener releases the presenter and closes any menu still open, and
 * shareVideo supplies the presenter with the video's data.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import app.player.AppResources14;
import app.player.OnMenuItemClickListener;
import app.player.ShareMenuBuilder;
import app.player.ShareTracker;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.MenuView;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.features.verticalplayer.ScreenCompatPopupWindow;

class VideoSharePopWindow {
    private PopupWindow popupWindow;
    private PlayerAdapter playerAdapter;
    private FragmentActivity activity;
    private MenuView menuView;
    private View contentView;
    private ShareActionCallback listener;
    private ShareMenuBuilder menuController;
    private ScreenshotController shareActions;
    /**
     * Maps the clicked item id to a (title, share way) pair through ShareMenuHelper.channelToPair.
     * An empty title marks the channel as unsupported, so it is only logged and the click counts
     * as consumed.
     */
    private OnMenuItemClickListener itemClickListener = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem2 item) {
            String channel = item.getId();
            Pair channelPair = ShareMenuHelper.channelToPair(channel);

            String title = (String)channelPair.first;
            String share_way = (String)channelPair.second;
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(share_way)) {
                    // Both report events are posted only when the share way is non-empty; a
                    // channel with a title but no share way still reaches the branches below.
                    VideoSharePopWindow.this.playerAdapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_item_click", "click", share_way, "");
                    PlayerParams playerParams = VideoSharePopWindow.this.playerAdapter.getPlayerParams();
                    if (playerParams != null) {
                        ParamsBundle params = ParamsBundle.fromParams(VideoSharePopWindow.this.playerAdapter.getPlayerParams());
                        // Episodes read the season type from the params bundle, defaulting to 1;
                        // anything else reports 6. For example, a plain video with avid 123 sends
                        // season_type "6" and share_detail_id "123".
                        int season_type = playerParams.isEpisode()?((Integer)params.getValue("bundle_key_season_type", 1)).intValue():6;
                        VideoSharePopWindow.this.playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.share.0.player", new String[]{"share_way", share_way, "season_type", String.valueOf(season_type), "share_detail_type", "1", "share_detail_id", String.valueOf(playerParams.getAvid())}));
                    }
                }

                // COPY saves to the clipboard target, tracks the click, closes the menus and
                // returns true. The tracking label comes from episode id and playback state: a
                // finished non-episode video gives "ugcplayer_end", a playing episode
                // "pgc_player".
                if (TextUtils.equals(channel, "COPY")) {
                    VideoSharePopWindow.this.playerAdapter.postEvent("DemandPlayerEventShareCopyFromEndPage", new Object[]{Boolean.valueOf(false)});
                    VideoSharePopWindow.this.shareActions.onSaveTarget(VideoSharePopWindow.this.activity, "share_to_clipboard");
                    boolean isEpisode = PlayerAdapterHelper.hasEpisodeId(VideoSharePopWindow.this.playerAdapter);
                    boolean isPlayingComplete = VideoSharePopWindow.this.playerAdapter.isPlayingComplete();
                    ShareTracker.report(ShareTracker.ShareEventV2.ofWithClick(channel, isEpisode ? (isPlayingComplete ? "pgcplayer_end" : "pgc_player") : (isPlayingComplete ? "ugcplayer_end" : "ugc_player"), isEpisode ? "" : "main.ugc-video-detail.0.0"));
                    VideoSharePopWindow.this.dismiss();
                    return true;
                } else {
                    // Other channels set the presenter's share content and notify the listener,
                    // then return false, unlike the COPY and unsupported paths, which return true.
                    VideoSharePopWindow.this.shareActions.setShareContent(channel);
                    if (VideoSharePopWindow.this.listener != null) {
                        VideoSharePopWindow.this.listener.canShare(channel);
                    }
                    return false;
                }
            } else {
                BLog.w("VideoSharePopWindow", "current share : [ " + channel + "] not support yet!!");
                return true;
            }
        }
    };

    /**
     * Runs when the landscape popup closes. It drops focus, which show set, releases the
     * presenter, tells the listener, and closes the menu controller only if it is still showing.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            VideoSharePopWindow.this.popupWindow.setFocusable(false);
            VideoSharePopWindow.this.shareActions.release();
            if (VideoSharePopWindow.this.listener != null) {
                VideoSharePopWindow.this.listener.onShareDismiss();
            }

            if (VideoSharePopWindow.this.menuController != null && VideoSharePopWindow.this.menuController.isShowing()) {
                VideoSharePopWindow.this.menuController.dismiss();
            }

        }
    };

    /**
     * Two adapters are taken: the first drives events and screen mode, the second configures the
     * presenter. The presenter callback closes the menus before the listener sees the share
     * result.
     */
    VideoSharePopWindow(PlayerAdapter adapter, FragmentActivity activity, @NonNull PlayerAdapter params) {
        this.playerAdapter = adapter;
        this.activity = activity;
        this.shareActions = new ScreenshotSharePresenter(activity, params);
        this.shareActions.setCallback((state, shareInfo) -> {
            VideoSharePopWindow.this.dismiss();
            if (VideoSharePopWindow.this.listener != null) {
                VideoSharePopWindow.this.listener.onShareResult(state, shareInfo);
            }

        });
    }

    /**
     * saveWithCallback runs after either menu is shown, with a null callback argument.
     */
    public void show(View anchor) {
        PlayerScreenMode mode = this.playerAdapter.getCurrentScreenMode();
        if(PlayerScreenMode.LANDSCAPE.equals(mode)) {
            this.showPopup(anchor, mode);
        } else {
            this.showInlineMenu();
        }
        this.shareActions.saveWithCallback(this.activity, null);
    }

    /**
     * The content view is inflated once and reused, but the menu and its view are rebuilt on every
     * call. If the builder returns null for either, nothing is shown and no popup is created.
     */
    private void showPopup(View anchor, PlayerScreenMode mode) {
        if(this.contentView == null) {
            this.contentView = LayoutInflater.from(this.activity).inflate(AppResources14.Layouts.bili_player_layout_videoshare, null);
        }

        Pair<ShareMenuBuilder, MenuView> sharesPair = ShareMenuHelper.buildPlayerShareMenu(this.activity, this.playerAdapter, this.contentView, this.itemClickListener);
        this.menuController = sharesPair.first;
        this.menuView = sharesPair.second;
        if(this.menuView != null && this.menuController != null) {
            if(this.shareActions instanceof ScreenshotSharePresenter) {
                this.menuController.setShareCallback(((ScreenshotSharePresenter)this.shareActions).getShareListener());
            }
            this.menuController.show();
            if(this.popupWindow == null) {
                // The popup is created on the first successful show, with a half-transparent black
                // background and bottom orientation. Only then is the dismiss listener attached,
                // so later shows reuse the same window and listener.
                this.popupWindow = PlayerPopupHelper.createPopupWindowFull(mode, ScreenCompatPopupWindow.PopOrientation.BOTTOM, this.menuView, this.activity.getResources().getColor(AppResources14.Colors.black_alpha50));
                this.popupWindow.setOnDismissListener(this.dismissListener);
            }

            this.popupWindow.setContentView(this.contentView);
            this.popupWindow.setFocusable(true);
            // With a null anchor the popup is configured and focused but not displayed.
            if(anchor != null) {
                PlayerPopupHelper.showPopupWindowOriented(this.popupWindow, mode, ScreenCompatPopupWindow.PopOrientation.BOTTOM, anchor, -1);
            }
        }
    }

    /**
     * Portrait path: a share sheet with no popup, so the popup dismiss listener never runs for it.
     */
    private void showInlineMenu() {
        this.menuController = ShareMenuHelper.buildPlayerShareSheet(this.activity, this.playerAdapter, this.itemClickListener);
        if(this.shareActions instanceof ScreenshotSharePresenter) {
            this.menuController.setShareCallback(((ScreenshotSharePresenter)this.shareActions).getShareListener());
        }
        this.menuController.show();
    }

    /**
     * Closing the popup fires dismissListener, which releases the presenter; closing only the
     * inline sheet here does not call release.
     */
    public void dismiss() {
        if(this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        if(this.menuController != null && this.menuController.isShowing()) {
            this.menuController.dismiss();
        }
    }

    /**
     * Passes the video's cover, ids, page, title and player params to the presenter, which uses
     * them when a channel is shared.
     */
    void shareVideo(String coverUrl, long avId, int cid, int page, String title, PlayerParams params) {
        this.shareActions.updateParams(coverUrl, avId, cid, page, title, params);
    }

    /**
     * May be null: every call site in this class checks it before use.
     */
    void setListener(ShareActionCallback listener) {
        this.listener = listener;
    }
}
