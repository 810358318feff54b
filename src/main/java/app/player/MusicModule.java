/*
 * Boots the music module on application start and attaches intent interceptors that act on music
 * navigation as a side effect. init initializes the shared music context and registers, in order,
 * one interceptor that turns detail links into playlist actions, one that reports user-activity
 * sources, one route interceptor, and an anonymous one that marks the player playing around detail
 * navigation. Every interceptor shown returns false from handleIntent. The two private
 * interceptors set a flag extra on the intent in a finally block, so each one handles a given
 * intent once even when it passes through again. The lifecycle callbacks only log.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.mediaplayer.PlayerManager;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.UriUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.opd.app.bizcommon.context.AppCallbacks;
import com.bilibili.opd.app.bizcommon.context.IntentInterceptor;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tv.danmaku.android.log.BLog;

public class MusicModule implements AppCallbacks {
    private final String init = "music_module";

    private Context context;
    private String channel;

    public MusicModule(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    public void init(Application application) {
        // The music context must be initialized first, because ensureTracker on the next lines
        // reads the state set up here.
        MusicContext.initialize(application, this, channel);
        MusicContext.ensureTracker().addRouter(new SongDetailInterceptor());
        MusicContext.ensureTracker().addRouter(new StatisticsInterceptor());
        MusicContext.ensureTracker().addRouter(new MusicRouteInterceptor());
        // Keeps its own Timer; every intent carrying a URI schedules one delayed task on it.
        MusicContext.ensureTracker().addRouter(new IntentInterceptor() {
            private Timer timer = new Timer();

            @Override
            public boolean handleIntent(Intent intent, int requestCode, Context context) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String host = uri.getHost();
                    String path = uri.getPath();
                    // Only a URI with host music and a path beginning with /detail marks the
                    // player playing, but the reset below is scheduled for any intent with a URI.
                    if ("music".equals(host) && !TextUtils.isEmpty(path) && path.startsWith("/detail")) {
                        PlayerManager.markPlaying();
                        BLog.d("AAA", "goingToDetail PageRouterInterceptor");
                    }
                    // After 200 ms the player is marked stopped again, so the playing mark set
                    // above lasts only for a short window around the navigation.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            PlayerManager.markStopped();
                            BLog.d("AAA", "recallGoingToDetail PageRouterInterceptor");
                        }
                    }, 200);
                }
                // Returning false here, as in the other interceptors, lets the intent continue.
                return false;
            }
        });
    }

    @Override
    public void onFirstStart() {
        // The four lifecycle callbacks only write a log line and keep no state.
        Log.d("music_module", "MusicModule onFirstActivityCreate");
    }

    @Override
    public void onLastStop() {
        Log.d("music_module", "MusicModule onLastActivityStop");
    }

    @Override
    public void onFirstResume() {
        Log.d("music_module", "MusicModule onApplicationResume");
    }

    @Override
    public void onBackground() {
        Log.d("music_module", "MusicModule onApplicationPause");
    }

    //---------------------------------本模块内使用的类----------------------------------------------

    private class SongDetailInterceptor implements IntentInterceptor {
        @Override
        public boolean handleIntent(Intent intent, int requestCode, Context context) {
            try {
                // The flag is written in the finally block below, so the first pass over an intent
                // stops here on every later pass, whatever the earlier pass returned or threw.
                if (intent.getBooleanExtra("flag_intercepted_song_detail", false)) {//外部已拦截，只拦截一次
                    return false;
                }
                Uri data = intent.getData();
                if (data == null) {
                    return false;
                }
                String host = data.getHost();
                String path = data.getPath();
                // Needs host music, a path starting with /detail and a query string; for example,
                // a detail link with path /detail/42 and query songId=42 goes on, but the same
                // link without a query does not.
                if ("music".equals(host) && !TextUtils.isEmpty(path) && path.startsWith("/detail") && data.getQuery() != null) {
                    RxMediaPlayer<MediaSource> player = MusicContext.ensureTracker().getRxPlayer();
                    // When the URI itself describes a full media source, it is appended directly,
                    // and the songId lookup is skipped.
                    MediaSource songMediaSource = MediaSourceUtils.fromUri(data);
                    if (songMediaSource != null) {
                        addToPlaylist(songMediaSource, player);
                    } else {
                        // Looks for the first query parameter named songId; the break below ends
                        // the scan after it, whether or not an action was taken.
                        for (String paramName : data.getQueryParameterNames()) {
                            if ("songId".equals(paramName)) {
                                Long songId = UriUtils.getQueryParam("songId", data, -1L);
                                // getQueryParam returns -1 when the parameter cannot be read, so
                                // only positive ids lead to any playback action.
                                if (songId > 0) {
                                    int idx = player.findIndexById(songId);
                                    int curIdx = player.getCurrentIndex();
                                    if (idx >= 0) {
                                        // When the song is already the current track, nothing is
                                        // done, so the current playback is not restarted.
                                        if (idx == curIdx) {
                                            return false;
                                        }
                                        player.playAt(idx);
                                    } else {
                                        // When the song is not in the player list, the downloaded
                                        // copy, if any, is used before the network.
                                        LocalAudio audio = RxAudioDownloadManager.getInstance(MusicModule.this.context).getAudio(songId);
                                        if (audio != null) {
                                            MediaSource source = MediaSourceUtils.fromLocalAudio(audio);
                                            if (source != null) {
                                                addToPlaylist(source, player);
                                            }
                                        } else {
                                            // This uses the handleIntent context parameter, which
                                            // hides the module field, and the next call uses the
                                            // module's own context instead.
                                            SongRepositoryImpl repository = SongRepositoryImpl.getInstance(context.getApplicationContext());
                                            repository.setStatus(0);
                                            // Status is set to 0 before the fetch; the result
                                            // arrives on the main thread after at most 30 seconds,
                                            // and the song is appended only if a media source can
                                            // be built from it.
                                            SongRepositoryImpl.getInstance(MusicModule.this.context).fetchSongDetail(songId).
                                                    timeout(30, TimeUnit.SECONDS).
                                                    observeOn(RxSchedulers.mainThreadScheduler()).
                                                    subscribe(song -> {
                                                                MediaSource songSource = MediaSourceUtils.fromSong(song);
                                                                if (songSource != null) {
                                                                    player.append(Collections.singletonList(songSource));
                                                                }
                                                                repository.setStatus(1);
                                                            },
                                                            e -> {
                                                                // A timeout sets status 3 and any other error sets
                                                                // 2, while success above sets 1, so the repository
                                                                // status tells the three outcomes apart.
                                                                if (e instanceof TimeoutException) {
                                                                    repository.setStatus(3);
                                                                } else {
                                                                    repository.setStatus(2);
                                                                }
                                                            });
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            } finally {
                // Marks the intent in every case, including early returns and exceptions, so that
                // this interceptor acts on it only once.
                intent.putExtra("flag_intercepted_song_detail", true);
            }
            return false;
        }

        private void addToPlaylist(MediaSource songMediaSource, RxMediaPlayer<MediaSource> player) {
            // The toast is shown only when append returns a non-null result.
            if (player.append(Collections.singletonList(songMediaSource)) != null) {
                ToastHelper.showShort(MusicContext.ensureTracker().getApplication(), R.string.music_add_song_to_list);
            }
        }

    }

    private static class StatisticsInterceptor implements IntentInterceptor {
        @Override
        public boolean handleIntent(Intent intent, int requestCode, Context context) {
            try {
                // A separate flag from the song-detail one, so the two interceptors each mark the
                // intent on their own.
                if (intent.getBooleanExtra("flag_intercepted_dau", false)) {//外部已拦截，只拦截一次
                    return false;
                }
                Uri uri = intent.getData();
                String extraFrom = intent.getStringExtra("from");
                // An intent with a from extra and no URI reports that extra directly; an intent
                // with neither is not counted.
                if (!TextUtils.isEmpty(extraFrom) && uri == null) {
                    DataStatistics.getInstance().reportUserActive(extraFrom);
                    return false;
                }
                //如果通过外部intent请求，必须有拿到uri，否则无法统计来源
                if (uri == null) {
                    return false;
                }
                String host = uri.getHost();
                // Opaque URIs have no query to read, so they pass through without any report.
                if (!uri.isOpaque()) {
                    // A from query parameter takes priority, and the from extra is used only when
                    // the parameter is missing or empty.
                    String from = uri.getQueryParameter("from");//用于 scheme jump 进入APP，需要在 jump 的时候加上 from 参数来表示来源
                    if (TextUtils.isEmpty(from)) {
                        from = extraFrom;
                    }
                    String songAttr = uri.getQueryParameter("song_attr");//用于进入歌曲详情页时，表示进入的是音频还是视频
                    // A song_attr parameter means the detail page is being opened, and this branch
                    // reports only video or transcode_video, ignoring from.
                    if (!TextUtils.isEmpty(songAttr)) {//进入详情页情况
                        int intAttr = 0;
                        try {
                            // A value that does not parse is reported and leaves intAttr at 0, so
                            // it is counted as video.
                            intAttr = Integer.parseInt(songAttr);
                        } catch (NumberFormatException e) {
                            ErrorReporter2.report(e);
                        }
                        // Only the exact value 1 maps to transcode_video; 0, 2 or any other value
                        // reports video.
                        if (intAttr == 1) {
                            DataStatistics.getInstance().reportUserActive("transcode_video");
                        } else {
                            DataStatistics.getInstance().reportUserActive("video");
                        }
                    } else {
                        Log.d("AAA", "from: " + from);
                        // Without song_attr, only URIs with host music are counted, falling back
                        // to other when no source is known; other hosts are not reported.
                        if ("music".equals(host)) {//来自内部跳转
                            if (!TextUtils.isEmpty(from)) {//有来源，用于监控
                                DataStatistics.getInstance().reportUserActive(from);
                            } else {//无来源，其他页面进音乐
                                DataStatistics.getInstance().reportUserActive("other");
                            }
                        }
                    }
                }
            } finally {
                // Set in finally, just as in the song-detail interceptor, so later passes return
                // at the check above.
                intent.putExtra("flag_intercepted_dau", true);
            }
            return false;
        }
    }

}
