/*
 * Shows one short-video card in the light browser, building a ClipVideoBrowserView subclass whose
 * hooks run login, recording, sticker editing and topic opening. It implements
 * VideoClipContract.View2 for VideoClipPresenter and PlayerEventListener2 for a PlayerHolder. The
 * player's numbered events in onEvent update progress, count plays, hide the cover, apply a saved
 * seek position and track pause state. View clicks pass through clipActionListener, which checks
 * the interaction lock before calling the presenter or player. The view is obtained in
 * onCreateView and the player created in onViewCreated before super.onViewCreated, and lifecycle
 * callbacks forward to presenter2.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.following.lightBrowser.ui.BaseLightBrowserFragment;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;
import com.bilibili.bplus.following.widget.BrowserEllipsizeTextView;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils;
import com.bilibili.bplus.followingcard.helper.TopicRouter;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class VideoClipFragment extends BaseLightBrowserFragment<VideoClipCard> implements VideoClipContract.View2, PlayerEventListener2 {

    /**
     * Typed handle on the presenter returned from createPresenter, used for calls the base
     * contract lacks.
     */
    private VideoClipContract.Presenter presenter2;
    private ClipVideoBrowserView clipView;
    private PlayerHolder player;
    private ProgressBar progressBar;
    /**
     * Saved by requestPermission and run from onActivityResult after a successful login.
     */
    private ClipVideoBrowserView.PermissionCallback permissionCallback;
    /**
     * -1 means no pending seek. parseArguments sets it from the extra bundle, and the first event
     * 17 seeks to it and resets it to -1.
     */
    private int playerPosition = -1;
    /**
     * Incremented on each event 14, reported as the event message and reset to 0 in
     * reportPageShow.
     */
    private int playCount = 0;
    /**
     * Mirrors the boolean in extra[0] of event 23, and gates play/pause clicks and scheduleShow.
     */
    private boolean isPaused = false;
    private ClipVideoBrowserView.ActionListener clipActionListener = new ClipVideoBrowserView.ActionListener() {
        @Override
        public void onUserClicked() {
            if (isInteractionLocked()) {
                return;
            }
            presenter2.onAvatarClicked();
        }

        @Override
        public void onAttentionClicked() {
            if (isInteractionLocked()) {
                return;
            }
            TraceTitleUtil.fillTraceTitle(card);
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("mini_browser_user_follow")
                            .followingCard(card)
                            .build()
            );
            presenter2.onFollowClicked();
        }

        @Override
        public void onPlayPauseClicked() {
            // Resuming a paused player is checked first and skips the interaction lock. Otherwise
            // a locked page, or a paused state with no player, does nothing. A playing player is
            // paused and onBrowserShown runs; a stopped one is stopped and the browser dismissed.
            if (isPaused && player != null) {
                player.resume();
            } else {
                if (isInteractionLocked() || isPaused) {
                    return;
                }
                if (player != null) {
                    TraceTitleUtil.fillTraceTitle(card);
                    FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("mini_browser_play_click")
                                    .followingCard(card)
                                    .build()
                    );
                    if (player.isPlaying()) {
                        player.pause();
                        onBrowserShown();
                    } else {
                        player.stop();
                        dismissBrowser();
                    }
                }
            }
        }

        @Override
        public void onProgressUpdated() {
            if (player != null) {
                // Runs on every 500 ms tick of the view's timer, keeping the play/pause icon in
                // line with the player.
                clipView.setPlayIcon(player.isPlaying());
            }
        }

    };
    private BrowserEllipsizeTextView.ExpandClickListener cardActionListener = new BrowserEllipsizeTextView.ExpandClickListener() {
        @Override
        public void onExpandClick() {
            // Expanding the description dismisses the browser, using the playing check in
            // dismissBrowser.
            dismissBrowser();
        }
    };
    /**
     * Set in hideControlsAction and cleared in scheduleShow; while true, event 17 pauses the
     * player instead of seeking and reporting.
     */
    private boolean isInBackground = false;

    /**
     * Packs the card string, the optional params and the origin under the keys parseArguments
     * reads back; the origin is also set directly through setJumpFrom.
     */
    public static Fragment newInstance(String card, Parcelable params, int from) {
        Bundle args = new Bundle();
        args.putString("card_string", card);
        if (params != null) {
            args.putParcelable("extra", params);
        }
        args.putInt("key_from", from);
        VideoClipFragment fragment = new VideoClipFragment();
        fragment.setJumpFrom(from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ViewGroup createBrowserView() {
        // Needs originalCard and its item to be non-null here; their width and height seed the
        // cover aspect ratio.
        return new ClipVideoBrowserView(getContext(), originalCard.item.width, originalCard.item.height) {

            @Override
            protected void requestPlay() {
                getLightActivity().traceUserFollowShow();
            }

            @Override
            void requestPermission(PermissionCallback permissionCallback) {
                // Keeps the callback, then starts login with request code 7627, which
                // onActivityResult matches.
                VideoClipFragment.this.permissionCallback = permissionCallback;
                AccountLoginHelper.startLoginFromFragment(VideoClipFragment.this, 7627);
            }

            @Override
            void startRecording(long activeId) {
                // Below API 18 (JELLY_BEAN_MR2) it shows a toast and stops before any click report
                // or network call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ToastHelper.show(getApplicationContext(), R.string.system_video_not_surrport, Toast.LENGTH_SHORT);
                    return;
                }

                DynamicTraceReporter.reportClick(card, "dt-minibrowser", "operation.vc-shoot-button.click");

                // When the teenager-mode helper returns true it has handled the tap itself, so the
                // flow stops.
                if (TeenagersModeUtils.INSTANCE.handleTeenagersMode(getContext(), "upper", R.string.following_clip_video_in_teenager_mode)) {
                    return;
                }
                // Server check for the current account: mResult 0 opens the BGM selector for
                // activeId, any other value toasts mErrMsg. Both callbacks do nothing while
                // hasMoreData() is true, and a null result is ignored.
                FollowingNetApi.checkUserEnable2(BiliAccount.getInstance(getContext()).getMid(), 0, "", new ApiCallback<CheckResult>() {
                    @Override
                    public void onSuccess(@Nullable CheckResult result) {
                        if (hasMoreData() || result == null) {
                            return;
                        }
                        if (result.mResult == 0) {
                            FollowingRouteHelper.openBgmSelector(getContext(), activeId);
                        } else {
                            ToastHelper.show(getApplicationContext(), result.mErrMsg, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (hasMoreData()) {
                            return;
                        }
                        ToastHelper.showShort(getContext(), R.string.br_network_unavailable);
                    }
                });
            }

            @Override
            void startEditing(long topicId) {
                // Same gates and server check as startRecording, but success opens the sticker
                // selector with topicId.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ToastHelper.show(getApplicationContext(), R.string.system_video_not_surrport, Toast.LENGTH_SHORT);
                    return;
                }

                DynamicTraceReporter.reportClick(card, "dt-minibrowser", "operation.vc-shoot-button.click");

                if (TeenagersModeUtils.INSTANCE.handleTeenagersMode(getContext(), "upper", R.string.following_clip_video_in_teenager_mode)) {
                    return;
                }
                FollowingNetApi.checkUserEnable2(BiliAccount.getInstance(getContext()).getMid(), 0, "", new ApiCallback<CheckResult>() {
                    @Override
                    public void onSuccess(@Nullable CheckResult result) {
                        if (hasMoreData() || result == null) {
                            return;
                        }
                        if (result.mResult == 0) {
                            FollowingRouteHelper.openStickerSelector(getContext(), topicId);
                        } else {
                            ToastHelper.show(getApplicationContext(), result.mErrMsg, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (hasMoreData()) {
                            return;
                        }
                        ToastHelper.showShort(getContext(), R.string.br_network_unavailable);
                    }
                });
            }

            @Override
            void openEditorPage(String url) {
                // A null or empty url is ignored; the click is reported only after the topic is
                // opened.
                if (!TextUtils.isEmpty(url)) {
                    TopicRouter.openTopic(getContext(), card, url);
                    DynamicTraceReporter.reportClick(card, "dt-minibrowser", "operation.vc-shoot-button.click");
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // login request started from requestPermission
            case 7627:
                // Skipped while hasMoreData() is true. resultCode < 0 matches Activity.RESULT_OK
                // (-1), so a cancelled login (0) leaves the callback unrun.
                if (permissionCallback != null && !hasMoreData()) {
                    if (resultCode < 0) {
                        permissionCallback.onGranted();
                    }
                }
                break;
        }

    }

    @Override
    protected BrowserContracts.BrowserPageContract createPresenter() {
        // Hands the presenter the current player, card and originalCard, and keeps a typed
        // reference for View2-specific calls.
        presenter2 = new VideoClipPresenter(this, player, card, originalCard);
        return presenter2;
    }

    @Override
    protected String getTypeName() {
        return "svideo";
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super builds the view through createBrowserView; a null result is treated as fatal.
        clipView = (ClipVideoBrowserView) super.onCreateView(inflater, container, savedInstanceState);
        if (clipView == null) {
            throw new RuntimeException("getLayout == null");
        }
        // Alias of the view's global progress bar, toggled opposite the description in
        // showDescView and hideDescView.
        progressBar = clipView.globalProgress;
        return clipView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listener and player are set before super.onViewCreated, so code run from it sees
        // both; an existing player is kept across view recreation.
        clipView.setBrowserVideoClipContainerCallback(clipActionListener);
        if (player == null) {
            player = new PlayerHolder();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops a floating live window and music before this page starts its own playback.
        if (FollowingRouteHelper.isFloatLiveShown()) {
            FollowingRouteHelper.stopFloatLive();
        }
        if (FollowingRouteHelper.isMusicPlaying(getActivity())) {
            FollowingRouteHelper.stopMusic(getActivity());
        }
    }

    @Override
    protected boolean isCommentEnabled() {
        return true;
    }

    @Override
    public void onSharePageRequested() {
        presenter2.onDataRequested();
    }

    @Override
    protected int getOid() {
        // 0 without originalCard; otherwise the item id narrowed to int.
        return originalCard == null ? 0 : (int) originalCard.item.id;
    }

    @Override
    protected int getCommentType() {
        return 5;
    }

    @Override
    protected void parseArguments() {
        super.parseArguments();
        Bundle args = getArguments();
        if (args != null) {
            // The origin defaults to -1. When the extra bundle exists, current_position defaults
            // to 0, so a seek to 0 is still scheduled.
            jumpFrom = args.getInt("key_from", -1);
            Bundle bundle = args.getParcelable("extra");
            if (bundle != null) {
                playerPosition = bundle.getInt("current_position", 0);
            }
        }
    }

    @Override
    protected String getMinibrowserType() {
        return "s_video";
    }

    @Override
    protected long getDefaultReplyCount() {
        // Reply count taken from the item, or 0 when the card or item is missing.
        return originalCard != null && originalCard.item != null ? originalCard.item.reply : 0;
    }

    @Override
    public void onReady() {
        // The presenter receives this fragment once the base reports ready.
        presenter2.attachFragment2(this);
    }

    @Override
    protected void onSlide(float slideOffset) {

    }


    @Override
    protected void onControlsVisibilityChanged(boolean visible) {
        // Only the shown state is reported; hiding reports nothing.
        if (visible) {
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("mini_browser_operation_show")
                            .followingCard(card)
                            .build()
            );
            reportShowOperation();
        }
    }

    private void reportShowOperation() {
        Map<String, String> map = DynamicTraceReporter.baseTrackMap(card);
        // Starts a fresh map when the base tracking map is null.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("minibrowser_type", "svideo");
        if (originalCard != null && originalCard.item != null && originalCard.item.show_tag != null) {
            // tag_type 1 maps to activity, 2 or 3 to effect, and any other value adds no
            // shoot_button_type.
            switch (originalCard.item.show_tag.tag_type) {
                case 1:
                    map.put("shoot_button_type", "activity");
                    break;
                case 2:
                case 3:
                    map.put("shoot_button_type", "effect");
                    break;
            }
        }
        DynamicTraceReporter.reportEvent("dt-minibrowser", "operation.0.show", map);
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        // Each page show resets the play count and shows the cover until event 17 hides it.
        playCount = 0;
        clipView.coverImage.setVisibility(View.VISIBLE);
        presenter2.onPageRefresh();
        reportShowOperation();
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        // The cover is restored on hide, so the next show starts from the cover.
        clipView.coverImage.setVisibility(View.VISIBLE);
        presenter2.onPageLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming runs dismissBrowser, which only truly dismisses while playing, then starts the
        // presenter; onPause stops it.
        dismissBrowser();
        presenter2.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter2.onStop();
    }

    @Override
    public void onEvent(int vendor, Object... extra) {
        // Event 13 carries an Integer progress in extra[0], applied to both bars.
        if (vendor == 13) {
            clipView.setProgress((Integer) extra[0]);
        } else if (vendor == 14) {
            // Event 14 counts a play, releases the player and reports the count with the item id.
            playCount++;
            player.release();
            TraceTitleUtil.fillTraceTitle(card);
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("mini_browser_play")
                            .followingCard(card)
                            .msg(String.valueOf(playCount))
                            .args(String.valueOf(originalCard.item.id))
                            .build()
            );
        } else if (vendor == 17) {
            // Event 17 hides the cover. In the background it pauses; otherwise it applies any
            // pending seek once, reports a play and dismisses the browser.
            clipView.coverImage.setVisibility(View.GONE);
            if (isInBackground && player != null) {
                player.pause();
            } else {
                if (player != null && playerPosition >= 0) {
                    player.seekTo(playerPosition);
                    playerPosition = -1;
                }
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("mini_browser_play")
                                .followingCard(card)
                                .msg(String.valueOf(playCount))
                                .args(String.valueOf(originalCard.item.id))
                                .build()
                );
                dismissBrowser();
            }
        } else if (vendor == 23) {
            isPaused = (boolean) extra[0];
        } else if (vendor == 209) {
            // Event 209 initializes PlayerHelper with this context.
            PlayerHelper.initialize(getContext());
        }
    }

    @Override
    public void bindCardData() {
        // Binds the view first, then adds tracking values; the tag mapping matches
        // reportShowOperation but also records the tag id.
        clipView.bindCard(card, originalCard, replyCount, cardActionListener);
        card.putExtraTrackValue("minibrowser_type", "svideo");
        if (originalCard != null && originalCard.item != null && originalCard.item.show_tag != null) {
            switch (originalCard.item.show_tag.tag_type) {
                case 1:
                    card.putExtraTrackValue("shoot_button_type", "activity");
                    card.putExtraTrackValue("activity_id", String.valueOf(originalCard.item.show_tag.id));
                    break;
                case 2:
                case 3:
                    card.putExtraTrackValue("shoot_button_type", "effect");
                    card.putExtraTrackValue("effect_id", String.valueOf(originalCard.item.show_tag.id));
                    break;
            }
        }
    }

    @Override
    public void showClipItem(ClipVideoItem clipVideo) {
        // A missing or nonexistent clip locks interaction, yet binding still runs because
        // bindClipItem ignores null.
        if (clipVideo == null || clipVideo.mClipVideo == null || clipVideo.mClipVideo.isUnExist) {
            setInteractionLocked(true);
        }
        clipView.bindClipItem(clipVideo);
    }

    @Override
    public void playClip(ClipVideoItem clipVideo) {
        // Skipped with no player, no clip or while hasMoreData() is true.
        if (player == null || clipVideo == null || hasMoreData()) {
            return;
        }
        player.attach(clipView.videoContainer, getChildFragmentManager());
        // videoSize is integer-divided by 1024, so 3145728 becomes 3072; 1 and 110 are passed as
        // they stand, and player events come back to this fragment.
        player.play(PlayerParamsFactory4.createPlayerParamsWithDuration(
                        clipVideo.mClipVideo.mId, null, originalCard.item.cover.defaultCover,
                        clipVideo.mClipVideo.mVideoPlayurl, clipVideo.mClipVideo.mBackUpVideoPlayUrl,
                        1, 110,
                        originalCard.item.videoSize / 1024),
                new ActivityCallback(getActivity()), this);
    }

    @Override
    protected void onBrowserAction(int action, int progress) {
        if (player != null) {
            // Forwards the browser action and its progress to the player's layout.
            player.updateLayout(action, progress);
        }
    }

    @Override
    public void disableAttention() {
        // Disabled until onAttentionChanged re-enables it.
        clipView.attentionButton.setEnabled(false);
    }

    @Override
    public void onAttentionChanged(boolean isFollowed) {
        clipView.attentionButton.setEnabled(true);
        clipView.updateAttentionButton(isFollowed);
    }

    @Override
    public void dismissBrowser() {
        // The base dismissal runs only while the player is playing; otherwise onBrowserShown runs
        // instead.
        if (player != null && player.isPlaying()) {
            super.dismissBrowser();
        } else {
            onBrowserShown();
        }
    }

    @Override
    public void showDescView() {
        // The global bar hides while the description shows; hideDescView shows it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Animates only when the description is not already visible, cancelling any running
        // animation first.
        if (descView != null && descView.getVisibility() != View.VISIBLE) {
            descView.clearAnimation();
            final Animator animator = createShowAnimator(descView);
            animator.start();
            descView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideDescView() {
        if (descView != null && descView.getVisibility() != View.INVISIBLE) {
            descView.clearAnimation();
            final Animator animator = createHideAnimator(descView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    descView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    @Override
    public void hideShootButton() {
        clipView.attentionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void hideControlsAction() {
        // The background flag is set even with no player; pausing and the base action happen only
        // when a player exists.
        isInBackground = true;
        if (player != null) {
            player.pause();
            super.hideControlsAction();
        }
    }

    @Override
    protected void scheduleShow() {
        isInBackground = false;
        // Runs only when the page is unlocked, not paused and a player exists: it stops the player
        // and then schedules the base show.
        if (!isInteractionLocked() && !isPaused && player != null) {
            player.stop();
            super.scheduleShow();
        }
    }
}
