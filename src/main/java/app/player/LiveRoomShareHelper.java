/*
 * Shows a live room's combined share-and-action menu and supplies the share content and result
 * feedback for it. A caller stores room details with updateShareContentInfo and the audio mode
 * with setAudioOnly, then calls show. show builds a panel of all share channels plus five room
 * actions, and registers this object as the share callback and menuItemClickListener as the click
 * handler. Action items are forwarded to the LiveShareCallback. When a share channel is picked,
 * the panel calls getShareContent for that scene, and the outcome arrives in onSuccess, onFailure
 * or onCancel, which show toasts or a tip. If updateShareContentInfo was never called, the fields
 * keep their defaults of null or 0.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.app.comm.supermenu.core.MenuBuilder;
import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.ui.widget.ShareSuccessTip;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.io.File;

public class LiveRoomShareHelper implements ShareCallbacks.ShareCallback {
    private FragmentActivity activity;
    private long roomId;
    private String title;
    private long authorId;
    private String authorFace;
    private String authorName;
    private boolean audioOnly;
    private PlayerScreenMode screenMode;
    private String coverUrl;
    private String subtitle;

    /**
     * The menu listener and reportShareEvent use this without a null check, so it must be
     * non-null.
     */
    private LiveShareCallback callback;
    //分享面板点击
    private ShareMenuBuilder.ShareMenuClickListener menuItemClickListener = (menuItem) -> {
        // Share channel items only call openShareMenu and return false. The five action ids built
        // in show are dispatched by id below.
        boolean isShare = com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.isShareable(menuItem);
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "onItemClick(), isShare:" + isShare + ", menuId:" + menuItem.getId());

        if (isShare) {
            callback.openShareMenu();
        } else {
            String key = menuItem.getId();
            if (TextUtils.equals(key, "live_feed_back")) {//反馈
                callback.openFeedback();
                // Feedback, settings and report clicks are also reported as click events; launcher
                // and audio-only clicks are not.
                reportMenuClick("53");
                return true;
            }

            if (TextUtils.equals(key, "live_setting")) {//设置
                callback.openSettings();
                reportMenuClick("52");
                return true;
            }

            if (TextUtils.equals(key, "live_launcher")) {//设置快捷方式
                callback.openLauncher();
                return true;
            }

            if (TextUtils.equals(key, "live_report")) {//举报
                callback.openReport();
                reportMenuClick("54");
                return true;
            }

            if (TextUtils.equals(key, "live_audio_only")) {//听音频
                callback.openAudioOnly();
                return true;
            }
        }

        // Reached for share items and for any id not matched above, leaving the click unconsumed.
        return false;
    };

    public LiveRoomShareHelper(FragmentActivity activity, LiveShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    //更新分享信息
    public void updateShareContentInfo(long roomId, String title, long authorId, String authorFace, String coverUrl, String subtitle,
                                       String authorName, PlayerScreenMode screenMode) {
        this.roomId = roomId;
        this.title = title;
        this.authorId = authorId;
        this.authorFace = authorFace;
        this.authorName = authorName;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.screenMode = screenMode;

        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "updateShareContentInfo(), roomId:" + this.roomId + ",title:" + this.title + ",authorFace:" + this.authorFace
                + ", authorName:" + this.authorName + ", screenMode:" + this.screenMode);
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void show() {
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "show()");

        MenuBuilder builder = new MenuBuilder(activity);
        // Both variants use the same id, so the listener handles them alike. Only the label
        // follows audioOnly, which must be set before show to take effect.
        if (audioOnly) {
            builder.addItem("live_audio_only", R.drawable.live_ic_super_menu_audio_only, R.string.live_menu_audio_only_to_play_video);
        } else {
            builder.addItem("live_audio_only", R.drawable.live_ic_super_menu_audio_only, R.string.live_menu_audio_only);
        }
        //设置
        builder.addItem("live_setting", R.drawable.live_super_menu_setting, R.string.live_menu_setting);
        //设置快捷方式
        builder.addItem("live_launcher", R.drawable.live_room_menu_launcher, R.string.live_menu_launcher);
        //反馈
        builder.addItem("live_feed_back", R.drawable.live_super_menu_feedback, R.string.live_menu_feedback);
        //举报
        builder.addItem("live_report", R.drawable.live_super_menu_report, R.string.live_menu_report);
        // The share channels are built as one group and added before the action group, and this
        // helper is registered to receive share results.
        ShareMenuBuilder.create(activity)
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                        .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                        .setSingleGroup(true).getGroups())
                .addMenus(builder.getGroups())
                .setShareCallback(this)
                .setOnMenuItemClickListener(menuItemClickListener) //分享面板点击
                .setScene("live")
                .show();
    }

    private void reportMenuClick(String menuId) {
        ShareTracker.InfoEyesEvent2 event = ShareTracker.InfoEyesEvent2.ofClick(menuId, "live");
        ShareTracker.report(event);
    }

    @Override
    public Bundle getShareContent(String scene) {
        // Reported before the content is built, so each request for a scene counts as a share
        // event even if the share later fails.
        reportShareEvent(scene);
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "getShareContent(), target:" + scene);

        String thumbPath = null;
        File thumb = null;
        try {
            // Looks up a local file for the avatar URL. A lookup error is reported and thumb stays
            // null, which leaves the image path at thumbPath.
            thumb = ImageLoader.getInstance().getFileForUrl(authorFace);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        String shareTitle = title;
        String shareText = getShareText();
        String shareUrl = getShareUrl();
        // Built before the scene overrides below, so the in-app description always uses the plain
        // share text and URL.
        String shareTextAndUrl = shareText + " " + shareUrl;

        // GENERIC, COPY and SINA replace the message text, while WEIXIN_MONMENT and QQ replace the
        // title instead; any other scene keeps the defaults. COPY sends only the room URL with a
        // copy-link source query.
        if (TextUtils.equals(scene, "GENERIC")) {
            shareText = getThirdPartyTitle() + shareUrl;
        } else if (TextUtils.equals(scene, "COPY")) {
            shareText = shareUrl + "?share_source=copy_link";
        } else if (TextUtils.equals(scene, "SINA")) {
            shareText = getSinaContent();
        } else if (TextUtils.equals(scene, "WEIXIN_MONMENT") || TextUtils.equals(scene, "QQ")) {
            shareTitle = getThirdPartyTitle();
        }

        // Scenes the checker supports take the extra-bundle path and return here. The per-scene
        // text and title chosen above reach only the generic bundle further down.
        if (ShareSupportChecker.isSupported(scene)) {
            String imgPath = authorFace;
            String extraTitle = this.title;
            String from = "";
            // For biliDynamic the cover replaces the avatar, and a null cover becomes an empty
            // string. A non-empty subtitle is appended to the title: title T with subtitle S gives
            // "T-S".
            if ("biliDynamic".equals(scene)) {
                imgPath = coverUrl != null ? coverUrl : "";
                if (!TextUtils.isEmpty(subtitle)) {
                    extraTitle = this.title + "-" + subtitle;
                }
                from = "live_detail";
            }
            return new ShareExtraBuilder().setCoverUrl(imgPath).setAuthorId(authorId).setAuthorName(authorName).setTitle(extraTitle)
                    .setContentId(roomId).setContentType(4).setDescription(shareTextAndUrl)
                    .setFrom(from).build();
        }

        // Other scenes get a generic bundle with the avatar URL, plus the local avatar file path
        // when that file exists.
        return new ShareContentBuilder()
                .setTitle(shareTitle)
                .setContent(shareText)
                .setTargetUrl(shareUrl)
                .setImagePath(thumb != null && thumb.exists() ? thumb.getAbsolutePath() : thumbPath)
                .setImageUrl(authorFace)
                .setContentType("type_video")
                .build();
    }

    @Override
    public void onSuccess(String scene, ShareResult result) {
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "onShareSuccess(), media:" + scene);
        // Third-party channels always get a toast. biliIm outside landscape gets a bottom tip
        // whose tap opens an IM share with the result extras. Every other case, including biliIm
        // in landscape, gets the toast.
        if (ShareSupportChecker.isThirdPartyChannel(scene)) {
            ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_success);
        } else if (TextUtils.equals(scene, "biliIm") && screenMode != PlayerScreenMode.LANDSCAPE) {
            //分享成功后弹窗，点击弹窗跳转
            final ShareSuccessTip tipLayout = new ShareSuccessTip(activity);
            tipLayout.showAt(activity, Gravity.BOTTOM);
            tipLayout.setOnClickListener((v) -> {
                ImShareLauncher.launch(activity, result.extras);
            });
        } else {
            ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_success);
        }
    }

    @Override
    public void onFailure(String scene, ShareResult result) {
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "onShareFail(), media:" + scene);
        // Only supported in-app scenes can show a detailed failure, and only when the extras carry
        // share_result 2; a missing key reads as 0 and shows nothing. A non-empty share_message is
        // shown as a long toast, otherwise the generic failure text.
        if (ShareSupportChecker.isThirdPartyChannel(scene)) {
            ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_failed);
        } else if (ShareSupportChecker.isSupported(scene)) {
            if (result != null && result.extras != null) {
                int reqErrorCode = result.extras.getInt("share_result");
                String reqMessage = result.extras.getString("share_message");

                if (reqErrorCode == 2) {
                    if (TextUtils.isEmpty(reqMessage)) {
                        ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_failed);
                    } else {
                        ToastHelper.showLong(AppHolder.getApplication(), reqMessage);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(String scene, ShareResult result) {
        LiveLog.logDebug("LiveRoomShareHelperV2", () -> "onShareCancel(), media:" + scene);
        // Every scene gets the same cancellation toast.
        ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_canceled);
    }

    private String getShareText() {
        return AppHolder.getApplication().getString(R.string.live_share_text, authorName);
    }

    private String getShareUrl() {
        // The room id is appended as the last path segment.
        return "http://live.stream-site.example/" + roomId;
    }

    private String getThirdPartyTitle() {
        return AppHolder.getApplication().getString(R.string.live_share_third_party_title, authorName, title);
    }

    private String getSinaContent() {
        return AppHolder.getApplication().getString(R.string.live_share_sina_content, authorName, title);
    }

    private void reportShareEvent(String scene) {
        // Maps known scene names to report labels. Any unlisted scene, including GENERIC or a null
        // scene, becomes "other".
        String target = TextUtils.equals(scene, "biliIm") ? "bi_message"
                : TextUtils.equals(scene, "SINA") ? "weibo"
                : TextUtils.equals(scene, "WEIXIN") ? "weixin"
                : TextUtils.equals(scene, "WEIXIN_MONMENT") ? "friend"
                : TextUtils.equals(scene, "COPY") ? "link"
                : TextUtils.equals(scene, "QQ") ? "qq"
                : TextUtils.equals(scene, "QZONE") ? "qqzone"
                : TextUtils.equals(scene, "biliDynamic") ? "bi_bo"
                : "other";
        callback.onReportShareEvent(target);
    }

    /**
     * The open methods receive action-menu clicks, and onReportShareEvent receives one label per
     * getShareContent call.
     */
    public interface LiveShareCallback {
        void openFeedback();

        void openSettings();

        void openLauncher();

        void openReport();

        void openAudioOnly();

        void openShareMenu();

        void onReportShareEvent(@NonNull String event);
    }
}
