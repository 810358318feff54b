/*
 * Derives playback statistics from an RxMediaPlayer and sends them through DataStatistics and the
 * tracker's sentinel. bindPlayer wires Rx subscriptions. Foreground and activity changes feed
 * stateSubject, which is combined with player state to time how long a source plays between page
 * changes. Source changes, pauses and STARTED states drive the play count, which persists the last
 * started sid and counts a play once progress reaches 10%. First-frame and completion events
 * report load timing and finished plays. isFm, latestPlaySid and startedSource are shared across
 * these callbacks, and only accepts assigns startedSource.
 */
package com.bilibili.music.app.base.statistic;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;

import app.player.ActivityTracker2;

import com.bilibili.base.BiliContext;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.detail.SongDetailFragment;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

public class PlayStatistics implements RxMediaPlayer.SourceChecker<MediaSource> {

    private static volatile PlayStatistics instance;
    /**
     * Set from the playlist type; every reported type is -1 for quality type -1, otherwise 2 for
     * FM and 1 for anything else.
     */
    private boolean isFm;

    public static PlayStatistics getInstance() {
        if (instance == null) {
            synchronized (PlayStatistics.class) {
                if (instance == null) {
                    instance = new PlayStatistics();
                }
            }
        }

        return instance;
    }

    public static void attach(Context ctx, RxMediaPlayer<MediaSource> player) {
        getInstance().bindPlayer(player);
    }

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds the latest page event, so combineLatest can emit as soon as the player reports a
     * state.
     */
    private BehaviorSubject<PlayEvent> stateSubject = BehaviorSubject.create();
    /**
     * Sid counted by reportPlayCount at bind time, or -1; total_play_count clears it the first
     * time that sid starts instead of persisting it.
     */
    private long latestPlaySid = -1L;

    private PlayStatistics() { }

    private void bindPlayer(RxMediaPlayer<MediaSource> player) {

        if (player != null) {

            Subscription subscription = ActivityTracker2.observeForeground()
                    .subscribe(visible -> {
                        if (!visible) {
                            stateSubject.onNext(new PlayEvent(3, 0));
                        } else {
                            stateSubject.onNext(new PlayEvent(3, 1));
                        }
                    }, RxErrorAction.create());
            subscriptions.add(subscription);

            Subscription subscription1 = ActivityTracker2.observeActivities()
                    .subscribe(activityInfo -> {
                        // Only type 1 activity events are used, and other states are ignored.
                        // State 1 maps to kind 1 and state 0 to kind 0, with page 1 for the song
                        // detail screen and page 2 for any other activity.
                        if (activityInfo.type == 1) {
                            if (activityInfo.state == 1) {
                                if (isSongDetailPage(activityInfo.activity.get())) {
                                    stateSubject.onNext(new PlayEvent(1, 1));
                                } else {
                                    stateSubject.onNext(new PlayEvent(2, 1));
                                }
                            } else if (activityInfo.state == 0) {
                                if (isSongDetailPage(activityInfo.activity.get())) {
                                    stateSubject.onNext(new PlayEvent(1, 0));
                                } else {
                                    stateSubject.onNext(new PlayEvent(2, 0));
                                }
                            }
                        }
                    }, RxErrorAction.create());
            subscriptions.add(subscription1);

            player.getPlayListProxy().observeType()
                    .subscribe(it -> this.isFm = it == PlayListProxy.PlayListType.FM, new RxErrorHandler("MusicStatisticIsFm"));

            Subscription playTimeSubscription =
                    Observable.combineLatest(stateSubject, player.observeState(), (stat, playerState) -> {
                        PlayEvent event = new PlayEvent(stat.page, stat.kind);
                        event.state = playerState;
                        event.time = System.currentTimeMillis();
                        return event;
                    }).filter(new Func1<PlayEvent, Boolean>() {
                        PlayEvent not_completed_this_time_yet;
                        @Override
                        public Boolean call(PlayEvent playEvent) {
                            // Player STARTED with page kind 0 opens a span and is swallowed; a
                            // second such emission replaces the pending opener rather than closing
                            // it.
                            if (playEvent.state == RxMediaPlayer.PlayerState.STARTED
                                    && playEvent.kind == 0) {
                                not_completed_this_time_yet = playEvent;
                                not_completed_this_time_yet.media = player.getCurrentSource();
                                return false;
                            }
                            if (not_completed_this_time_yet == null) {
                                return  false;
                            }
                            // Any other emission closes the span and clears the opener, so each
                            // span is reported once.
                            playEvent.previous = not_completed_this_time_yet;
                            not_completed_this_time_yet = null;
                            return true;
                        }
                    }).subscribe(playEvent -> {
                        // Spans whose opener had no source are dropped. Example: opener at 10,000
                        // ms and closer at 13,500 ms on page 2 report page 2 and time 3,500. The
                        // page comes from the closer, the media from the opener.
                        if (playEvent.previous.media != null) {
                            BLog.d("music_stat", "feed play time: state:" + (playEvent.page == 1 ? "详情页" : playEvent.page == 2 ? "其他页面" : "后台") + "  time: " + (playEvent.time - playEvent.previous.time) + "  media: " + playEvent.previous.media);
                            DataStatistics.getInstance()
                                    .reportPlayTime(playEvent.page, (playEvent.time - playEvent.previous.time),playEvent.previous.media.getId(), playEvent.previous.media.getUpId(),
                                            playEvent.previous.media.getQualityType()==-1?-1:isFm?2:1);
                        }
                    }, new RxErrorHandler("MusicStatTime"));

            subscriptions.add(playTimeSubscription);

            // A source already loaded at bind time may count right away; its sid is remembered so
            // its first start does not persist it again.
            latestPlaySid = reportPlayCount(player.getCurrentSource(),player);

            Subscription total_play_count = Observable.merge(player.observeSourceReplay(),player.observeSourceChange().map(change -> change.getRight()))
                    .filter(x -> x != null && x != MediaSource.NULL)
                    .sample(player.observeState().filter(state->state == RxMediaPlayer.PlayerState.STARTED))
                    .subscribe(x -> {
                        BLog.d("play_count","feed ineffective play count : " + x);
                        DataStatistics.getInstance()
                                .reportPlayState(x.getId(),x.getUpId(),2,x.getQualityType()==-1?-1:isFm?2:1);

                        // Every started source except the one counted at bind is stored as
                        // key_latest_play_sid, which is what makes it countable in
                        // reportPlayCount.
                        if(!(latestPlaySid == -1L)&&latestPlaySid == x.getId()) {
                            latestPlaySid = -1L;
                        } else {
                            PreferenceStore.getInstance(BiliContext.getApplication()).putAsync("key_latest_play_sid", x.getId());
                        }

                    },new RxErrorHandler("MusicStatTotalCount"));

            // Each pause re-checks the current source, so a pause after 10% progress can count the
            // play.
            Subscription subscription3 = player.observeState()
                    .filter(it -> it == RxMediaPlayer.PlayerState.PAUSED)
                    .subscribe(it -> reportPlayCount(player.getCurrentSource(),player), RxErrorAction.create());

            //count times
            Subscription effectiveCountSubscription = Observable.zip(Observable.merge(player.observeSourceReplay(), player.observeSourceChange().map(change -> change.getRight())), Observable.merge(player.observeSourceReplay(), player.observeSourceChange().map(change -> change.getRight()).skip(1)), Pair::create)
                    .subscribe(x -> {
                        // The second stream drops the first source change, so apart from replays
                        // x.first lags one change behind. The earlier source is checked against
                        // the player's position at that moment.
                        MediaSource source = x.first;
                        reportPlayCount(source, player);
                    }, new RxErrorHandler("MusicStatEffectiveCount"));

            // 10002 is the player info code sent when the first audio frame is rendered
            Subscription firstFrameTime = player.observeLoadedSource()
                    .sample(player.observeInfo()
                            .filter(it -> it.what == 10002))
                    .subscribe(x -> {
                        // Only sources recorded by accepts are timed. The duration runs from when
                        // accepts ran, not from loading.
                        if (startedSource!=null && x!=null && x.getUrl()!=null) {
                            x.recordTimeSplit(4);
                            String durationStr = x.getTimeSplitString();
                            if (durationStr!=null) {
                                HashMap<String, String> extras = new HashMap<>();
                                extras.put("audioId",""+x.getId());
                                extras.put("audioQuality",""+x.getQualityType());
                                extras.put("stepDuration",durationStr);
                                // host is "file" for file URLs, the URI host for http and https,
                                // and absent for other schemes.
                                if (x.getUrl().startsWith("file")) {
                                    extras.put("host","file");
                                } else if (x.getUrl().startsWith("http")) {
                                    extras.put("host", Uri.parse(x.getUrl()).getHost());
                                }
                                MusicContext.ensureTracker().createRouter()
                                        .getSentinel().newEvent("audio_first_frame","").putExtras(extras)
                                        .duration(SystemClock.elapsedRealtime() - startedSource.second)
                                        .report();
                            }
                        }
                    }, new RxErrorHandler("AudioFirstRenderTime"));

            // reports the play as finished once the player completes
            Observable
                    .merge(player.observeErrors(), player.observeState().filter(state -> state == RxMediaPlayer.PlayerState.COMPLETED))
                    .throttleFirst(10L, TimeUnit.MILLISECONDS)
                    .subscribe(x -> {
                        // Errors pass through the merge but are never reported, since only
                        // PlayerState items qualify; throttleFirst drops items within 10 ms of the
                        // previous one.
                        MediaSource source = player.getCurrentSource();
                        if ((x instanceof RxMediaPlayer.PlayerState)
                                && source != null){
                            DataStatistics.getInstance()
                                    .reportPlayState(source.getId(),source.getUpId(),3,source.getQualityType()==-1?-1:isFm?2:1);
                        }

                    }, new RxErrorHandler("CompletedPlayEventFeed"));

            subscriptions.addAll(
                    total_play_count,
                    subscription3,
                    effectiveCountSubscription,
                    firstFrameTime
            );
        }
    }

    /**
     * Counts only when source matches the persisted sid and position/duration is at least 0.1. For
     * example, with duration 200, position 20 counts and 19 does not. On success it reports state
     * 1 and returns the sid, removing the key so the source is not counted again until a later
     * start stores it; every other path returns -1.
     */
    private long reportPlayCount(MediaSource source, RxMediaPlayer player) {
        if (source == null)
            return -1L;
        if (player == null)
            return -1L;
        long latestPlaySid = PreferenceStore.getInstance(BiliContext.getApplication()).get("key_latest_play_sid", -1L);
        if (latestPlaySid != -1L && source.getId() == latestPlaySid) {
            BLog.v("music_stat", source.getName()+" : " + player.getDuration() + " : " + player.getCurrentPosition());
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (duration > 0 && position > 0) {
                if (((double)position/duration) >= 0.1) {
                    BLog.d("play_count", "feed play count : " + source);

                    DataStatistics.getInstance()
                            .reportPlayState(source.getId(), source.getUpId(), 1,source.getQualityType()==-1?-1:isFm?2:1);

                    PreferenceStore.getInstance(BiliContext.getApplication()).remove("key_latest_play_sid");
                    return source.getId();
                }
            }
        }
        return -1L;
    }

    private boolean isSongDetailPage(Activity activity) {
        // The weak reference may be cleared, and a null activity is treated as another page.
        return activity != null
                && activity instanceof BizContextFragmentMarker
                && SongDetailFragment.class.getName().equals(((BizContextFragmentMarker) activity).getFragmentName());
    }

    @Override
    public boolean accepts(MediaSource source) {
        // Records the source with its start time when bit 0 of attr is clear, otherwise clears the
        // record; it always returns false.
        if (source != null && (source.attr & 1) == 0) {
            startedSource = Pair.create(source, SystemClock.elapsedRealtime());
        } else {
            startedSource = null;
        }
        return false;
    }


    /**
     * second is SystemClock.elapsedRealtime at accept time; the first-frame subscription reads it.
     */
    private Pair<MediaSource, Long> startedSource = null;

    /**
     * page and kind come from stateSubject, state and time are added in combineLatest, and media
     * and previous are set by the span filter.
     */
    class PlayEvent {
        RxMediaPlayer.PlayerState state;
        long time;
        int page;
        PlayEvent previous;
        MediaSource media;
        int kind;
        PlayEvent(int page, int kind) {
            this.page = page;
            this.kind = kind;
        }
    }
}
