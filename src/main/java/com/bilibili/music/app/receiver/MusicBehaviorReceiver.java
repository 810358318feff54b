/*
 * Turns a music behavior URI into a player action: play a single source outside the player, play a
 * user's whole audio list, or stop playback. sendBehaviorBroadcast puts a route request's URI into
 * a broadcast with action BILI_MUSIC_BEHAVIOR under "key_url", and onReceive reads that extra back
 * and passes the parsed URI to handleBehaviorUri, which can also be called directly. Dispatch
 * compares only URI paths, so the scheme and host of the incoming URI do not matter. The play-all
 * branch reports its progress as a status number on the shared SongRepositoryImpl instance.
 */
package com.bilibili.music.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.player.AppResources;
import app.player.FloatAudioManager;
import app.player.PlaybackPermission;
import app.player.SpaceAudioRepository;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MusicBehaviorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String uriStr = intent.getStringExtra("key_url");
        // A missing or empty extra is ignored, so no action runs.
        if (!TextUtils.isEmpty(uriStr)) {
            handleBehaviorUri(context, Uri.parse(uriStr));
        }
    }

    public static void handleBehaviorUri(Context context, final Uri uri) {
        if (uri == null) {
            return;
        }
        final Context context1 = context.getApplicationContext();
        final Uri playOutside = Uri.parse("bilibili://music/playoutside");
        final Uri playstop = Uri.parse("bilibili://music/playstop");
        final Uri playall = Uri.parse("bilibili://music/usercenter/playall");
        if (playOutside.getPath().equals(uri.getPath())) {
            // The append, toast, activity report and float window all run inside onPlayNotAllowed,
            // the only callback overridden here.
            FloatAudioManager.checkPermission(context, new PlaybackPermission.PermissionListener() {
                @Override
                public void onPlayNotAllowed() {
                    // A URI that yields no source ends the branch with no append, no report and no
                    // float window.
                    MediaSource source = MediaSourceUtils.fromUri(uri);
                    if (source != null) {
                        // source now holds what append returns, and the toast check below tests
                        // that value rather than the parsed one.
                        source = MusicContext.ensureTracker().getRxPlayer().append(Collections.singletonList(source));
                        // No toast when append returns null or a source for which hasFlagBit8 is
                        // true.
                        if (source != null && !MediaSourceUtils.hasFlagBit8(source.attr)) {
                            ToastUtils.show(MusicContext.ensureTracker().getApplication(), AppResources.string.music_add_song_to_list, 0);
                        }
                        // A missing "from" query parameter is reported as "other".
                        String from = uri.getQueryParameter("from");
                        DataStatistics.getInstance().reportUserActive(from == null ? "other" : from);
                        FloatAudioManager.getInstance().tryShowFloat();
                    }
                }
            });
        } else if (playall.getPath().equals(uri.getPath())) {
            // Both ids default to -1 when the query parameter is absent.
            Long songId = NumberFormatter.getQueryParam("songId", uri, -1L);
            Long userId = NumberFormatter.getQueryParam("userId", uri, -1L);
            // With no positive userId nothing happens and the repository status is left as it was.
            if (userId > 0) {
                // status: 0 loading, 1 done, 2 error, 3 timeout
                final SongRepositoryImpl repository = SongRepositoryImpl.getInstance(context1);
                // Status is reset to 0 before the request so an earlier result is not read as the
                // current one.
                repository.setStatus(0);

                // A response that takes longer than 30 seconds fails with TimeoutException, and
                // results are handled on the main thread.
                SpaceAudioRepository.getInstance()
                        .getSpaceAudios(userId)
                        .timeout(30, TimeUnit.SECONDS)
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(response -> {
                            // Throwing inside the success handler sends the error to the error
                            // handler below, so an empty or missing list ends with status 2.
                            if (response.list == null || response.list.isEmpty()) {
                                throw new RuntimeException("uid:" + userId + " have no audios");
                            }
                            List<MediaSource> playables = new ArrayList<>();
                            boolean found = false;
                            for (AudioResponse.Audio song : response.list) {
                                // Every song is added whatever the match; found only records
                                // whether songId was in the list.
                                if (song.id == songId) {
                                    found = true;
                                }
                                playables.add(MediaSourceUtils.fromAudio(song));
                            }
                            // Example: ids 5, 7, 9 with songId 7 start at 7; with songId -1 or 8
                            // nothing matches and -1 is passed.
                            MusicContext.ensureTracker().getRxPlayer().playList(playables, found ? songId : -1L);
                            repository.setStatus(1);

                        }, e -> {
                            // The 30-second timeout above is the only source of status 3; any
                            // other failure gives 2.
                            if (e instanceof TimeoutException) {
                                repository.setStatus(3);
                            } else {
                                repository.setStatus(2);
                            }
                        });

            }


        } else if (playstop.getPath().equals(uri.getPath())) {
            MusicContext.ensureTracker().getRxPlayer().stop();
        }
    }

    public static void sendBehaviorBroadcast(RouteRequest2 request) {
        // Without a context no broadcast is sent and the request is dropped silently.
        if (request.context != null) {
            Intent intent = new Intent();
            intent.setAction("BILI_MUSIC_BEHAVIOR");
            intent.putExtra("key_url", request.uri.toString());
            request.context.sendBroadcast(intent);
        }

    }
}
