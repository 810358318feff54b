/*
 * Drives a vertical pager of short clips. It builds a paging adapter from the launch intent, loads
 * the first page off the main thread, and attaches the shared player to the visible item's video
 * container. When the pager settles on a new item, the item is shown, and the player either starts
 * (first load only) or is released until the user taps play. Near either end, the previous or next
 * page is fetched. Menu actions call the clip API and patch the adapter's items in place, wrapping
 * dialogs in a PlayerPauseGuard, while player events arrive through onEvent and flip the isVisible
 * and isLandscape flags that other calls read.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bilibili.okretro.ApiCallback;
import app.player.AccountLoginHelper;
import app.player.AppEnvironment;
import app.player.AppResources7;
import app.player.SystemUiHelper;
import app.player.AttentionLimitDialogs;
import app.player.AutoPlaySettings;
import app.player.BasePlayerFragment;
import app.player.ClipCategoryCodes;
import app.player.ClipDataSource;
import app.player.ClipEventReporter;
import app.player.ClipNavigation;
import app.player.ClipPlayerFreeData;
import app.player.ClipReportCallback;
import app.player.ClipReportDialogFragment;
import app.player.ClipSourceFactory;
import app.player.ClipTimelineSource;
import app.player.ClipboardUtils;
import app.player.EventTracker2;
import app.player.MusicPlayerUtils;
import app.player.NetworkErrorSubscriber;
import app.player.PlayerHelper;
import app.player.PlayerEventListener2;
import app.player.PlayerFragmentController;
import app.player.PlayerParamsFactory4;
import app.player.ShareMenuBuilder;
import app.player.TimeFormat2;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.detail.event.CancelCollectionClipVideoEvent;
import com.bilibili.bplus.clipvideo.ui.detail.event.DeleteClipVideoEvent;
import com.bilibili.bplus.clipvideo.ui.newdetail.ClipMoreDialog;
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShareSuccessPopup;
import com.bilibili.bplus.clipvideo.ui.tags.ClipVideoTagActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

/**
 * One instance is passed as the listener to the adapter, the more-menu, the share menu and the
 * player, so all of their callbacks land in this class.
 */
public class ClipDetailPresenter implements
        PlayerEventListener2,
        ClipDetailAdapter.OnPlayClickListener,
        ClipDetailContract.Presenter,
        ClipMoreDialog.OnMenuActionListener,
        ShareCallbacks.ShareCallback {

    private BaseAppCompatActivity activity;
    private ClipDetailContract.ClipDetailView view;
    private PlayerFragmentController player;
    private ClipDataSource dataSource;
    private ClipDetailAdapter adapter;
    /**
     * The view holder currently hosting the player. startPlayback refreshes it from the view each
     * time and it is used to toggle that holder's play overlay; it stays null until startPlayback
     * first runs.
     */
    private ClipDetailAdapter.ClipViewHolder presenter;
    private int bizType;
    /**
     * True until a startPlayback call gets past its early return. While true, scrollToPosition
     * starts playback instead of releasing the player, and the player params get flag 1 instead of
     * 2.
     */
    private boolean isFirstLoad;
    /**
     * Start position taken from the intent, or -1 for none. Event 17 consumes it once and resets
     * it to -1 so later events skip it.
     */
    private int currentPosition = -1;
    private ClipVideoItem currentItem;
    /**
     * Passed to followUp and unfollowUp; the constructor replaces the default 37 with 51 outside
     * the live channel.
     */
    private int followSource = 37;
    private boolean isLandscape = false;
    /**
     * Overwritten in the constructor from the intent; attachWindow hides the system UI when it is
     * true and shows it otherwise.
     */
    private boolean isFullScreen = true;
    /**
     * Cleared by event 17 and set by event 22; event 13 only updates the view while it is false.
     */
    private boolean isVisible = true;
    /**
     * Snapshot of the auto-play-next setting taken at construction, so later changes to the
     * setting do not reach this presenter.
     */
    private boolean isPlayerEnabled;
    /**
     * Set only by markDeletedIfCurrent and reported back to the caller through buildResultIntent.
     */
    private boolean isDeleted = false;

    public ClipDetailPresenter(BaseAppCompatActivity activity,
                               PlayerFragmentController player,
                               ClipDetailContract.ClipDetailView view,
                               Intent intent) {
        this.activity = activity;
        this.view = view;
        this.player = player;
        // The data source, biz type and start position all come from the launch intent; the
        // adapter is told whether the source supports paging.
        this.dataSource = ClipSourceFactory.create(intent);
        this.bizType = intent.getIntExtra("clip_biz_type", 0);
        this.currentPosition = intent.getIntExtra("current_position", -1);
        this.adapter = new ClipDetailAdapter(activity, dataSource.supportsPaging());
        this.adapter.setClickListener(this);
        isFirstLoad = true;
        isPlayerEnabled = AutoPlaySettings.getInstance().isAutoPlayNextEnabled();
        if (!AppEnvironment.isLiveChannel()) {
            this.followSource = 51;
        }
        // The same intent decides whether the window later hides the system UI, via attachWindow.
        this.isFullScreen = ClipSourceFactory.isPagedBiz(intent);
    }

    @Override
    public void onEvent(int event, Object... args) {
        // Codes without a case here, as well as 18, 21 and 23, have no effect.
        switch (event) {
            case 13:
                if (!isVisible) {
                    // Event 13 must carry an Integer as its first argument, or the cast throws.
                    view.setPageIndex((Integer) args[0]);
                    view.setAvid(0);
                }
                break;
            case 14:
                // With auto-play-next on and the screen not in landscape, the view advances one
                // position. Otherwise the current item's mVideoTime is scaled by 1000 and shown
                // instead; this branch needs currentItem to be set.
                if (isPlayerEnabled && !isLandscape) {
                    view.setTabSelected(view.getCurrentPosition() + 1, true);
                } else {
                    // The scaled value, for example 75 becoming 75000, goes unformatted to
                    // setPageIndex and formatted as both arguments of showMessage.
                    int videoId = this.currentItem.mClipVideo.mVideoTime * 1000;
                    String fileSize = TimeFormat2.formatMinutesSeconds(videoId);
                    view.setPageIndex(videoId);
                    view.showMessage(fileSize, fileSize);
                }
                break;
            case 15:
                view.setVideoId(0);
                break;
            case 16:
                view.setAvid(500);
                break;
            case 17:
                view.setAvid(500);
                isVisible = false;
                // Applies the intent's start position only once, then resets it to -1 so repeated
                // events do not reapply it.
                if (currentPosition >= 0) {
                    player.setVolume(currentPosition);
                    currentPosition = -1;
                }
                // Resumes the player only when the view reports itself paused.
                if (view.isPaused()) {
                    player.resumePlayer();
                }
                // Refreshes the hosting holder with the current clip and hides its play overlay;
                // this is skipped when no holder has been attached yet.
                if (presenter != null) {
                    if (currentItem != null && currentItem.mClipVideo != null) {
                        presenter.updateNoConnect(currentItem.mClipVideo);
                    }
                    presenter.setPlayVisible(false);
                }
                break;
            case 21:
                break;
            case 23:
            case 18:
                break;
            case 19:
                view.setPageIndex(0);
                break;
            case 22:
                isVisible = true;
                view.setPageIndex(0);
                view.setVideoId(0);
                break;
            case 1029:
                // Compared by reference with the enum constant. Landscape hides loading and empty
                // and sets isLandscape; any other mode shows loading and error and clears it.
                if (args[0] == PlayerScreenMode.LANDSCAPE) {
                    view.onPlayerReady();
                    view.hideLoading();
                    view.hideEmpty();
                    isLandscape = true;
                } else {
                    view.showLoading();
                    view.showError();
                    view.hideEmpty();
                    isLandscape = false;
                }
                break;
            case 209:
                PlayerHelper.initialize(activity);
                break;
        }
    }

    @Override
    public void attachActivity(Activity act) {
        // Only biz type 6 sets a result. The intent captures isDeleted as it is at this call.
        if (bizType == 6) {
            act.setResult(Activity.RESULT_OK, buildResultIntent());
        }
    }

    @Override
    public void onCreate() {
        // loadInitialData is asynchronous, so this reads whatever the adapter holds before the
        // load returns; showItem ignores a null item.
        loadInitialData();
        showItem(adapter.getItem(0));
    }

    @Override
    public void scrollToPosition(int position) {
        ClipVideoItem item = adapter.getItem(position);
        // Reference comparison: settling again on the same item does nothing. After a delete, the
        // same index holds a different item, so the check passes.
        if (currentItem != item) {
            // Restores the play overlay on the holder being left. On the first load no holder has
            // been attached, so nothing is restored.
            if (!isFirstLoad && presenter != null) {
                presenter.setPlayVisible(true);
            }
            showItem(item);
            // Only the first item to appear autoplays. Later items release the player and wait for
            // onPlayClick to start it.
            if (isFirstLoad) {
                startPlayback();
            } else {
                player.release();
            }
            // Runs after every item change so paging keeps up with scrolling in both directions.
            loadMoreIfNeeded();
        }
    }

    @Override
    public void setCurrentPosition(int index) {
        // Does nothing while the controller has no fragment; the cast in getPlayerController
        // requires the fragment to be a BasePlayerFragment.
        BasePlayerFragment playerFragment = getPlayerController();
        if (playerFragment != null) {
            playerFragment.seekTo(index);
        }
    }

    private void showItem(ClipVideoItem item) {
        if (item == null) {
            return;
        }
        currentItem = item;
        // For a clip marked isUnExist the view gets a placeholder, but currentItem still points at
        // the real item.
        view.showItem(currentItem.mClipVideo.isUnExist ? adapter.createPlaceholder() : currentItem);
        view.setLoading(!adapter.isPlaceholder(item));
        // A placeholder hides loading; a real item calls showError on the view instead.
        if (adapter.isPlaceholder(item)) {
            view.hideLoading();
        } else {
            view.showError();
        }
        // Reports the view of a real item as "{uid;clipId;firstTag}". For example, uid 7, clip 42
        // and tag cat give {7;42;cat}. mTagLists must have at least one entry.
        if (!adapter.isPlaceholder(currentItem)) {
            long mid = currentItem.mClipUser.mUid;
            String tag = currentItem.mClipVideo.mTagLists.get(0);
            String value = "{" + mid + ";" + item.mClipVideo.mId + ";" + tag + "}";
            ClipEventReporter.report("vc_detail", ClipCategoryCodes.getCategoryCode(bizType), value);
        }
    }

    private BasePlayerFragment getPlayerController() {
        return (BasePlayerFragment) player.getFragment();
    }

    private void startPlayback() {
        // The holder is fetched again on every call, so playback always targets the holder the
        // view currently exposes.
        presenter = view.getClipViewHolder();
        // Returns before attaching anything for a placeholder or a missing holder; in that case
        // isFirstLoad stays true.
        if (presenter == null || adapter.isPlaceholder(currentItem)) {
            return;
        }
        ClipVideoItem item = currentItem;
        View container = presenter.getVideoContainer();
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Keeps the clip's aspect ratio at the container's width. For example, a 1080 px wide
        // container and a 720x1280 clip give 1080/720*1280 = 1920 px. A container that is not yet
        // laid out has width 0, giving height 0.
        layoutParams.height = (int) ((container.getWidth() * 1.0f / item.mClipVideo.mWidth) * item.mClipVideo.mHeight);
        presenter.getVideoContainer().setLayoutParams(layoutParams);
        presenter.updateNoConnect(currentItem.mClipVideo);

        // Shows elapsed 0 and the total duration, with mVideoTime scaled by 1000 before
        // formatting.
        view.showMessage(TimeFormat2.formatMinutesSeconds(0), TimeFormat2.formatMinutesSeconds(item.mClipVideo.mVideoTime * 1000));
        view.setVideoId(0);
        // A clip wider than it is tall is passed to the free-data helper as landscape.
        boolean isLandscapeVideo = item.mClipVideo.mWidth > item.mClipVideo.mHeight;
        // Pauses any playing music before the player takes the container.
        MusicPlayerUtils.pauseMusicIfPlaying(activity);
        player.attach(presenter.getVideoContainer(), activity.getSupportFragmentManager());
        player.show(
                PlayerParamsFactory4.createPlayerParamsWithFlag(
                        item.mClipVideo.mId,
                        null,
                        item.mClipVideo.mFirstPicUrl,
                        item.mClipVideo.mVideoPlayurl,
                        item.mClipVideo.mBackUpVideoPlayUrl,
                        isFirstLoad ? 1 : 2,
                        110,
                        isPlayerEnabled ? !adapter.isLastItem(currentItem) : false
                ),
                new ClipPlayerFreeData(activity, isLandscapeVideo),
                this);
        presenter.setPlayVisible(false);
        // From here on, scrolling to another item releases the player rather than starting it.
        isFirstLoad = false;
    }

    private void postToWindow(Runnable command) {
        // Posting to the decor view runs the command on the UI thread after the messages already
        // queued there.
        activity.getWindow().getDecorView().post(command);
    }

    private void postToWindowDelayed(Runnable command, long delay) {
        activity.getWindow().getDecorView().postDelayed(command, delay);
    }

    private void loadMoreIfNeeded() {
        int currentPos = view.getCurrentPosition();

        // Fetches the previous page only at position 0 (currentPos < 1) and only while neither the
        // list nor a page is already loading.
        if (!dataSource.isLoadingList() && dataSource.hasPrevPage() &&
                currentPos < 1 && !dataSource.isLoadingPage()) {
            loadPreviousPage();
        }

        if (!dataSource.isLoadingItems() && dataSource.canLoadMore()) {
            // Looks five items ahead. At position 16 of 20 items, 21 > 20 triggers a load; at
            // position 14, 19 does not.
            currentPos += 5;
            if (currentPos > adapter.getItemCount() && !dataSource.isLoadingPage()) {
                loadNextPage();
                // Returning here skips the footer check, which loadNextPage repeats after its
                // items arrive.
                return;
            }
        }

        // Shows the end-of-list footer whenever the source reports nothing more to load, even when
        // no fetch was needed.
        if (!dataSource.canLoadMore()) {
            adapter.showNoMoreFooter();
        }
    }

    private void loadInitialData() {
        // The page is loaded on the IO scheduler and delivered on the main thread. pair.first is
        // the item list and pair.second the index to open at.
        Observable.fromCallable(() -> dataSource.loadPageWithCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                            adapter.setItems(pair);
                            // Moves the view to the start index given by the data source, not to
                            // position 0.
                            view.setTabSelected(pair.second, false);
                            showItem(pair.first.get(pair.second));
                            // Playback and the paging check are posted to the window so they run
                            // after the adapter's new items reach the view.
                            if (isFirstLoad) {
                                postToWindow(() -> startPlayback());
                            }
                            postToWindow(() -> loadMoreIfNeeded());
                        },
                        e -> {
                            // Any load failure only shows a no-data message; the adapter keeps
                            // whatever it already held.
                            view.onResultCode(AppResources7.StringIds.title_no_data_loading);
                        });
    }

    private void loadPreviousPage() {
        Observable.fromCallable(() -> dataSource.loadList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> adapter.prependItems(list),
                        e -> view.onResultCode(AppResources7.StringIds.title_no_data_loading));
    }

    private void loadNextPage() {
        Observable.fromCallable(() -> dataSource.loadItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            // Appends the next page, then shows the footer if the source is now
                            // exhausted.
                            adapter.appendItems(list);
                            if (!dataSource.canLoadMore()) {
                                adapter.showNoMoreFooter();
                            }
                        },
                        e -> {
                            view.onResultCode(AppResources7.StringIds.title_no_data_loading);
                        });
    }

    private void pausePlayer() {
        player.pausePlayer();
    }

    private void resumePlayer() {
        player.resumePlayer();
    }

    private void stopPlayer() {
        player.release();
    }

    private boolean isPlayerPlaying() {
        // The controller's isActive stands for "playing" in every pause guard.
        return player.isActive();
    }

    @Override
    public void onPlayClick(int position) {
        // The position argument is ignored; this always plays currentItem, posted to the window.
        postToWindow(() -> startPlayback());
    }

    @Override
    public ClipVideoItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public ClipDetailAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void refresh() {
        // The guard records whether the player was playing, so dismissing the menu resumes
        // playback only in that case.
        PlayerPauseGuard guard = new PlayerPauseGuard();
        // A logged-out user is sent to login with request code 103 instead of seeing the menu.
        if (AccountLoginHelper.isLoggedIn(activity)) {
            guard.pauseIfPlaying();
            ClipMoreDialog menu = new ClipMoreDialog(activity, currentItem.mClipVideo.mId,
                    currentItem.mClipUser.mUid, currentItem.mClipVideo.isFav);
            menu.setOnMenuActionListener(this);
            menu.setOnDismissListener(dialog -> guard.resumeIfPaused());
            menu.show();
        } else {
            AccountLoginHelper.startLoginFromActivity(activity, 103);
        }
    }

    @Override
    public void copyVideoId(long videoId) {
        ClipboardUtils.copyToClipboard(activity, String.valueOf(videoId));
        ToastHelper.showShort(activity, AppResources7.StringIds.snapshot_copy_suc);
    }

    @Override
    public void toggleFavorite(long clipId, String action) {
        // The clip id is cast to int for the API. isCancel drops the callback once the activity is
        // null or the view is detached.
        ClipVideoPlayerApiClient.getInstance().collectVideo((int) clipId, action, new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((Void) data);
            }

            @Override
            public void onError(Throwable error) {
                view.onResultCode(AppResources7.StringIds.title_no_data_loading);
            }

            @Override
            public boolean isCancel() {
                return activity == null || !view.isAttached();
            }

            public void onResult(Void data) {
                // "add" means favourite; any other action is treated as unfavourite.
                boolean isAdd = action.equals("add");
                view.onResultCode(isAdd ? AppResources7.StringIds.clip_collect_success :
                        AppResources7.StringIds.clip_uncollect_success);
                // Updates the matching adapter item in place. Removing a favourite also posts a
                // CancelCollectionClipVideoEvent on the default EventBus.
                ClipVideoItem item = adapter.findItemById(clipId);
                if (item != null) {
                    item.mClipVideo.isFav = isAdd;
                }
                if (!isAdd) {
                    EventBus.getDefault().post(new CancelCollectionClipVideoEvent(clipId));
                }
            }
        });
    }

    @Override
    public void reportClip(long clipId) {
        // The pause is posted rather than run at once; the guard resumes playback when the report
        // dialog is dismissed, whether or not a report was sent.
        PlayerPauseGuard guard = new PlayerPauseGuard();
        postToWindow(PauseRunnable.create(guard));
        ClipReportDialogFragment reportDialog = new ClipReportDialogFragment();
        reportDialog.setListener(new ClipReportCallback() {
            @Override
            public void onReport(String reason, long indexType) {
                // Each reason chosen in the dialog sends one report request, and success or
                // failure only shows a tip.
                ClipVideoPlayerApiClient.getInstance().reportVideo(clipId, reason, indexType, new ApiCallback() {
                    @Override
                    public void onDataSuccess(@Nullable Object object) {
                        onResult((String) object);
                    }

                    public void onResult(@Nullable String success) {
                        view.onResultCode(AppResources7.StringIds.tip_report_succ);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.onResultCode(AppResources7.StringIds.tip_report_fail);
                    }
                });
            }

            @Override
            public void onDismiss(boolean complete) {
                guard.resumeIfPaused();
            }
        });
        reportDialog.show(activity.getSupportFragmentManager(), "ClipPlayerReportDialog");
    }

    @Override
    public void deleteClip(long clipId) {
        // The guard pauses through a posted DelayedPauseRunnable, and dismissing the dialog in any
        // way resumes playback if it was playing.
        PlayerPauseGuard guard = new PlayerPauseGuard();
        postToWindow(DelayedPauseRunnable.create(guard));
        new AlertDialog.Builder(activity)
                .setMessage(AppResources7.StringIds.delete_confirm)
                .setOnDismissListener(dialog -> guard.resumeIfPaused())
                .setNegativeButton(AppResources7.StringIds.title_think_more, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(AppResources7.StringIds.delete, (dialog1, which) -> {
                    // Pauses again before the request, since the player may have been resumed or
                    // started after the guard ran.
                    pausePlayer();
                    ClipVideoPlayerApiClient.getInstance().deleteVideo(clipId, new ApiCallback() {
                        @Override
                        public void onDataSuccess(@Nullable Object object) {
                            onResult((String) object);
                        }

                        public void onResult(@Nullable String success) {
                            // Removes the item from the adapter and broadcasts the deletion before
                            // the current-item check runs.
                            adapter.removeItemById(clipId);
                            EventBus.getDefault().post(new DeleteClipVideoEvent(clipId));
                            // Only deleting the clip on screen releases the player and re-settles
                            // the pager. The delay is 300 ms plus view.getVideoId(), after which
                            // the same index holds the next item.
                            if (clipId == currentItem.mClipVideo.mId) {
                                stopPlayer();
                                postToWindowDelayed(() -> scrollToPosition(view.getCurrentPosition()), 300 + view.getVideoId());
                            }
                            markDeletedIfCurrent((int) clipId);
                        }

                        @Override
                        public void onError(Throwable error) {
                            view.onResultCode(AppResources7.StringIds.tip_delete_fail);
                        }
                    });
                })
                .create()
                .show();
    }

    private void markDeletedIfCurrent(int docId) {
        // Only a timeline source whose own video id equals the deleted id counts; any other source
        // leaves isDeleted false.
        if (dataSource instanceof ClipTimelineSource && (((ClipTimelineSource) dataSource).getVideoId() == docId)) {
            isDeleted = true;
        }
    }

    private Intent buildResultIntent() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        if (dataSource instanceof ClipTimelineSource) {
            // The same flag is written under two keys together with the doc id. For other sources
            // the extras bundle is empty.
            bundle.putBoolean("is_delete", isDeleted);
            bundle.putBoolean("isDelete", isDeleted);
            bundle.putInt("docId", (int) ((ClipTimelineSource) dataSource).getVideoId());
        }
        data.putExtras(bundle);
        return data;
    }

    @Override
    public void loadMore() {
        // Logged-out users go to login with request code 103. Unfollowing asks for confirmation
        // with the player paused; following starts at once.
        if (AccountLoginHelper.isLoggedIn(activity)) {
            if (currentItem.mClipUser.isFollowed) {
                PlayerPauseGuard guard = new PlayerPauseGuard();
                guard.pauseIfPlaying();
                new AlertDialog.Builder(activity)
                        .setMessage(AppResources7.StringIds.title_tip_cancel_follow_up)
                        .setOnDismissListener(dialog -> guard.resumeIfPaused())
                        .setNegativeButton(AppResources7.StringIds.title_think_more, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(AppResources7.StringIds.title_cancel_follow_up, (dialog, which) -> {
                            unfollowUser((int) currentItem.mClipUser.mUid);
                            EventTracker2.track("detail_page_cancel_follow_button_click");
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            } else {
                followUser((int) currentItem.mClipUser.mUid);
            }
        } else {
            AccountLoginHelper.startLoginFromActivity(activity, 103);
        }
    }

    private void followUser(int userId) {
        // Skips uid 0 and the signed-in user's own mid, so nobody can follow themselves.
        if (userId == 0 || userId == BiliAccount.getInstance(activity).getMid()) {
            return;
        }
        view.showEmpty();
        ClipVideoPlayerApiClient.getInstance().followUp(userId, followSource, new ApiCallback() {
            @Override
            public void onDataSuccess(@Nullable Object object) {
                onResult((String) object);
            }

            public void onResult(@Nullable String success) {
                // setFullscreen receives the resulting followed state, true after success;
                // updateFollowState then marks every clip by this author.
                view.onResultMessage(activity.getString(AppResources7.StringIds.tip_follow_succ));
                view.setFullscreen(true);
                updateFollowState(userId, true);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof LiveBiliApiException) {
                    LiveBiliApiException exception = (LiveBiliApiException) error;
                    // Either of two API error codes opens the attention-limit dialog, and either
                    // of another two shows the follow-limited tip. Any other API error shows the
                    // generic failure tip.
                    if (exception.mCode == -665 || exception.mCode == 22006) {
                        AttentionLimitDialogs.show(activity, 4);
                    } else if (exception.mCode == -611 || exception.mCode == 22009) {
                        view.onResultMessage(activity.getString(AppResources7.StringIds.tip_follow_is_limited));
                    } else {
                        view.onResultMessage(activity.getString(AppResources7.StringIds.tip_follow_fail));
                    }
                } else if (error instanceof IOException) {
                    view.onResultCode(AppResources7.StringIds.tip_no_network);
                } else {
                    view.onResultMessage(activity.getString(AppResources7.StringIds.tip_follow_fail));
                }
                // Every error path leaves the followed state false in the view.
                view.setFullscreen(false);
            }
        });
    }

    private void unfollowUser(int userId) {
        if (userId == 0 || userId == BiliAccount.getInstance(activity).getMid()) {
            return;
        }
        // Errors go first to NetworkErrorSubscriber, which is given the view; onGenericError
        // supplies this call's failure text.
        ClipVideoPlayerApiClient.getInstance().unfollowUp(userId, followSource, new NetworkErrorSubscriber(view) {
            @Override
            public void onDataSuccess(@Nullable Object object) {
                onResult((String) object);
            }

            public void onResult(@Nullable String success) {
                view.onResultMessage(activity.getString(AppResources7.StringIds.tip_cancel_follow_succ));
                // After unfollowing, the view state and every clip by this author are set to not
                // followed.
                view.setFullscreen(false);
                updateFollowState(userId, false);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // On failure the view state goes back to followed.
                view.setFullscreen(true);
            }

            @Override
            public void onGenericError() {
                view.onResultMessage(activity.getString(AppResources7.StringIds.tip_cancel_follow_fail));
            }
        });
    }

    private void updateFollowState(int userId, boolean isFollow) {
        // Updates every loaded clip by this author, not just the current one, so their follow
        // buttons stay in step.
        for (ClipVideoItem item : adapter.getItems()) {
            if (item.mClipUser.mUid == userId) {
                item.mClipUser.isFollowed = isFollow;
            }
        }
    }

    @Override
    public void onResume() {
        // Opens the current author's space page; currentItem must be set.
        ClipNavigation.openAuthorSpace(activity, currentItem.mClipUser.mUid, currentItem.mClipUser.mName);
    }

    @Override
    public void onPause() {
        // Opens the tag page for the current clip's first tag wrapped in '#', with request code
        // 102; mTagLists must not be empty.
        Intent tag = ClipVideoTagActivity.createIntent(activity, "#"+currentItem.mClipVideo.mTagLists.get(0)+"#", "13");
        activity.startActivityForResult(tag, 102);
    }

    @Override
    public void onDestroy() {
        // Nothing is shared when there is no current item or the clip is marked isUnExist.
        if (currentItem == null || currentItem.mClipVideo.isUnExist) {
            return;
        }
        // The pause guard is not kept, so sharing leaves the player paused.
        new PlayerPauseGuard().pauseIfPlaying();
        if (currentItem != null) {
            // The share menu lists every channel that the supermenu builder returns and reports
            // back through this presenter's share callbacks.
            ShareMenuBuilder.create(activity)
                    .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                            .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels())
                            .getGroups())
                    .setShareCallback(this)
                    .show();
        } else {
            view.onResultCode(AppResources7.StringIds.tip_share_noVideoId);
        }
    }

    @Override
    public Bundle getShareContent(String s) {
        // Stays null; it is used as the image path when no cached cover file exists.
        String bundle = null;
        if (currentItem != null) {
            ClipVideoItem item = currentItem;
            String title = formatShareTitle(item.mClipVideo.mDesc);
            String url = buildShareUrl(item.mClipVideo.mId);
            String text = formatShareText(item.mClipUser.mName);
            // Channels the checker supports get an extras bundle with author and content ids; any
            // other channel gets generic share content.
            if (ShareSupportChecker.isSupported(s)) {
                // Without a cover object, the author's avatar is used instead.
                String cover = item.mClipVideo.mCover == null ? item.mClipUser.mHeadUrl : item.mClipVideo.mCover.mDefault;
                String desc = item.mClipVideo.mDesc;
                long mid = item.mClipUser.mUid;
                String name = item.mClipUser.mName;
                return new ShareExtraBuilder()
                        .setCoverUrl(cover)
                        .setAuthorId(mid)
                        .setAuthorName(name)
                        .setDescription(desc)
                        .setContentId(item.mClipVideo.mId)
                        .setContentType(1).build();
            } else {
                String cover;
                // Here an empty default cover also falls back to the avatar.
                if (item.mClipVideo.mCover == null ||
                        TextUtils.isEmpty(item.mClipVideo.mCover.mDefault)) {
                    cover = item.mClipUser.mHeadUrl;
                } else {
                    cover = item.mClipVideo.mCover.mDefault;
                }
                File file = null;
                // A failed cache lookup is ignored and leaves the image path unset.
                try {
                    file = ImageLoader.getInstance().getFileForUrl(cover);
                } catch (Exception ignored) {
                }
                // SINA shares the title alone, GENERIC shares "title, url", and COPY shares the
                // bare url; any other channel keeps the author text.
                if (TextUtils.equals(s, "SINA")) {
                    text = title;
                } else if (TextUtils.equals(s, "GENERIC")) {
                    text = title + ", " + url;
                } else if (TextUtils.equals(s, "COPY")) {
                    text = url;
                }
                return new ShareContentBuilder()
                        .setTitle(title)
                        .setContent(text)
                        .setTargetUrl(url)
                        .setImageUrl(cover)
                        .setImagePath(file != null && file.exists()? file.getAbsolutePath() : bundle)
                        .setContentType("type_video")
                        .build();
            }
        }
        // Returns null when there is no current item.
        return null;
    }

    private String buildShareUrl(long videoId) {
        // bilifrom is 1 on the live channel and 0 otherwise, so clip 42 off the live channel ends
        // in vc=42&bilifrom=0.
        return "http://vc.clips.example/mobile/detail?vc=" + videoId + "&bilifrom=" + (AppEnvironment.isLiveChannel()? 1 : 0);
    }

    private String formatShareTitle(String desc) {
        return activity.getString(AppResources7.StringIds.share_video_title, desc);
    }

    private String formatShareText(String name) {
        return activity.getString(AppResources7.StringIds.share_video_text, name);
    }

    @Override
    public void onSuccess(String s, ShareResult shareResult) {
        // Sharing to biliIm shows the share popup only when result extras exist; other channels
        // show a success tip.
        if (TextUtils.equals(s, "biliIm")) {
            Bundle bundle = shareResult.extras;
            if (bundle != null) {
                int type = bundle.getInt("share_to_where");
                bundle.getInt("share_result");
                long id = bundle.getLong("share_to_id");
                showShareToIm(type, id);
            }
        } else {
            view.onResultCode(AppResources7.StringIds.tip_share_success);
        }
        // The share notice goes out on a bolts background thread for whatever item is current when
        // the task runs.
        Task.callInBackground(() -> {
            if (currentItem != null) {
                ClipVideoPlayerApiClient.getInstance().notifyShareSuccess(currentItem.mClipVideo.mId);
            }
            return null;
        });
    }

    private void showShareToIm(int type, long id) {
        ShareSuccessPopup succeed = new ShareSuccessPopup(activity);
        succeed.showAt(activity, Gravity.BOTTOM);
        succeed.setOnClickListener(v -> {
            // Types 1 and 2 open a conversation with the receiver id, and type 0 opens the group
            // list; any other type makes the popup click do nothing.
            if (type == 1 || type == 2) {
                Router.getGlobal().withContext(activity)
                        .withExtra("conversation_type", type)
                        .withExtra("reciveid", id)
                        .getInstance("activity://im/conversation/");
            } else if (type == 0) {
                Router.getGlobal().withContext(activity).getInstance("activity://im/my_group/");
            }
        });
    }

    @Override
    public void onCancel(String s, ShareResult shareResult) {
    }

    @Override
    public void onFailure(String s, ShareResult shareResult) {
        // extras must be non-null. A non-empty share_message is shown in place of the generic
        // failure text.
        String shareMessage = shareResult.extras.getString("share_message");
        view.onResultMessage(TextUtils.isEmpty(shareMessage) ? activity.getString(AppResources7.StringIds.tip_share_failed) : shareMessage);
    }

    @Override
    public void attachWindow(Window window) {
        if (isFullScreen) {
            SystemUiHelper.hideSystemUi(activity);
        } else {
            SystemUiHelper.showSystemUi(activity);
        }
    }

    /**
     * Pauses the player while a dialog is shown and resumes it afterwards if it was playing.
     */
    final class PlayerPauseGuard {

        /**
         * Whether the player was playing when pauseIfPlaying last ran; each dialog builds its own
         * guard, so guards do not share this flag.
         */
        private boolean playing = false;

        void pauseIfPlaying() {
            playing = isPlayerPlaying();
            if (playing) {
                pausePlayer();
            }
        }

        void resumeIfPaused() {
            // Does nothing if pauseIfPlaying never ran or found the player stopped.
            if (playing) {
                resumePlayer();
            }
        }
    }
}
