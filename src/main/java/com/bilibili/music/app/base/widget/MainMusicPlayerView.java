/*
 * A player panel that inflates its controller and connects it to the shared RxMediaPlayer. It also
 * drives outside views (time text, loading animation, circular progress bar) that a host hands in
 * through bindViews. While its window is visible, subscribeToPlayer keeps a set of player and
 * FM-list streams, observed on the main thread, in one CompositeSubscription. These update icons,
 * progress, loading and favourite state, and the set is cleared when the window becomes GONE or
 * the view is detached. Controller and progress-bar callbacks turn user taps and drags into player
 * calls. Every touch of the bound views is guarded by viewBound, so those updates are skipped
 * until bindViews has run.
 */
package com.bilibili.music.app.base.widget;

import app.player.ToastUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.NetworkMonitor;
import app.player.R2;
import app.player.FavoriteProgressDialog;
import app.player.FmChannelSheet;
import app.player.PlaylistBottomSheet;
import app.player.AccountServiceImpl;
import app.player.ErrorReporter2;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.base.utils.PreferenceStore;
import app.player.DensityUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.detail.CircleProgressBar;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMPlayerList;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MainMusicPlayerView extends FrameLayout
        implements MainPlayerControllerView.ControllerCallback,
        CircleProgressBar.OnProgressBarSeekListener {
    /**
     * Log tag, also used to label stream error handlers.
     */
    private static final String TAG = "music_playerview_main";
    private CircleProgressBar progressBar;
    private TextView timeText;
    private RxMediaPlayer<MediaSource> mediaPlayer;
    private MainPlayerControllerView controllerView;
    /**
     * Receives every onSeekProgress and onSeekStart, but onSeekEnd only once views are bound.
     */
    private List<CircleProgressBar.OnProgressBarSeekListener> progressListeners = new ArrayList<>(1);
    /**
     * clear() unsubscribes everything but leaves the composite usable, so it can be filled again
     * on the next VISIBLE.
     */
    private CompositeSubscription subscriptions;
    private View timeContainer;
    private View loadingContainer;
    private LottieAnimationView loadingView;
    private LottieAnimationView forwardView;
    private LottieAnimationView rewindView;
    /**
     * Runs only while playing, to move the progress bar smoothly between position events.
     */
    private ValueAnimator progressAnimator;
    private FavoriteProgressDialog loadingDialog;
    private String errorMessage;
    /**
     * While set, play/pause shows errorMessage instead of acting on the player.
     */
    private boolean hasError;
    /**
     * Colour of the position part of the time text while dragging.
     */
    private int highlightColor = Color.parseColor("#f8f8ff");
    private AccountServiceImpl accountManager;

    public MainMusicPlayerView(Context context) {
        super(context);
        initView();
    }

    public MainMusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        subscriptions = new CompositeSubscription();
        LayoutInflater.from(getContext()).inflate(R2.layout.music_widget_player_main, this);
        controllerView = (MainPlayerControllerView) findViewById(R2.id.controller);
        controllerView.setControllerCallback(this);
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // The animated value is ignored. Each frame reads the player's real position, e.g. 30000
        // of 120000 ms gives 0.25, and the zero-duration check avoids dividing by zero. The lambda
        // uses mediaPlayer, which is assigned below, before any frame runs.
        progressAnimator.addUpdateListener(animation -> {
            if (progressBar != null && mediaPlayer.getDuration() != 0)
                progressBar.setProgress(mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration());
        });
        // The same player instance is shared with controllerView on the next lines.
        mediaPlayer = MusicContext.ensureTracker().getRxPlayer();
        accountManager = (AccountServiceImpl) MusicContext.ensureTracker().createRouter().getService("account");
        controllerView.setPlayer(mediaPlayer);
    }

    /**
     * Puts the time text back to a placeholder and zeroes both progress levels, but only once
     * views are bound.
     */
    public void resetProgress() {
        if (viewBound) {
            controllerView.resetPlayIcon();
            if (timeText != null) {
                timeText.setText("--:--");
            }
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
    }

    private void setError(boolean hasError, String message) {
        this.hasError = hasError;
        this.errorMessage = message;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        Log.d(TAG, "onFocusChanged:" + gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged:" + visibility);
        // Clearing first keeps repeated VISIBLE calls from stacking duplicate subscriptions.
        // INVISIBLE changes nothing, so streams keep running.
        if (visibility == VISIBLE) {
            subscriptions.clear();
            subscribeToPlayer();
        } else if (visibility == GONE) {
            unsubscribeAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeAll();
    }

    /**
     * Turns the "first_favo_fm" preference off once, after the first completed favourite, and
     * writes it synchronously.
     */
    private void clearFirstFavoFlag() {
        if (PreferenceStore.getInstance(getContext()).get("first_favo_fm", true)) {
            PreferenceStore.getInstance(getContext()).putSync("first_favo_fm", false);
        }
    }

    private void subscribeToPlayer() {
        Subscription playListSub = mediaPlayer.observeSources()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<List<MediaSource>>() {
                    @Override
                    public void call(List<MediaSource> sourceList) {
                        handleSources(sourceList);
                    }

                    public void handleSources(List<MediaSource> sourceList) {
                        // An empty or null list shows the preparing state. A non-empty one enables
                        // skipping and clears the error flag.
                        if (sourceList == null || sourceList.isEmpty()) {
                            controllerView.showPreparing();
                        } else {
                            controllerView.enableSkip();
                            hasError = false;
                        }
                    }
                }, RxErrorAction.create());

        Subscription stateSub = mediaPlayer.observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(playerState -> controllerView.updatePlayState(playerState),
                        RxErrorAction.create());
        // Emits a (state, buffering) pair once both streams have emitted, and again on each later
        // change of either one.
        Subscription loadingSub = Observable.combineLatest(mediaPlayer.observeState(), mediaPlayer.observeBuffering(), Pair::create)
                .delaySubscription(500, TimeUnit.MILLISECONDS) //延迟显示loading
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(pair -> {
                    if (viewBound) {
                        switch (pair.first) {
                            // While playing, loading shows only if buffering. The animator
                            // restarts with the current duration, so the bar tracks the position
                            // again, and the screen is kept on.
                            case STARTED:
                                if (pair.second) {
                                    setLoadingVisible(true);
                                } else {
                                    setLoadingVisible(false);
                                }
                                if (progressAnimator.isRunning()) {
                                    progressAnimator.cancel();
                                }
                                progressAnimator.setDuration(mediaPlayer.getDuration());
                                progressAnimator.start();
                                progressBar.showPlayIcon();
                                setKeepScreenOn(true);
                                break;
                            // Any of these non-playing states stops the animator, hides loading,
                            // shows the pause icon and lets the screen turn off.
                            case PAUSED:
                            case IDLE:
                            case COMPLETED:
                            case STOPPED:
                            case ENDED:
                            case PREPARED:
                            case PREPARING_THEN_PAUSE:
                                progressAnimator.cancel();
                                setLoadingVisible(false);
                                progressBar.showPauseIcon();
                                setKeepScreenOn(false);
                                break;
                            // Only loading is shown here; states not listed in this switch change
                            // nothing.
                            case PREPARING_THEN_START:
                                setLoadingVisible(true);
                                break;
                        }
                    }
                }, RxErrorAction.create());
        Subscription modeSub = mediaPlayer.observePlayMode()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(playMode -> controllerView.setPlayMode(playMode),
                        RxErrorAction.create());

        Subscription bufferingSub = mediaPlayer.observeBuffer()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer percent) {
                        handleSecondaryProgress(percent);
                    }

                    public void handleSecondaryProgress(Integer percent) {
                        if (progressBar != null) {
                            // Buffer arrives as a percentage and is scaled to a fraction, e.g. 45
                            // becomes 0.45.
                            progressBar.setSecondaryProgress(percent / (float) 100);
                        }
                    }
                }, RxErrorAction.create());

        // Repeated positions are dropped. While the bar is pressed, updates are skipped so they
        // don't overwrite the drag preview.
        Subscription progressSub = mediaPlayer.observePosition().distinctUntilChanged()
                .observeOn(RxSchedulers.mainThreadScheduler()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long position) {
                        handleProgress(position);
                    }

                    public void handleProgress(Long position) {
                        if (progressBar != null && !progressBar.isTvPressed()) {
                            updateTimeDisplay(position, false);
                        }
                    }
                }, RxErrorAction.create());

        // Every new current source clears any stored error.
        Subscription prepareSub = mediaPlayer.observeCurrentSource()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(source -> setError(false, ""), RxErrorAction.create());
        Subscription errorSub = mediaPlayer.observeErrors()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(error -> {
                    // Types 7, 1 and 8 reset progress and keep the message for the next play/pause
                    // tap. Type 2 only resets progress, and all other types are ignored.
                    if (error.getType() == 7
                            || error.getType() == 1
                            || error.getType() == 8) {
                        resetProgress();
                        setError(true, error.getMessage());
                    } else if (error.getType() == 2) {
                        resetProgress();
                    }
                }, RxErrorAction.create());

        Subscription fetchSub = mediaPlayer.getPlayListProxy()
                .getFmList()
                .observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(fetchState -> {
                    controllerView.getCurrController().updateFmState(fetchState);
                    switch (fetchState) {
                        case FETCHING:
                            // The blocking fetch dialog appears only when there is no current song
                            // or the list is loading its last item. FAILED and FETCHED both
                            // dismiss it.
                            if (mediaPlayer.getPlayListProxy().getFmList().getCurrentSong() == null
                                    || mediaPlayer.getPlayListProxy().getFmList().isLoadingLast()) {
                                showFetchingDialog();
                            }
                            break;
                        case FAILED:
                        case FETCHED:
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            break;
                    }
                }, RxErrorAction.createWithTag(TAG + ": handle fm state failed"));
        Subscription favoSub = mediaPlayer.getPlayListProxy()
                .getFmList()
                .observeFavoState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(favoState -> {
                    // While the change is unfinished, state 0 marks the song favourited; once
                    // finished, state 1 does. A finished state 1 also clears the first-favourite
                    // flag.
                    if (!favoState.finished) {
                        controllerView.setFavorited(favoState.state == 0);
                    } else {
                        controllerView.setFavorited(favoState.state == 1);
                        if (favoState.state == 1) {
                            clearFirstFavoFlag();
                        }
                    }
                }, RxErrorAction.createWithTag(TAG + ": handle fm favo failed"));
        Subscription favoSub2 = mediaPlayer.getPlayListProxy()
                .getFmList()
                .observeSong()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(fmSong -> {
                    // Each new FM song resets the favourite indicator to its own collected flag.
                    controllerView.setFavorited(fmSong.isCollected());
                }, RxErrorAction.createWithTag(TAG + ": handle FmSong failed"));
        //订阅频道变化，提示切换信息
        Subscription channelSub = mediaPlayer.getPlayListProxy()
                .getFmList()
                .observeResponses()
                .skip(1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(fmResponse -> {
                    // skip(1) above ignores the first response. The toast names the first channel
                    // whose id equals fmCategoryID, and nothing is shown if no channel matches.
                    for (FMResponse.Channel channel : fmResponse.fmCategoryList) {
                        if (fmResponse.fmCategoryID.equals(channel.id)) {
                            ToastUtils.showShort(getContext(), getContext().getString(R2.string.music_fm_channel_changed, channel.name));
                            return;
                        }
                    }
                }, RxErrorAction.createWithTag(TAG + " handle fm channel failed"));

        // All subscriptions go into the composite, so unsubscribeAll and the VISIBLE branch cancel
        // them together.
        subscriptions.addAll(playListSub, stateSub, loadingSub, modeSub, bufferingSub, progressSub,
                errorSub, prepareSub, fetchSub, favoSub, favoSub2, channelSub);
    }

    private void unsubscribeAll() {
        subscriptions.clear();
        progressAnimator.cancel();
    }

    /**
     * Formats position and duration with minute:second when duration is under 3,600,000 ms (one
     * hour), otherwise with hours. While seeking, only the position part is coloured and joined as
     * "position/duration".
     */
    private void updateTimeDisplay(long position, boolean seeking) {
        if (viewBound) {
            final long duration = mediaPlayer.getDuration();
            String first;
            String second;
            if (duration < 60 * 60 * 1000) {
                first = TimeFormatUtils.formatMinuteSecond(position);
                second = TimeFormatUtils.formatMinuteSecond(duration);
            } else {
                first = TimeFormatUtils.formatHourMinuteSecond(position);
                second = TimeFormatUtils.formatHourMinuteSecond(duration);
            }
            if (!seeking) {
                timeText.setText(getContext().getString(R2.string.music_play_time, first, second));
            } else {
                SpannableStringBuilder str = new SpannableStringBuilder(first);
                str.setSpan(new ForegroundColorSpan(highlightColor),
                        0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.append("/").append(second);
                timeText.setText(str);
            }
            // While playing, the animator owns the bar. Otherwise it is set directly, and a zero
            // duration is skipped to avoid dividing by it.
            if (mediaPlayer.getState() != RxMediaPlayer.PlayerState.STARTED && duration != 0) {
                progressBar.setProgress(position / (float) duration);
            }
        }
    }

    /**
     * Listeners hear every move. For user drags, isTV picks the forward icon and false picks
     * rewind, and an animation already playing is not restarted. The preview time is duration ×
     * percent, e.g. 200000 × 0.3 = 60000 ms.
     */
    @Override
    public void onSeekProgress(CircleProgressBar progressBar, float percent, boolean isTV, boolean fromUser) {
        for (CircleProgressBar.OnProgressBarSeekListener listener : progressListeners) {
            listener.onSeekProgress(progressBar, percent, isTV, fromUser);
        }
        if (viewBound) {
            if (fromUser) {
                //动画播放中时不重新开始动画
                if (isTV && !forwardView.isAnimating()) {
                    updateSeekIcons(true);
                } else if (!isTV && !rewindView.isAnimating()) {
                    updateSeekIcons(false);
                }
                updateTimeDisplay((long) (mediaPlayer.getDuration() * percent), true);
            }
        }
    }

    /**
     * Shows one seek animation and hides the other. Padding grows to 11/8 dp while seeking, and
     * onSeekEnd shrinks it back to 6/2 dp.
     */
    private void updateSeekIcons(boolean isForward) {
        if (viewBound) {
            forwardView.setVisibility(isForward ? VISIBLE : GONE);
            rewindView.setVisibility(!isForward ? VISIBLE : GONE);
            if (isForward) {
                forwardView.playAnimation();
                rewindView.cancelAnimation();
            } else {
                forwardView.cancelAnimation();
                rewindView.playAnimation();
            }
            timeContainer.setPadding(DensityUtils.dpToPx(getContext(), 11), DensityUtils.dpToPx(getContext(), 8),
                    DensityUtils.dpToPx(getContext(), 11), DensityUtils.dpToPx(getContext(), 8));
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (viewBound) {
            loadingContainer.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                loadingView.playAnimation();
            } else {
                loadingView.cancelAnimation();
            }
        }
    }

    @Override
    public void onSeekStart(CircleProgressBar progressBar) {
        for (CircleProgressBar.OnProgressBarSeekListener listener : progressListeners) {
            listener.onSeekStart(progressBar);
        }
    }

    /**
     * Seeks to duration × the bar's fraction, then hides the seek icons and restores the normal
     * time display. A drag to the very end, e.g. 180000 of 180000, is pulled back to 179500. With
     * zero duration the bar is zeroed and the seek goes to 0.
     */
    @Override
    public void onSeekEnd(CircleProgressBar progressBar) {
        if (viewBound) {
            long duration = mediaPlayer.getDuration();
            if (duration == 0) {
                this.progressBar.setProgress(0);
            }
            long position = (long) (duration * progressBar.getProgress());
            if (duration != 0 && position == mediaPlayer.getDuration()) {    //特殊处理，拖到末尾时回退500ms
                position -= 500;
            }
            mediaPlayer.seekTo(position);
            forwardView.cancelAnimation();
            rewindView.cancelAnimation();
            forwardView.setVisibility(View.GONE);
            rewindView.setVisibility(View.GONE);
            updateTimeDisplay(position, false);
            timeContainer.setPadding(DensityUtils.dpToPx(getContext(), 6),
                    DensityUtils.dpToPx(getContext(), 2),
                    DensityUtils.dpToPx(getContext(), 6),
                    DensityUtils.dpToPx(getContext(), 2));
            for (CircleProgressBar.OnProgressBarSeekListener listener : this.progressListeners) {
                listener.onSeekEnd(progressBar);
            }
        }
    }

    /**
     * The mode is switched first and then read back, so both the report and the toast show the new
     * mode. Modes other than the three listed get no toast.
     */
    @Override
    public void onPlayModeClick() {
        mediaPlayer.switchPlayMode();
        DataStatistics.getInstance().reportSwitchPlayMode(mediaPlayer.getPlayMode().name());
        switch (mediaPlayer.getPlayMode()) {
            case SINGLE_LOOP:
                ToastUtils.show(getContext(), "播放模式已切换为：单曲循环", Toast.LENGTH_SHORT);
                break;
            case LIST_LOOP:
                ToastUtils.show(getContext(), "播放模式已切换为：列表循环", Toast.LENGTH_SHORT);
                break;
            case RANDOM:
                ToastUtils.show(getContext(), "播放模式已切换为：随机播放", Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public void onPrevClick() {
        mediaPlayer.previous();
    }

    @Override
    public void onNextClick() {
        // The next-click report is only sent for the FM list with a current song. The fetching
        // check runs whatever the list type, and while the FM list is fetching, the dialog is
        // shown instead of advancing.
        if (mediaPlayer.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM) {
            FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
            if (song != null) {
                DataStatistics.getInstance().reportClickWithExtra("radio_click_next",
                        song.recId);
            }
        }
        if (mediaPlayer.getPlayListProxy().getFmList().getState() == FMPlayerList.FMState.FETCHING) {
            showFetchingDialog();
        } else {
            mediaPlayer.playNext();
        }
    }

    @Override
    public void onPlayPauseClick() {
        // Order matters: a stored error wins, then no source does nothing, then a source with attr
        // bit 1 set is restarted with playAt on its index, and any other source toggles
        // play/pause.
        if (hasError) {
            ToastUtils.showShort(getContext(), errorMessage == null ? "" : errorMessage);
        } else if (mediaPlayer.getCurrentSource() == null) {
            return;
        } else if ((mediaPlayer.getCurrentSource().attr & 1) != 0) {
            mediaPlayer.playAt(mediaPlayer.getCurrentIndex());
        } else {
            mediaPlayer.togglePlayPause();
        }
    }

    @Override
    public void onPlaylistClick() {
        // Does nothing with an empty list. A failed show, such as a context that is not an
        // AppCompatActivity, is reported, and the event is still logged.
        if (mediaPlayer.getSongCount() != 0) {
            try {
                PlaylistBottomSheet playlistBottomSheet = new PlaylistBottomSheet();
                playlistBottomSheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        PlaylistBottomSheet.class.getSimpleName());
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            DataStatistics.getInstance().reportEvent("song_detail_expand_playlist");
        }
    }

    @Override
    public void onFavoriteClick() {
        // Without login it only starts login. Otherwise the new state is the opposite of the
        // current song's collected flag, and true when there is no FM song. The UI is updated
        // before the request, and the favourite-state stream later sets the final result.
        if (!accountManager.isLogin()) {
            accountManager.startLogin(getContext(), null, -1);
        } else if (mediaPlayer.getCurrentSource() == null) {
            return;
        } else {
            FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
            boolean isFavo = song != null && song.isCollected();
            if (!isFavo && song != null) {
                DataStatistics.getInstance().reportClickWithExtra("radio_quick_favor", song.recId);
            }
            //提前变更UI
            controllerView.setFavorited(!isFavo);
            mediaPlayer.getPlayListProxy().getFmList().setFavorite(!isFavo, mediaPlayer.getCurrentSource().getId());
        }
    }

    /**
     * Reports the click when an FM song exists, then opens the channel sheet. Picking a channel
     * shows the fetching dialog only when the network is online.
     */
    @Override
    public void onChannelsClick() {
        FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
        if (song != null) {
            DataStatistics.getInstance().reportClickWithExtra("radio_click_switch",
                    song.recId);
        }
        FmChannelSheet channelDialog = new FmChannelSheet();
        channelDialog.setChannelListener(() -> {
            if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                showFetchingDialog();
            }
        });
        channelDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                FmChannelSheet.class.getName());
    }

    /**
     * The dialog is created once, cannot be cancelled, is reused for every fetch and is shown only
     * if it is not already showing.
     */
    private void showFetchingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new FavoriteProgressDialog(getContext(), getContext().getString(R2.string.music_fm_fetching));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * False until bindViews runs. Every method that touches the time, loading or progress views
     * checks it first.
     */
    private boolean viewBound = false;

    public void setupMiniPlayer(ViewGroup miniPlayerContainer) {
        controllerView.setUpMiniController(miniPlayerContainer);
    }

    /**
     * 绑定两个View，分别用来显示时间和loading，以及进度条
     */
    public void bindViews(ViewGroup timeContainer, View loadingContainer, CircleProgressBar progressBar) {
        // The time text and both seek animations are looked up inside timeContainer. Loading
        // starts hidden, and this view becomes the bar's seek listener before viewBound allows
        // updates.
        this.timeContainer = timeContainer;
        timeText = (TextView) timeContainer.findViewById(R2.id.play_time);
        rewindView = (LottieAnimationView) timeContainer.findViewById(R2.id.rewind_view);
        forwardView = (LottieAnimationView) timeContainer.findViewById(R2.id.forward_view);
        this.loadingContainer = loadingContainer;
        this.loadingContainer.setVisibility(View.GONE);
        loadingView = (LottieAnimationView) this.loadingContainer.findViewById(R2.id.loading_view);
        this.progressBar = progressBar;
        this.progressBar.setOnProgressBarSeekListener(this);
        viewBound = true;
    }
}
