/*
 * Drives a bottom player bar from the shared RxMediaPlayer and switches between a normal-playlist
 * layout and an FM layout based on the play list proxy's current type. initView binds the child
 * views, fetches the player and account service, and wires the three click targets.
 * subscribeEvents attaches the player, playlist, progress, error and FM streams each time the
 * window becomes visible, and unsubscribeAll drops them when it goes GONE or the view detaches.
 * The cover rotation runs only while the player reports STARTED. An error can leave a stored
 * prompt that replaces the next play/pause tap with a toast.
 */
package com.bilibili.music.app.base.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.player.AccountServiceImpl;
import app.player.MusicRouter;
import app.player.PlaylistBottomSheet;
import app.R;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMPlayerList;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 底部 player 控制面板
 */
public class MusicPlayerView extends ConstraintLayout {
    /**
     * Shared player instance obtained from MusicContext; every handler and subscription reads
     * mode, songs and state from it rather than caching them.
     */
    private RxMediaPlayer<MediaSource> mediaPlayer;
    private AccountServiceImpl accountService;
    private ImageView avatarView;
    private GradientProgressView progressBar;
    private TextView noticeEmptyView;
    private ImageView playOrPauseView;
    private ImageView playlistView;
    private TextView titleView;
    private TextView descView;
    private ImageView fmPlayOrPauseView;
    private ImageView fmFavoView;
    private View avatarBgView;
    /**
     * Spins avatarView continuously while playback is started; paused or cancelled otherwise.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Set by error types 7, 1 and 8 and cleared when a non-null source arrives; while true, btn_1
     * in normal mode shows promptText instead of toggling playback.
     */
    private boolean showPrompt;
    private String promptText;
    /**
     * Holds every stream subscription from subscribeEvents so they can be dropped together;
     * cleared rather than unsubscribed so it can be refilled on the next VISIBLE.
     */
    private CompositeSubscription subscriptions;
    /**
     * Play position saved by pauseAnimator on pre-KitKat devices so resumeAnimator can restart the
     * rotation from the same angle.
     */
    private long animatorPlayTime;

    public MusicPlayerView(Context context) {
        super(context);
        initView();
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Layout is inflated into this view, so every findViewById below searches this view's own
     * children.
     */
    private void initView() {
        subscriptions = new CompositeSubscription();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.music_widget_player, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        progressBar = (GradientProgressView) view.findViewById(R.id.music_progressbar);
        playOrPauseView = (ImageView) view.findViewById(R.id.play_or_pause);
        playlistView = (ImageView) view.findViewById(R.id.playlist);

        fmPlayOrPauseView = (ImageView) view.findViewById(R.id.fm_play_or_pause);
        fmFavoView = (ImageView) view.findViewById(R.id.fm_favo);

        titleView = (TextView) view.findViewById(R.id.title);
        descView = (TextView) view.findViewById(R.id.desc);
        noticeEmptyView = (TextView) view.findViewById(R.id.notice_emptylist);
        avatarBgView = view.findViewById(R.id.avatar_bg);
        View bg = view.findViewById(R.id.background);

        // Player and account service must be assigned before the click listeners run, since every
        // listener dereferences them without a null check.
        mediaPlayer = MusicContext.ensureTracker().getRxPlayer();
        accountService = (AccountServiceImpl) MusicContext.ensureTracker().createRouter().getService("account");
        initAnimator();

        bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page only when a current source exists and its id is positive;
                // a missing source counts as id 0.
                if ((mediaPlayer.getCurrentSource() == null ? 0L : mediaPlayer.getCurrentSource().getId()) > 0) {
                    Intent intent = MusicRouter.resolveIntent(getContext(), Uri.parse("bilibili://music/detail/-1"));
                    if (intent != null) getContext().startActivity(intent);
                }
                // Reported on every tap, including when no detail page is opened.
                DataStatistics.getInstance().reportEvent("bottom_player_goto_detail");
            }
        });

        view.findViewById(R.id.btn_2).setOnClickListener(v -> {
            // In normal mode this button opens the playlist sheet, but only when the player holds
            // at least one song; in FM mode it acts as play/pause.
            if (mediaPlayer.getPlayListProxy().getCurrentType() != PlayListProxy.PlayListType.FM) {
                if (mediaPlayer.getSongCount() != 0) {
                    PlaylistBottomSheet playlistBottomSheet = new PlaylistBottomSheet();
                    // Requires the view's context to be an AppCompatActivity, because the sheet is
                    // shown through its support fragment manager.
                    playlistBottomSheet.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), PlaylistBottomSheet.class.getSimpleName());
                    DataStatistics.getInstance().reportEvent("bottom_player_expand_playlist");
                }
            } else {
                FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();

                // With no current FM song there is nothing to toggle, so the list type is set to
                // FM again instead.
                if (song == null) {
                    mediaPlayer.getPlayListProxy().setCurrentType(PlayListProxy.PlayListType.FM);
                } else {
                    togglePlayPause();
                }
            }
        });

        view.findViewById(R.id.btn_1).setOnClickListener(v -> {
            // With an empty player this button does nothing in either mode.
            if (mediaPlayer.getSongCount() == 0) {
                return;
            }
            if (mediaPlayer.getPlayListProxy().getCurrentType() != PlayListProxy.PlayListType.FM) {
                if (showPrompt) {
                    Toast.makeText(v.getContext(), promptText == null ? "" : promptText, Toast.LENGTH_SHORT).show();
                } else {
                    DataStatistics.getInstance().reportEvent("bottom_player_click_play_pause");
                    togglePlayPause();
                }
            } else {
                // FM mode turns this button into favourite; logged-out users are sent to login and
                // the favourite state is left unchanged.
                if (!accountService.isLogin()) {
                    accountService.startLogin(getContext(), null, -1);
                } else {
                    FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
                    // A missing song counts as not collected, so the tap then favourites it.
                    boolean favo = song != null && song.isCollected();
                    if (!favo)
                        DataStatistics.getInstance().reportEvent("radio_quick_favor");

                    // The button is flipped right away; the result stream in subscribeEvents later
                    // sets it from the server code.
                    setFavoSelected(!favo);
                    mediaPlayer.getPlayListProxy().getFmList().setFavorite(!favo, mediaPlayer.getCurrentSource().getId());
                }
            }
        });
    }

    private void togglePlayPause() {
        // Does nothing when the player has no current source.
        if (mediaPlayer.getCurrentSource() == null) return;

        // sources with the lowest attr bit set are started again instead of toggled
        if ((mediaPlayer.getCurrentSource().attr & 1) != 0) {
            mediaPlayer.play(mediaPlayer.getCurrentSource());
        } else {
            mediaPlayer.togglePlayPause();
        }
    }

    private void initAnimator() {
        // One full turn of the cover per cycle; with duration 20000 ms, repeat count -1 (infinite)
        // and a linear interpolator it spins at a constant 18 degrees per second.
        rotateAnimator = ObjectAnimator.ofFloat(avatarView, ROTATION, 0, 360);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setDuration(20000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void showEmptyState() {
        // Mode-specific visibility is applied first, then text, cover and buttons are hidden or
        // disabled on top of it.
        updateControlVisibility();
        noticeEmptyView.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
        descView.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        avatarBgView.setVisibility(GONE);

        // Resets the icon to play, since no track can be playing with an empty list.
        playOrPauseView.setImageResource(R.drawable.music_player_action_play_selector);
        playlistView.setEnabled(false);
        playOrPauseView.setEnabled(false);
        fmFavoView.setEnabled(false);
    }

    private void showContentState() {
        updateControlVisibility();
        noticeEmptyView.setVisibility(GONE);
        avatarBgView.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
        descView.setVisibility(VISIBLE);
        avatarView.setVisibility(VISIBLE);

        playlistView.setEnabled(true);
        playOrPauseView.setEnabled(true);
        fmFavoView.setEnabled(true);
    }

    private void setFavoSelected(boolean selected) {
        fmFavoView.setSelected(selected);
    }

    private void showFirstFavoTip() {
        if (PreferenceStore.getInstance(getContext()).get("first_favo_fm", true)) {
            PreferenceStore.getInstance(getContext()).putSync("first_favo_fm", false);
        }
    }

    private void updateControlVisibility() {
        PlayListProxy.PlayListType type = mediaPlayer.getPlayListProxy().getCurrentType();
        // Normal-mode buttons become INVISIBLE, keeping their layout space, while FM buttons
        // become GONE; a type that is neither NORMAL nor FM hides all four.
        playOrPauseView.setVisibility(type == PlayListProxy.PlayListType.NORMAL ? VISIBLE : INVISIBLE);
        playlistView.setVisibility(type == PlayListProxy.PlayListType.NORMAL ? VISIBLE : INVISIBLE);
        fmPlayOrPauseView.setVisibility(type == PlayListProxy.PlayListType.FM ? VISIBLE : GONE);
        fmFavoView.setVisibility(type == PlayListProxy.PlayListType.FM ? VISIBLE : GONE);

        // The FM empty text is set by the FM state subscription instead, so it is only written
        // here for NORMAL.
        if (type == PlayListProxy.PlayListType.NORMAL) {
            noticeEmptyView.setText(getContext().getString(R.string.music_player_empty_text));
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each VISIBLE subscribes again, so the composite only stays free of duplicates if a GONE
        // came in between; INVISIBLE changes nothing.
        if (visibility == VISIBLE) {
            subscribeEvents();
            if (mediaPlayer.isPlaying()) {
                // The animator is only resumed here when already playing; otherwise the state
                // stream starts it when STARTED arrives.
                resumeAnimator();
            }
        } else if (visibility == GONE) {
            unsubscribeAll();
            pauseAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() stops the repeating rotation so it does not keep running against a detached view.
        rotateAnimator.end();
        unsubscribeAll();
    }

    private void subscribeEvents() {
        // Every stream is observed on the main thread because each handler writes to views.
        Subscription subPlayerState = mediaPlayer.observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<RxMediaPlayer.PlayerState>() {
                    @Override
                    public void call(RxMediaPlayer.PlayerState playerState) {
                        handlePlayerState(playerState);
                    }

                    public void handlePlayerState(RxMediaPlayer.PlayerState playerState) {
                        // The rotation runs only in STARTED; every other state, including the
                        // preparing ones, pauses it.
                        if (playerState == RxMediaPlayer.PlayerState.STARTED) {
                            resumeAnimator();
                        } else {
                            pauseAnimator();
                        }
                        switch (playerState) {
                            case STARTED:
                                // The icon is set on the play button of the current mode, picked
                                // by getActionViewByType.
                                getActionViewByType().setImageResource(R.drawable.music_player_action_pause);
                                break;
                            case PAUSED:
                            case IDLE:
                            case COMPLETED:
                            case STOPPED:
                            case ENDED:
                                // keep the current icon while the FM list is fetching
                                if (!(mediaPlayer.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM && mediaPlayer.getPlayListProxy().getFmList().getState() == FMPlayerList.FMState.FETCHING))
                                    getActionViewByType().setImageResource(R.drawable.music_player_action_play_selector);
                                break;
                            // While preparing, the icon already shows where the player is heading:
                            // play for PREPARING_THEN_PAUSE, pause for PREPARING_THEN_START.
                            case PREPARING_THEN_PAUSE:
                                getActionViewByType().setImageResource(R.drawable.music_player_action_play_selector);
                                break;
                            case PREPARING_THEN_START:
                                getActionViewByType().setImageResource(R.drawable.music_player_action_pause);
                                break;
                        }
                    }
                }, RxErrorAction.create());
        Subscription subSource = mediaPlayer.observeCurrentSource()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<MediaSource>() {
                    @Override
                    public void call(MediaSource source) {
                        handleMediaSource(source);
                    }

                    public void handleMediaSource(MediaSource source) {
                        if (source != null) {
                            // A new source clears any error prompt, so btn_1 toggles playback
                            // again.
                            setPrompt(false, "");
                            titleView.setText(source.getName());
                            // Falls back to the upper field when the author is empty.
                            descView.setText(TextUtils.isEmpty(source.getAuthor()) ? source.getUpper() : source.getAuthor());
                            ImageLoader.INSTANCE.load(ImageUrlUtils.toXLargeImageUrl(getContext(), source.validCover()), avatarView);
                            FMResponse.FMSong song = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
                            // Favourite state is read from the FM list's current song even in
                            // normal mode; a missing song shows unselected.
                            setFavoSelected(song != null && song.isCollected());
                        } else {
                            titleView.setText("");
                            descView.setText("");
                            ImageLoader.INSTANCE.load(null, avatarView);
                        }
                    }
                }, RxErrorAction.create());
        // The empty or content state depends only on whether the player's source list has items,
        // with null treated as empty.
        Subscription subPlaylist = mediaPlayer.observeSources()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<List<MediaSource>>() {
                    @Override
                    public void call(List<MediaSource> list) {
                        handlePlaylist(list);
                    }

                    public void handlePlaylist(List<MediaSource> list) {
                        if (list == null || list.isEmpty()) {
                            showEmptyState();
                        } else {
                            showContentState();
                        }
                    }
                }, RxErrorAction.create());
        Subscription subProgress = mediaPlayer.observePosition()
                .distinctUntilChanged()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long playedTime) {
                        handleProgress(playedTime);
                    }

                    public void handleProgress(Long progress) {
                        setPlayedTime(progress);
                    }
                }, RxErrorAction.create());
        Subscription subError = mediaPlayer.observeErrors()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(error -> {
                    // These three error types reset the button and progress and store the message
                    // so the next btn_1 tap shows it; type 2 only resets, and other types are
                    // ignored.
                    if (error.getType() == 7
                            || error.getType() == 1
                            || error.getType() == 8) {
                        resetPlayState();
                        setPrompt(true, error.getMessage());
                    } else if (error.getType() == 2) {
                        resetPlayState();
                    }
                }, RxErrorAction.create());
        Subscription subPlayListType = mediaPlayer.getPlayListProxy().observeType()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(playListType -> updateControlVisibility(), new RxErrorHandler("SubPlayListTypeObservable"));
        Subscription subFmState = mediaPlayer.getPlayListProxy().getFmList().observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(state -> {
                    switch (state) {
                        case IDLE:
                            noticeEmptyView.setText(getContext().getString(R.string.music_fm_player_empty_text));
                            break;
                        case FETCHING:
                            // The fetching notice replaces the content only when the FM list has
                            // no songs yet; the pause icon marks the fetch as in progress.
                            if (mediaPlayer.getPlayListProxy().getFmList().getSongCount() == 0) {
                                noticeEmptyView.setVisibility(VISIBLE);
                                titleView.setVisibility(GONE);
                                descView.setVisibility(GONE);
                                avatarView.setVisibility(GONE);
                                avatarBgView.setVisibility(GONE);
                                setPlayedTime(0);
                                noticeEmptyView.setText(getContext().getString(R.string.music_fm_fetching));
                                getActionViewByType().setImageResource(R.drawable.music_player_action_pause);
                            }
                            break;
                        case FAILED:
                            // On failure with no songs, the notice returns to the FM empty text
                            // and the icon to play.
                            if (mediaPlayer.getPlayListProxy().getFmList().getSongCount() == 0) {
                                noticeEmptyView.setText(getContext().getString(R.string.music_fm_player_empty_text));
                                getActionViewByType().setImageResource(R.drawable.music_player_action_play_selector);
                            }
                            break;
                    }
                }, new RxErrorHandler("SubFMStateObservable"));

        Subscription subFmFavo = mediaPlayer.getPlayListProxy().getFmList().observeFavoriteResults()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(favoState -> {
                    // A first-time favourite result only goes through showFirstFavoTip; otherwise
                    // the button is selected exactly when the result code is 0.
                    if (!favoState.firstFavo) {
                        setFavoSelected(favoState.code == 0);
                    } else {
                        showFirstFavoTip();
                    }
                }, new RxErrorHandler("SubFmFavoObservable"));

        Subscription subFmSong = mediaPlayer.getPlayListProxy().getFmList().observeSong()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(song -> {
                    setFavoSelected(song.isCollected());
                }, new RxErrorHandler("SubFmSongObservable"));
        // All nine subscriptions go into one composite so unsubscribeAll removes them together.
        subscriptions.addAll(subPlayerState, subSource, subPlaylist, subProgress, subError, subPlayListType, subFmState, subFmFavo, subFmSong);
    }

    private void resetPlayState() {
        getActionViewByType().setImageResource(R.drawable.music_player_action_play_selector);
        setPlayedTime(0);
    }

    private ImageView getActionViewByType() {
        // Returns the FM play button in FM mode and the normal play button for any other type.
        return mediaPlayer.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM ? fmPlayOrPauseView : playOrPauseView;
    }

    private void setPrompt(boolean showPrompt, String promptText) {
        this.showPrompt = showPrompt;
        this.promptText = promptText;
    }

    private void unsubscribeAll() {
        // clear() unsubscribes the current members but keeps the composite usable for the next
        // subscribeEvents.
        subscriptions.clear();
    }

    private void pauseAnimator() {
        // Animator pause and resume exist only from KitKat on; older devices save the play time
        // and cancel instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rotateAnimator.pause();
        } else {
            animatorPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    private void resumeAnimator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (rotateAnimator.isRunning()) {
                rotateAnimator.resume();
            } else {
                rotateAnimator.start();
            }
        } else {
            // On older devices the rotation restarts and seeks back to the saved time, so the
            // cover continues from the angle it stopped at.
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
                rotateAnimator.setCurrentPlayTime(animatorPlayTime);
            }
        }
    }

    private void setPlayedTime(long playedTime) {
        long duration = mediaPlayer.getDuration();
        // Progress is the played fraction, e.g. 30000 ms of 120000 ms gives 0.25; a zero duration
        // gives 0 rather than dividing by zero.
        float progress = duration != 0 ? (float) playedTime / duration : 0;
        progressBar.setProgress(progress);
    }
}
