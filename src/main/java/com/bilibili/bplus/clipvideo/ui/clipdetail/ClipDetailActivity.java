/*
 * Shows a vertical, page-by-page list of clips from the presenter's adapter, with overlays: a top
 * bar (avatar, name, play count, follow), a bottom area (tag, description, a progress strip that
 * switches between a shimmer and a seek bar, comment count, share), and an end-side drawer that
 * hosts the comment list. The presenter drives the screen through the ClipDetailView callbacks
 * (showItem, setPageIndex and the rest). The activity sends clicks, finished seeks and settled
 * scroll positions back to it. onCreate must build the layout, the player controller and the
 * presenter before initViews, because initViews reads the presenter's adapter and ends by calling
 * the presenter's onCreate. A transparent delegate view is kept over the seek bar and passes
 * touches to it, and a delayed task fades the seek bar back to the shimmer after 3000 ms.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AppResources7;
import app.player.BarUtils;
import app.player.BasePlayerFragment;
import app.player.CommentRouter;
import app.player.EmoticonSpanHelper;
import app.player.FullscreenActivity;
import app.player.ImageLoaderFacade;
import app.player.NumberFormatter;
import app.player.PlayerFragmentController;
import app.player.TimeFormat2;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.comments.view.CommentListFragment;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.newdetail.DisableScrollLinearLayoutManager;
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout;
import com.bilibili.bplus.clipvideo.ui.widget.EllipsizeTextView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import java.util.List;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;

/**
 * The presenter-facing screen for the clip pager, which is also its own click, touch and
 * global-layout listener.
 */
public class ClipDetailActivity extends FullscreenActivity implements ClipDetailContract.ClipDetailView, View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private ClipDetailLayout mContentLayout;
    private RecyclerView mRecyclerView;
    private DisableScrollLinearLayoutManager mLayoutManager;
    private DrawerLayout mDrawerLayout;
    private View mBackView, mDelegateView;
    private View mTopBar;
    private ImageView mAvatarView;
    private TextView mUserNameView;
    private TextView mPlayCountView;
    private View mAvatarLayout;
    private TextView mFollowView;
    private View mMoreView;
    private View mBottomLayout;
    private TextView mTagView;
    private EllipsizeTextView mInfoView;
    private View mProgressLayout;
    private ShimmerLayout mShimmerLayout;
    private ProgressBar mProgressBar;
    private View mSeekbarLayout;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private View mCommentLayout;
    private View mShareView;
    private TextView mCommentCountView;

    private ClipDetailContract.Presenter mPresenter;
    private PlayerFragmentController mPlayerHolder;
    /**
     * Gates onClick: while false, every view except back ignores taps.
     */
    private boolean mClickEnabled = true;
    /**
     * The comment list currently placed in the drawer, or null when none has been added;
     * DrawerStateListener swaps it when the current video changes.
     */
    private CommentListFragment mCommentFragment = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, ClipDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the global router to open the float-live stop action before this page builds any
        // content.
        Router.getGlobal().withContext(this).open("action://live/float-live/stop");
        // The layout gets the window so that onAttachedToWindow can later pass it the status bar
        // height.
        mContentLayout = new ClipDetailLayout(this, getWindow());
        setContentView(mContentLayout);
        mPlayerHolder = new PlayerFragmentController();
        // The activity is passed both as context and as the view; the presenter must exist before
        // initViews, which binds its adapter.
        mPresenter = new ClipDetailPresenter(this, mPlayerHolder, this, getIntent());
        initViews();
        // Runs after initViews, so every view field is already assigned when the presenter gets
        // the window.
        mPresenter.attachWindow(getWindow());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On cutout devices, the height of the first cutout rect becomes the layout's status bar
        // height; with no rects the layout keeps whatever it had.
        if (BarUtils.hasDisplayCutout(getWindow())) {
            BarUtils.adaptCutout(getWindow());
            List<Rect> rects = BarUtils.getCutoutRects(getWindow());
            if (rects.size() > 0) {
                Rect rect = rects.get(0);
                int statusBarHeight = Math.abs(rect.height());
                mContentLayout.setStatusBarHeight(statusBarHeight);
            }
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(AppResources7.ViewIds.nav_top_bar);
        setSupportActionBar(toolbar);
        setTitle(AppResources7.StringIds.title_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(AppResources7.ViewIds.recycler_view);
        mLayoutManager = new DisableScrollLinearLayoutManager(this);
        // Scrolling starts enabled; onPlayerReady turns it off and showLoading turns it back on.
        mLayoutManager.setScrollEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mPresenter.getAdapter());
        mRecyclerView.addOnScrollListener(mScrollListener);

        mDelegateView = findViewById(AppResources7.ViewIds.delegate_view);
        // Touches on this overlay go to onTouch, which forwards them to the seek bar only while
        // the seek bar is shown.
        mDelegateView.setOnTouchListener(this);

        mDrawerLayout = findViewById(AppResources7.ViewIds.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerStateListener());

        mTopBar = findViewById(AppResources7.ViewIds.top_bar);
        mBackView = findViewById(AppResources7.ViewIds.back);
        mAvatarLayout = findViewById(AppResources7.ViewIds.avatar_layout);
        mBackView.setOnClickListener(this);
        mAvatarView = findViewById(AppResources7.ViewIds.avatar);
        mAvatarView.setOnClickListener(this);
        mUserNameView = findViewById(AppResources7.ViewIds.user_name);
        mPlayCountView = findViewById(AppResources7.ViewIds.play_count);
        mFollowView = findViewById(AppResources7.ViewIds.follow);
        mFollowView.setOnClickListener(this);
        mMoreView = findViewById(AppResources7.ViewIds.more);
        mMoreView.setOnClickListener(this);

        mBottomLayout = findViewById(AppResources7.ViewIds.bottom_layout);
        mTagView = findViewById(AppResources7.ViewIds.tag);
        mTagView.setOnClickListener(this);
        mInfoView = findViewById(AppResources7.ViewIds.info);
        mInfoView.setOnClickListener(this);

        mProgressLayout = findViewById(AppResources7.ViewIds.progress_layout);
        mProgressLayout.setOnClickListener(this);
        mShimmerLayout = findViewById(AppResources7.ViewIds.shimmer_layout);
        mProgressBar = findViewById(AppResources7.ViewIds.progress_bar);
        mSeekbarLayout = findViewById(AppResources7.ViewIds.seekbar_layout);
        mCurrentTimeView = findViewById(AppResources7.ViewIds.current_time);
        mSeekBar = findViewById(AppResources7.ViewIds.seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        // Each layout pass calls onGlobalLayout, which keeps the delegate view sized and placed
        // over the seek bar.
        mSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mTotalTimeView = findViewById(AppResources7.ViewIds.total_time);

        mCommentLayout = findViewById(AppResources7.ViewIds.comment_layout);
        mCommentLayout.setOnClickListener(this);
        mCommentCountView = findViewById(AppResources7.ViewIds.comment_count);

        mShareView = findViewById(AppResources7.ViewIds.share);
        mShareView.setOnClickListener(this);

        // Called last, so any callback the presenter makes during its own setup finds every view
        // assigned.
        mPresenter.onCreate();
    }

    @Override
    public void onBackPressed() {
        // An open comment drawer takes the back press and only closes.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            // While a BasePlayerFragment is not idle, back is swallowed and the page stays; a null
            // fragment or another fragment type falls through to finishing.
            if (mPlayerHolder.getFragment() != null && mPlayerHolder.getFragment() instanceof BasePlayerFragment) {
                BasePlayerFragment fragment = (BasePlayerFragment) mPlayerHolder.getFragment();
                if (!fragment.isPlayerIdle()) {
                    return;
                }
            }
            // The presenter gets the activity just before the default back handling finishes it.
            mPresenter.attachActivity(this);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so the drawer and player checks
            // apply to it too.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    public void showItem(ClipVideoItem item) {
        ImageLoaderFacade.display(this, mAvatarView, item.mClipUser.mHeadUrl, AppResources7.DrawableIds.ic_noface);
        mUserNameView.setText(item.mClipUser.mName);
        // Placeholder items show "- -" instead of a formatted count.
        if (mPresenter.getAdapter().isPlaceholder(item)) {
            mPlayCountView.setText("- -");
        } else {
            String formatPlayCount = NumberFormatter.formatWCount(item.mClipVideo.mWatchedNum);
            mPlayCountView.setText(formatPlayCount);
        }
        // The follow button is hidden when the clip's author uid matches the logged-in account's
        // mid.
        if (item.mClipUser.mUid == BiliAccount.getInstance(this).getMid()) {
            mFollowView.setVisibility(View.GONE);
        } else {
            // Uid 0, as on the factory's placeholder items, gets the gray invalid style.
            if (item.mClipUser.mUid == 0) {
                mFollowView.setText(AppResources7.StringIds.clip_follow);
                mFollowView.setTextColor(ContextCompat.getColor(this, AppResources7.ColorIds.gray));
                mFollowView.setBackgroundDrawable(ContextCompat.getDrawable(this, AppResources7.DrawableIds.shape_avatar_button_bg_invalid));
            } else {
                if (item.mClipUser.isFollowed) {
                    mFollowView.setText(AppResources7.StringIds.clip_already_followed);
                    mFollowView.setTextColor(ContextCompat.getColor(this, AppResources7.ColorIds.white_alpha40));
                    mFollowView.setBackgroundDrawable(ContextCompat.getDrawable(this, AppResources7.DrawableIds.shape_avatar_button_bg_transparent));
                } else {
                    mFollowView.setText(AppResources7.StringIds.clip_follow);
                    mFollowView.setTextColor(ContextCompat.getColor(this, AppResources7.ColorIds.white));
                    mFollowView.setBackgroundDrawable(ContextCompat.getDrawable(this, AppResources7.DrawableIds.shape_avatar_button_bg));
                }
            }
            mFollowView.setVisibility(View.VISIBLE);
        }
        List<String> lists = item.mClipVideo.mTagLists;
        // Only the first tag is shown. For tag "cat" the text is "# cat #" (7 chars): the first
        // span covers 0..2 ("# ") and the second covers 5..7 (" #"), so only the marks are orange.
        if (lists != null && lists.size() > 0) {
            String tag = lists.get(0);
            SpannableString spannedTag = new SpannableString("# " + tag + " #");
            spannedTag.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, AppResources7.ColorIds.orange_light)), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannedTag.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, AppResources7.ColorIds.orange_light)), tag.length() + 2, tag.length() + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTagView.setText(spannedTag);
            mTagView.setVisibility(View.VISIBLE);
        } else {
            mTagView.setVisibility(View.GONE);
        }
        // The description is ellipsized with a limit of 3 after emoji formatting.
        mInfoView.setEllipsizedText(EmoticonSpanHelper.getInstance(this).formatEmojiText(item.mClipVideo.mDesc, mInfoView), 3);
        if (mPresenter.getAdapter().isPlaceholder(item)) {
            mCommentCountView.setText("- -");
        } else {
            mCommentCountView.setText(NumberFormatter.formatWCount(item.mClipVideo.mCommentNum));
        }
        // Both bars use mVideoTime * 1000 as their max; for example 15 gives 15000. Values passed
        // to setPageIndex and read from the seek bar use the same scale.
        mProgressBar.setMax(item.mClipVideo.mVideoTime * 1000);
        mProgressBar.setProgress(0);
        mSeekBar.setMax(item.mClipVideo.mVideoTime * 1000);
        mSeekBar.setProgress(0);
    }

    @Override
    public ClipDetailAdapter.ClipViewHolder getClipViewHolder() {
        // Uses the first visible adapter position and returns null when the holder there is not a
        // ClipViewHolder or is not bound.
        int position = mLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder v = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (v instanceof ClipDetailAdapter.ClipViewHolder) {
            return (ClipDetailAdapter.ClipViewHolder)v;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back stays active even while other clicks are gated.
        if (!mClickEnabled && id != AppResources7.ViewIds.back) {
            return;
        }
        if (id == AppResources7.ViewIds.back) {
            onBackPressed();
        } else if (id == AppResources7.ViewIds.avatar) {
            mPresenter.onResume();
        } else if (id == AppResources7.ViewIds.follow) {
            mPresenter.loadMore();
        } else if (id == AppResources7.ViewIds.more) {
            mPresenter.refresh();
        } else if (id == AppResources7.ViewIds.tag) {
            mPresenter.onPause();
        } else if (id == AppResources7.ViewIds.comment_layout) {
            // Opening the drawer makes DrawerStateListener load the comments for the current clip
            // as it slides.
            mDrawerLayout.openDrawer(Gravity.END);
        } else if (id == AppResources7.ViewIds.progress_layout || id == AppResources7.ViewIds.info) {
            // A tap on either the progress strip or the description toggles between the shimmer
            // and the seek bar.
            toggleProgressControls();
        } else if (id == AppResources7.ViewIds.share) {
            mPresenter.onDestroy();
        }
    }

    private void pausePlayback() {
        mPlayerHolder.resumePlayer();
    }

    private void resumePlayback() {
        mPlayerHolder.pausePlayer();
    }

    private void releasePlayer() {
        mPlayerHolder.release();
    }

    private boolean isPlayerActive() {
        return mPlayerHolder.isActive();
    }

    private boolean hasPlayerFragment() {
        return mPlayerHolder.getFragment() != null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set in onPause from the player's active state; onResume calls resumePlayback only when it is
     * true.
     */
    private boolean mWasPlaying = false;

    @Override
    protected void onPause() {
        super.onPause();
        mWasPlaying = isPlayerActive();
        pausePlayback();
        // Focus is given up on every pause and taken back in onResume, so the two calls stay
        // paired.
        AudioFocusManager.getInstance().abandonAudioFocus(mPlayerHolder.getAudioFocusListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWasPlaying) {
            resumePlayback();
        }
        // The listener is registered and focus is requested again on each resume; the numeric
        // arguments are passed through unchanged.
        AudioFocusManager.getInstance().setListener(mPlayerHolder.getAudioFocusListener(), true);
        AudioFocusManager.getInstance().requestAudioFocus(mPlayerHolder.getAudioFocusListener(), 3, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The focus listener is removed before the player is released.
        AudioFocusManager.getInstance().removeListener(mPlayerHolder.getAudioFocusListener());
        releasePlayer();
    }

    @Override
    public int getCurrentPosition() {
        // The first visible adapter position, which RecyclerView reports as NO_POSITION (-1) when
        // nothing is laid out.
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * True while the user drags the thumb; it stops setPageIndex from moving the bars under the
     * finger.
     */
    private boolean mSeeking = false;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last value the user set; changes from setProgress calls are ignored, so
        // playback updates never overwrite the user's pick.
        private int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                this.progress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A pending auto-hide is cancelled so the seek bar stays visible while it is being
            // dragged.
            mProgressLayout.removeCallbacks(mHideControlsTask);
            mSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The 3000 ms hide is scheduled again and the cached value goes to the presenter
            // before the bars accept playback updates again.
            mProgressLayout.postDelayed(mHideControlsTask, 3000);
            mPresenter.setCurrentPosition(this.progress);
            mSeeking = false;
        }
    };

    @Override
    public void setPageIndex(int progress) {
        // Playback ticks are dropped during a drag; progress uses the same scale as the max set in
        // showItem.
        if (!mSeeking) {
            mProgressBar.setProgress(progress);
            mSeekBar.setProgress(progress);
            String timeMsg = TimeFormat2.formatMinutesSeconds(progress);
            mCurrentTimeView.setText(timeMsg);
        }
    }

    @Override
    public void showMessage(String current, String total) {
        mCurrentTimeView.setText(current);
        mTotalTimeView.setText(total);
    }

    @Override
    public void setVideoId(long delay) {
        // Posts a task that starts the shimmer animation after the given delay in milliseconds.
        mShimmerLayout.postDelayed(ShimmerStartTask.create(mShimmerLayout), delay);
    }

    @Override
    public void setAvid(long delay) {
        // Posts a task that stops the shimmer animation after the given delay in milliseconds.
        mShimmerLayout.postDelayed(ShimmerStopTask.create(mShimmerLayout), delay);
    }

    @Override
    public void setTabSelected(int position, boolean smooth) {
        if (smooth) {
            // The smooth flag chooses between an animated scroll and a jump to the position.
            mRecyclerView.smoothScrollToPosition(position);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean isPaused() {
        // Reports whether the end comment drawer is open.
        return mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    @Override
    public boolean isAttached() {
        // Attached until the page finishes; answers to the presenter's requests come back only
        // while it is.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void onResultCode(int code) {
        ToastHelper.showShort(this, code);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(this, message);
    }

    @Override
    public long getVideoId() {
        return mRecyclerView.getItemAnimator().getRemoveDuration();
    }

    @Override
    public void setLoading(boolean isLoading) {
        mClickEnabled = isLoading;
    }

    @Override
    public void onPlayerReady() {
        // INVISIBLE keeps the overlays' space in the layout, so nothing reflows when showLoading
        // makes them visible again. Scrolling is locked at the same time.
        mTopBar.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.INVISIBLE);
        mAvatarLayout.setVisibility(View.INVISIBLE);
        mLayoutManager.setScrollEnabled(false);
    }

    @Override
    public void showLoading() {
        mTopBar.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mAvatarLayout.setVisibility(View.VISIBLE);
        mLayoutManager.setScrollEnabled(true);
    }

    @Override
    public void hideLoading() {
        // Lock mode 1 is DrawerLayout's LOCK_MODE_LOCKED_CLOSED, so the comment drawer cannot be
        // swiped open; showError passes 0 (LOCK_MODE_UNLOCKED).
        mDrawerLayout.setDrawerLockMode(1, Gravity.END);
    }

    @Override
    public void showError() {
        mDrawerLayout.setDrawerLockMode(0, Gravity.END);
    }

    @Override
    public void showEmpty() {
        // Disables the follow button; setFullscreen enables it again.
        mFollowView.setEnabled(false);
    }

    @Override
    public void setFullscreen(boolean isFollowed) {
        // Re-enables the button and applies the same followed or not-followed styles that showItem
        // uses.
        mFollowView.setEnabled(true);
        if (isFollowed) {
            mFollowView.setText(AppResources7.StringIds.clip_already_followed);
            mFollowView.setTextColor(ContextCompat.getColor(this, AppResources7.ColorIds.white_alpha40));
            mFollowView.setBackgroundDrawable(ContextCompat.getDrawable(this, AppResources7.DrawableIds.shape_avatar_button_bg_transparent));
        } else {
            mFollowView.setText(AppResources7.StringIds.clip_follow);
            mFollowView.setTextColor(ContextCompat.getColor(this, AppResources7.ColorIds.white));
            mFollowView.setBackgroundDrawable(ContextCompat.getDrawable(this, AppResources7.DrawableIds.shape_avatar_button_bg));
        }
    }

    @Override
    public void hideEmpty() {
        // The immersive sticky flag needs KITKAT (API 19); on older versions the bars are left as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // The presenter is told only when scrolling is idle and exactly one item fills the
                // view. A rest with two items partly visible, or an empty list (NO_POSITION),
                // reports nothing.
                if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem == lastVisibleItem) {
                    mPresenter.scrollToPosition(firstVisibleItem);
                }
            }
        }
    };

    private void toggleProgressControls() {
        // The seek bar appears only when the shimmer is showing and a player fragment exists; any
        // other case runs the shimmer fade, even if the shimmer is already visible.
        if (mShimmerLayout.getVisibility() == View.VISIBLE && hasPlayerFragment()) {
            showSeekBar();
        } else {
            showShimmer();
        }
    }

    private void showShimmer() {
        // The seek bar fades out over 200 ms and then the shimmer fades in over 200 ms. The
        // progress strip is disabled for the whole 400 ms so that taps cannot start a second
        // toggle partway through.
        Animator seekbarAnim = ObjectAnimator.ofFloat(mSeekbarLayout, "alpha", 1.0f, 0.0f).setDuration(200);
        seekbarAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mProgressLayout.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE at the end lets onTouch and mHideControlsTask see the seek bar as
                // hidden, because alpha 0 alone would leave it VISIBLE.
                mSeekbarLayout.setVisibility(View.INVISIBLE);
            }
        });
        Animator shimmerAnim = ObjectAnimator.ofFloat(mShimmerLayout, "alpha", 0.0f, 1.0f).setDuration(200);
        shimmerAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mShimmerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressLayout.setEnabled(true);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(seekbarAnim, shimmerAnim);
        set.start();
    }

    private void showSeekBar() {
        // Removes any pending auto-hide before showing the seek bar again.
        mProgressBar.removeCallbacks(mHideControlsTask);
        Animator shimmerAnim = ObjectAnimator.ofFloat(mShimmerLayout, "alpha", 1.0f, 0.0f).setDuration(200);
        shimmerAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mProgressLayout.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mShimmerLayout.setVisibility(View.INVISIBLE);
            }
        });
        Animator seekbarAnim = ObjectAnimator.ofFloat(mSeekbarLayout, "alpha", 0.0f, 1.0f).setDuration(200);
        seekbarAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mSeekbarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressLayout.setEnabled(true);
                // The auto-hide is scheduled only after the fade-in ends, so the seek bar stays
                // fully visible for 3000 ms.
                mProgressLayout.postDelayed(mHideControlsTask, 3000);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(shimmerAnim, seekbarAnim);
        set.start();
    }

    private Runnable mHideControlsTask = new Runnable() {

        @Override
        public void run() {
            // Does nothing if the seek bar was already hidden by a tap or by an earlier run.
            if (mSeekbarLayout.getVisibility() == View.VISIBLE) {
                showShimmer();
            }
        }
    };

    // Forwards touches on the delegate view to the seek bar while it is shown
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mSeekbarLayout.getVisibility() == View.VISIBLE) {
            return mSeekBar.dispatchTouchEvent(event);
        }
        // Returns false while the seek bar is hidden, so the touch is not consumed.
        return false;
    }

    // Keeps the delegate view's size and position in line with the seek bar
    @Override
    public void onGlobalLayout() {
        // After one adjustment the sizes match and this block is skipped, so setLayoutParams does
        // not set off endless layout passes. A move without a resize is not followed.
        if (mDelegateView.getWidth() != mSeekBar.getWidth() || mDelegateView.getHeight() != mSeekBar.getHeight()) {
            Rect parentViewInfo = new Rect();
            mDelegateView.getGlobalVisibleRect(parentViewInfo);
            Rect seekbarInWindow = new Rect();
            // The seek bar's visible rect in window coordinates sets the delegate's width, height,
            // left and top margins; the Point argument receives the offset and is not read again.
            mSeekBar.getGlobalVisibleRect(seekbarInWindow, new Point(parentViewInfo.left, parentViewInfo.top));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDelegateView.getLayoutParams();
            params.width = seekbarInWindow.width();
            params.height = seekbarInWindow.height();
            params.setMargins(seekbarInWindow.left, seekbarInWindow.top, 0, 0);
            mDelegateView.setLayoutParams(params);
        }
    }

    private void showCommentFragment() {
        // Comments load only for a positive video id. The fragment is committed at once, even
        // after state has been saved, so it is in place before the drawer finishes opening.
        if (mPresenter.getCurrentItem().mClipVideo.mId > 0) {
            mCommentFragment = (CommentListFragment) CommentRouter.openMainPage(this, new CommentRouter.Builder().setType(5).setOid(mPresenter.getCurrentItem().mClipVideo.mId).build());
            getSupportFragmentManager().beginTransaction().replace(AppResources7.ViewIds.rl_container, mCommentFragment).commitNowAllowingStateLoss();
        }
    }

    private void removeCommentFragment() {
        // When no comment fragment has been added this does nothing.
        if (mCommentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mCommentFragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Lets playback react to the drawer and loads the comment list on demand for the clip in view.
     */
    class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {

        /**
         * Captured when the drawer opens; onDrawerClosed calls back into the controller only when
         * it was true.
         */
        private boolean mWasPlayingOnOpen = false;
        /**
         * Starts at 0 and stores the last video id whose comments were requested, so sliding again
         * on the same clip keeps the existing fragment.
         */
        private long mLastVideoId;

        @Override
        public void onDrawerOpened(View drawerView) {
            mWasPlayingOnOpen = isPlayerActive();
            if (mWasPlayingOnOpen) {
                mPlayerHolder.resumePlayer();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (mWasPlayingOnOpen) {
                mPlayerHolder.pausePlayer();
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // Comments load once the drawer is more than 10% open. For example, after comments for
            // video 17, opening on video 42 replaces the fragment, while a second slide on 42 does
            // nothing.
            if (slideOffset > 0.1f) {
                ClipVideoItem item = mPresenter.getCurrentItem();
                if (item != null && item.mClipVideo != null) {
                    long vid = item.mClipVideo.mId;
                    if (vid != mLastVideoId) {
                        removeCommentFragment();
                        mCommentFragment = null;
                        showCommentFragment();
                        mLastVideoId = vid;
                    }
                }
            }
        }
    }
}
