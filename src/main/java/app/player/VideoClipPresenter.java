/*
 * Presenter for the single-clip light browser. It loads the clip's details, plays the clip through
 * the shared PlayerHolder, and handles follow, unfollow, favourite, report and share actions.
 * onDataRequested or onPageRefresh loads the clip on an IO thread and then hands it to the view
 * for playing. onStop and onStart pause playback and later resume it only if it had been playing.
 * The attachFragment2 call opens ClipOptionDialog with shareCallback. The actionPending flag keeps
 * the browser open while the share menu or report dialog is up.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;

import bolts.Task;

import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.following.widget.ShareSuccessTipView;
import com.bilibili.bplus.following.lightBrowser.ui.BaseLightBrowserPresenter;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoClipPresenter extends BaseLightBrowserPresenter<VideoClipCard>
        implements VideoClipContract.Presenter, ShareCallbacks.ShareCallback {

    private VideoClipContract.View2 view;
    /**
     * Picked by the live-channel flag and passed as the business type to the follow and unfollow
     * calls.
     */
    private int bizType = AppEnvironment.isLiveChannel() ? 37 : 51;
    private ClipDataSource dataSource;
    private ClipVideoItem clipItem;
    private PlaybackPauseGuard pauseGuard;
    private ShareCallbacks shareHelper;
    /**
     * True while a follow-up UI from the option menu (share menu or report dialog) is open. The
     * menu's dismiss listener checks it before dismissing the browser.
     */
    private boolean actionPending = false;
    private PlayerHolder playerController;
    private VideoClipCard clipCard;

    /**
     * Remembers whether the clip was playing when paused, so resumeIfPaused acts only if this
     * guard did the pausing.
     */
    class PlaybackPauseGuard {
        private boolean wasPlaying = false;

        void resumeIfPaused() {
            if (wasPlaying) {
                resumePlayer();
            }
        }

        void pauseIfPlaying() {
            // Overwritten on every pause call, so two stops in a row leave it false, because the
            // second check sees a paused player.
            wasPlaying = isPlayerPlaying();
            if (wasPlaying) {
                pausePlayer();
            }
        }
    }

    public VideoClipPresenter(@NotNull VideoClipContract.View2 view,
                              @NotNull PlayerHolder playerController, FollowingCard card, VideoClipCard cardInfo) {
        super(view, card);
        this.view = view;
        pauseGuard = new PlaybackPauseGuard();
        shareHelper = new ShareCallbacks(this.view.getActivity(), this);

        // Any music already playing is stopped before the clip player starts.
        if (FollowingRouteHelper.isMusicPlaying(view.getContext())) {
            FollowingRouteHelper.stopMusic(view.getContext());
        }
        this.playerController = playerController;
        clipCard = cardInfo;
        // The data source is built from the card's original type and the clip item id; it is only
        // queried when the clip is loaded.
        dataSource = createDataSource(card.getOriginalType(), clipCard.item.id);
        this.view.bindCardData();
    }

    @Override
    public void onStart() {
        // Paired with onStop: playback resumes only if onStop paused a playing clip.
        resumeAfterShare();
    }

    @Override
    public void onStop() {
        pauseForShare();
    }

    @Override
    public void onRelease() {

    }

    private ClipDataSource createDataSource(int type, long id) {
        Intent intent = new Intent();
        ClipDefaultSource.putSingleArgs(intent, type, id);
        return new ClipDefaultSource(intent);
    }

    @Override
    public void onDataRequested() {
        // Interaction stays disabled during the load; only the error path below turns it back on.
        view.setInteractionEnabled(false);
        loadClipDetail();
    }

    private void loadClipDetail() {
        Observable
                .fromCallable(() -> dataSource.loadPageWithCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                            // Only the first entry of the loaded page's list is used as this
                            // browser's clip.
                            clipItem = (ClipVideoItem) ((List) pair.first).get(0);
                            view.showClipItem(clipItem);
                            // The clip is shown and then played; bindClipItem skips playing only
                            // when clipItem is null.
                            bindClipItem();
                        }
                        ,
                        error -> {
                            view.setInteractionEnabled(true);
                        });
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        loadClipDetail();
    }

    private void bindClipItem() {
        if (clipItem != null) {
            view.playClip(clipItem);
        }
    }

    @Override
    protected void bindCard(FollowingCard<VideoClipCard> cardInfo) {
        // Cards missing cardInfo or description are left unchanged.
        if (cardInfo.cardInfo == null || cardInfo.description == null) {
            return;
        }
        long replys = cardInfo.cardInfo.item.reply;
        // The comment count is copied only when non-negative, so a negative reply value keeps the
        // existing count.
        if (replys >= 0) {
            cardInfo.description.comment = replys;
        }
        cardInfo.description.traceTitle = cardInfo.cardInfo.item.description;
        cardInfo.userName = getUserName(cardInfo);
        // An empty jump url and canExpand false keep the card from linking elsewhere or expanding
        // its text.
        cardInfo.jumpUrl = "";
        cardInfo.cover = getCoverUrl(cardInfo.cardInfo);
        cardInfo.canExpand = false;
        cardInfo.showText = getDescriptionText(cardInfo.cardInfo);
    }

    private String getDescriptionText(@NonNull VideoClipCard cardInfo) {
        // Returns null when the card has no item, so the shown text is then null.
        return cardInfo.item != null ? cardInfo.item.description : null;
    }

    private String getCoverUrl(@NonNull VideoClipCard cardInfo) {
        // Falls back to an empty string when there is no item or no cover.
        return cardInfo.item != null && cardInfo.item.cover != null ? cardInfo.item.cover.defaultCover : "";
    }

    private String getUserName(@NonNull FollowingCard<VideoClipCard> cardInfo) {
        return cardInfo.getDescription() != null && cardInfo.getDescription().profile != null && cardInfo.getDescription().profile.info != null ? cardInfo.getDescription().profile.info.userName : "";
    }

    @Override
    public void onPageLoaded() {
        // The shoot button is hidden when the viewer already follows the author; then the player
        // is paused and released from its container.
        if (clipItem != null && clipItem.mClipUser.isFollowed) {
            view.hideShootButton();
        }
        pausePlayer();
        detachPlayer();
    }

    @Override
    public void onAvatarClicked() {
        if (clipCard != null && clipCard.user != null) {
            long uid = 0;
            try {
                // A uid that is not a number is reported, and the author space is still opened
                // with uid 0.
                uid = Long.parseLong(clipCard.user.uid);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
            CardRouter.openAuthorSpace(view.getContext(), uid);
        }
    }

    @Override
    public void onFollowClicked() {
        if (clipItem != null) {
            view.onBrowserShown();
            // Logged-out users are sent to login with request code 103 instead of following.
            if (AccountLoginHelper.isLoggedIn(view.getContext())) {
                // Unfollowing asks for confirmation first. The dismiss listener dismisses the
                // browser after either button, or after any other way of closing the dialog.
                if (clipItem.mClipUser.isFollowed) {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(R.string.title_tip_cancel_follow_up)
                            .setNegativeButton(R.string.title_think_more, (dialog, i) -> {
                                dialog.dismiss();
                            })
                            .setPositiveButton(R.string.title_cancel_follow_up, (dialog, i) -> {
                                unfollow((int) clipItem.mClipUser.mUid);
                                dialog.dismiss();
                            })
                            .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                                view.dismissBrowser();
                            })
                            .create().show();
                } else {
                    follow((int) clipItem.mClipUser.mUid);
                }
            } else {
                AccountLoginHelper.startLoginFromActivity(view.getActivity(), 103);
            }
        }
    }

    private void follow(final int fuid) {
        // Nothing happens for uid 0 or for the signed-in account's own mid.
        if (fuid == 0 || fuid == BiliAccount.getInstance(view.getContext()).getMid()) {
            return;
        }
        // The browser is closed and the follow control disabled before the request, so repeated
        // taps cannot start a second follow.
        view.dismissBrowser();
        view.disableAttention();
        ClipVideoPlayerApiClient.getInstance().followUp(fuid, bizType, new ApiCallback<String>() {
            @Override
            public void onSuccess(@Nullable String response) {
                view.onResultCode(R.string.tip_follow_succ);
                view.onAttentionChanged(true);
                updateFollowState(fuid, true);
            }

            @Override
            public void onError(Throwable throwable) {
                // Codes -665 and 22006 open the attention-limit dialog, -611 and 22009 show the
                // limit message, and other API codes show the generic failure.
                if (throwable instanceof LiveBiliApiException) {
                    final LiveBiliApiException apiException = (LiveBiliApiException) throwable;
                    if (apiException.mCode == -665 || apiException.mCode == 22006) {
                        AttentionLimitDialogs.show(view.getContext(), 4);
                    } else if (apiException.mCode == -611 || apiException.mCode == 22009) {
                        view.onResultCode(R.string.tip_follow_is_limited);
                    } else {
                        view.onResultCode(R.string.tip_follow_fail);
                    }
                } else if (throwable instanceof IOException) {
                    view.onResultCode(R.string.tip_no_network);
                } else {
                    view.onResultCode(R.string.tip_follow_fail);
                }
                // On every failure the view's follow state is set back to not following.
                view.onAttentionChanged(false);
            }
        });
    }

    private void unfollow(final int fuid) {
        if (fuid == 0 || fuid == BiliAccount.getInstance(view.getContext()).getMid()) {
            return;
        }
        // NetworkErrorSubscriber handles errors through its own onError, and onGenericError
        // supplies the cancel-failure message.
        ClipVideoPlayerApiClient.getInstance().unfollowUp(fuid, bizType, new NetworkErrorSubscriber<String>(view) {
            @Override
            public void onSuccess(@Nullable String response) {
                view.onResultCode(R.string.tip_cancel_follow_succ);
                view.onAttentionChanged(false);
                updateFollowState(fuid, false);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A failed unfollow restores the view to following.
                view.onAttentionChanged(true);
            }

            @Override
            public void onGenericError() {
                view.onResultCode(R.string.tip_cancel_follow_fail);
            }
        });
    }

    private void updateFollowState(int fuid, boolean ss) {
        if (clipItem != null) {
            // The cached follow flag changes only when the uid is the current clip's author;
            // replies for any other uid are ignored.
            if (clipItem.mClipUser.mUid == fuid) {
                clipItem.mClipUser.isFollowed = ss;
            }
        }
    }

    public void resumeAfterShare() {
        if (pauseGuard != null) {
            pauseGuard.resumeIfPaused();
        }
    }

    public void pauseForShare() {
        if (pauseGuard != null) {
            pauseGuard.pauseIfPlaying();
        }
    }

    private ClipOptionDialog.ClipOptionListener shareCallback = new ClipOptionDialog.ClipOptionListener() {
        @Override
        public void onShare(FragmentActivity activity) {
            // Does nothing while view.hasMoreData() is true.
            if (view.hasMoreData()) return;
            // Sharing is offered only for a loaded clip whose video is not marked isUnExist.
            if (clipItem != null && !clipItem.mClipVideo.isUnExist) {
                if (clipItem != null) {
                    // Set when the share menu opens. Only the share menu's onDismiss clears it.
                    actionPending = true;
                    app.player.ShareMenuBuilder.create(activity)
                            .addMenus(new ShareMenuBuilder(activity)
                                    .addItems(ShareMenuBuilder.getAllChannels())
                                    .getGroups())
                            .setShareCallback(VideoClipPresenter.this)
                            .setOnMenuVisibilityChangeListener(new OnMenuVisibilityChangeListener() {
                                @Override
                                public void onMenuShow() {
                                }

                                @Override
                                public void onMenuDismiss() {
                                    // Closing the share menu clears the pending flag and dismisses
                                    // the browser, because the option menu's dismiss listener did
                                    // not run on the share path.
                                    actionPending = false;
                                    view.dismissBrowser();
                                }
                            })
                            .show();
                } else {
                    view.onResultCode(R.string.tip_share_noVideoId);
                }
            }
        }

        @Override
        public void onCopy(long vcId) {
            // The id is copied as its decimal text. actionPending stays false, so closing the
            // option menu dismisses the browser.
            ClipboardUtils.copyToClipboard(view.getContext(), String.valueOf(vcId));
            view.onResultCode(R.string.snapshot_copy_suc);
        }

        @Override
        public void onCollect(long vcId, String action) {
            ClipVideoPlayerApiClient.getInstance().collectVideo(vcId, action, new OkRetroGeneralCallback<Void>() {
                @Override
                public void onSuccess(Void resp) {
                    // An action of "add" marks the clip as favourited; "cancel" clears isFav,
                    // which the next option menu uses to pick its label.
                    boolean result = action.equals("add");
                    view.onResultCode(result ? R.string.clip_collect_success : R.string.clip_uncollect_success);
                    clipItem.mClipVideo.isFav = result;
                }

                @Override
                public void onError(Throwable t) {
                    view.onResultCode(R.string.title_no_data_loading);
                }

                @Override
                public boolean isCancel() {
                    // The callback reports itself cancelled when view.hasMoreData() is true.
                    return view != null && view.hasMoreData();
                }

            });
        }

        @Override
        public void onReport(long vcId) {
            // Set before the option menu's final dismiss runs, so that menu's dismiss listener
            // leaves the browser open while the report dialog shows.
            actionPending = true;
            ClipReportDialogFragment dialog = new ClipReportDialogFragment();
            dialog.setListener(new ClipReportCallback() {
                @Override
                public void onReport(String reason, long item) {
                    ClipVideoPlayerApiClient.getInstance().reportVideo(vcId, reason, item, new ApiCallback<String>() {
                        @Override
                        public void onSuccess(@Nullable String response) {
                            view.onResultCode(R.string.tip_report_succ);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A non-empty server message from the error is shown as is; otherwise
                            // the generic report-failure text is used.
                            String msg = throwable.getMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                view.onResultMessage(msg);
                            } else {
                                view.onResultCode(R.string.tip_report_fail);
                            }
                        }
                    });
                }

                @Override
                public void onDismiss(boolean dismiss) {
                    // Closing the report dialog clears the pending flag and dismisses the browser.
                    actionPending = false;
                    view.dismissBrowser();
                }
            });
            dialog.show(view.getActivity().getSupportFragmentManager(), "ClipPlayerReportDialog");
            view.onBrowserShown();
        }
    };

    @Override
    public void attachFragment2(Fragment fragment) {
        // Does nothing until the clip has loaded. Logged-out users are sent to login with request
        // code 103.
        if (clipItem != null) {
            if (AccountLoginHelper.isLoggedIn(view.getContext())) {
                view.onBrowserShown();
                // The dialog receives the clip id, author uid and current favourite flag, which
                // decide its report row and collect label.
                ClipOptionDialog menuDialog = new ClipOptionDialog(view.getActivity(), clipItem.mClipVideo.mId, clipItem.mClipUser.mUid, clipItem.mClipVideo.isFav);
                menuDialog.setListener(shareCallback);
                // Copy and collect leave actionPending false, so the browser is dismissed with the
                // menu. Report sets the flag first, so the browser stays open.
                menuDialog.setOnDismissListener(dialog -> {
                    if (!actionPending) {
                        view.dismissBrowser();
                    }
                });
                menuDialog.show();
            } else {
                AccountLoginHelper.startLoginFromFragment(fragment, 103);
            }
        }
    }

    @Override
    public Bundle getShareContent(String channel) {
        Bundle shareBundle = null;
        // With no loaded clip, null is returned as the share content.
        if (clipItem == null) {
            return shareBundle;
        }
        String title = getShareTitle(clipItem.mClipVideo.mDesc);
        String link = buildShareUrl(clipItem.mClipVideo.mId);
        String text = getShareText(clipItem.mClipUser.mName);
        // Supported channels get an extra bundle that carries the author id, the clip id and
        // content type 1; every other channel gets generic title, text, link and image content.
        if (ShareSupportChecker.isSupported(channel)) {
            // The cover url is null when the clip has no cover.
            String image = clipItem.mClipVideo.mCover != null ? clipItem.mClipVideo.mCover.mDefault : null;
            String description = clipItem.mClipVideo.mDesc;
            long uid = clipItem.mClipUser.mUid;
            String authorName = clipItem.mClipUser.mName;
            shareBundle = new ShareExtraBuilder().setCoverUrl(image).setAuthorId(uid).setAuthorName(authorName).setDescription(description).setContentId(clipItem.mClipVideo.mId).setContentType(1).build();
        } else {
            // The thumbnail falls back to the author's head image when the cover is missing or its
            // default url is empty.
            String thumb = clipItem.mClipVideo.mCover != null && !TextUtils.isEmpty(clipItem.mClipVideo.mCover.mDefault) ? clipItem.mClipVideo.mCover.mDefault : clipItem.mClipUser.mHeadUrl;
            File file = null;
            try {
                // A failed cache lookup leaves file null, and the bundle then carries no image
                // path.
                file = ImageLoader.getInstance().getFileForUrl(thumb);
            } catch (Exception e) {
            }

            // Per channel: SINA uses the title, GENERIC uses "title, link", COPY uses the link
            // alone, and any other channel keeps the author-name text. Example: title T and link L
            // give "T, L" for GENERIC.
            if (TextUtils.equals(channel, "SINA")) {
                text = title;
            } else if (TextUtils.equals(channel, "GENERIC")) {
                text = title + ", " + link;
            } else if (TextUtils.equals(channel, "COPY")) {
                text = link;
            }
            // The image path is set only when a cached file exists on disk.
            shareBundle = new ShareContentBuilder().setTitle(title).setContent(text).setTargetUrl(link).setImageUrl(thumb).setImagePath(file != null && file.exists() ? file.getAbsolutePath() : null).setContentType("type_video").build();
        }
        return shareBundle;
    }

    private String buildShareUrl(long id) {
        // Appends the clip id and a bilifrom flag; for example, id 42 outside the live channel
        // ends in "vc=42&bilifrom=0".
        return "http://vc.bilibili.com/mobile/detail?vc=" + id + "&bilifrom=" + (AppEnvironment.isLiveChannel() ? 1 : 0);
    }

    private String getShareTitle(String title) {
        return view.getActivity().getString(R.string.share_video_title, title);
    }

    private String getShareText(String name) {
        return view.getActivity().getString(R.string.share_video_text, name);
    }

    @Override
    public void onSuccess(String id, ShareResult result) {
        // For the in-app chat channel, the extras give the target type and id, and a tip is shown
        // that leads to that chat. Every other channel shows a plain success toast.
        if (TextUtils.equals(id, "biliIm")) {
            Bundle data = result.extras;
            if (data != null) {
                int type = data.getInt("share_to_where");
                data.getInt("share_result");
                long targetId = data.getLong("share_to_id");
                showChatEntry(type, targetId);
            }
        } else {
            view.onResultCode(R.string.tip_share_success);
        }
        // The share is reported to the server in the background for every successful channel,
        // provided a clip is loaded.
        Task.callInBackground(() -> {
            if (clipItem != null) {
                ClipVideoPlayerApiClient.getInstance().notifyShareSuccess(clipItem.mClipVideo.mId);
            }
            return null;
        });
    }

    private void showChatEntry(int type, long targetId) {
        ShareSuccessTipView chatEntryView = new ShareSuccessTipView(view.getContext());
        chatEntryView.showIn((android.view.ViewGroup) view.getActivity().findViewById(android.R.id.content), Gravity.BOTTOM);
        chatEntryView.setOnClickListener(v -> {
            // Types 1 and 2 open that conversation with the target id, and type 0 opens the group
            // list; for any other type the tip does nothing when tapped.
            if (type == 1 || type == 2) {
                Router.getGlobal()
                        .withContext(view.getContext())
                        .withExtra("conversation_type", type)
                        .withExtra("reciveid", targetId)
                        .open("activity://im/conversation/");
            } else if (type == 0) {
                Router.getGlobal()
                        .withContext(view.getContext())
                        .open("activity://im/my_group/");
            }
        });
    }

    @Override
    public void onCancel(String s, ShareResult shareResult) {

    }

    @Override
    public void onFailure(String id, ShareResult result) {
        // No failure message is shown while view.hasMoreData() is true. Otherwise the channel's
        // message is used, or the generic failure text when it is empty.
        if (!view.hasMoreData()) {
            String msg = result.extras.getString("share_message");
            view.onResultMessage(TextUtils.isEmpty(msg) ? view.getActivity().getString(R.string.tip_share_failed) : msg);
        }
    }

    /**
     * Player helpers do nothing when no PlayerHolder was given.
     */
    private void pausePlayer() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    /** PlayerHolder.release plays the held clip on (BasePlayerFragment.releasePlayer). */
    private void resumePlayer() {
        if (playerController != null) {
            playerController.release();
        }
    }

    private void detachPlayer() {
        if (playerController != null) {
            playerController.detach();
        }
    }

    private boolean isPlayerPlaying() {
        // Without a PlayerHolder the clip counts as not playing, so the pause guard will not
        // resume it later.
        return playerController == null ? false : playerController.isPlaying();
    }
}
