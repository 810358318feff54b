/*
 * Handles a routed request to add a song to the play queue. Requests are dropped while teenager
 * mode blocks music. In the main process the code waits for playback permission, then builds a
 * media source from the URI, appends it to the player, reports user activity and shows the
 * floating player. Other processes forward the request by broadcast once permission is held or
 * granted. When the request context is the dispatcher activity, each main-process listener
 * callback finishes it.
 */
package com.bilibili.music.app.base.router;

import android.app.Activity;
import android.widget.Toast;

import app.player.FloatAudioManager;
import app.player.PlaybackPermission;
import app.player.ProcessUtils;
import shared.R;
import app.player.TeenagerModeManager;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.receiver.MusicBehaviorReceiver;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.Collections;

public class MusicDispatchAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        if (request == null || request.context == null) {
            return null;
        }
        if (TeenagerModeManager.getInstance().isBlocked("music")) {
            // When the request came through the dispatcher activity, that activity is closed here
            // as well, because the blocked path never reaches finishDispatcher.
            if (request.context instanceof MusicDispatcherActivity) {
                ((Activity) request.context).finish();
            }
            return null;
        }
        if (ProcessUtils.isMainProcess()) {
            FloatAudioManager.checkPermission(request.context, new PlaybackPermission.PermissionListener() {
                @Override
                public void onGranted() {
                    MediaSource mediaSource = MediaSourceUtils.fromUri(request.uri);
                    // A URI that yields no media source stops the grant path before any append,
                    // activity report or float.
                    if (mediaSource == null) {
                        return;
                    }
                    MediaSource added = MusicContext.ensureTracker().getRxPlayer().append(Collections.singletonList(mediaSource));
                    // The toast appears only when append returned a source and flag bit 8 is not set
                    // on its attr.
                    if (added != null && !MediaSourceUtils.hasFlagBit8(added.attr)) {
                        ToastUtils.show(MusicContext.ensureTracker().getApplication(), R.string.music_add_song_to_list, Toast.LENGTH_SHORT);
                    }
                    // A missing from parameter is reported as "other"; for example, ?from=search
                    // reports "search".
                    String from = request.uri.getQueryParameter("from");
                    DataStatistics.getInstance().reportUserActive(from == null ? "other" : from);
                    FloatAudioManager.getInstance().tryShowFloat();
                    finishDispatcher();
                }

                @Override
                public void onDenied() {
                    finishDispatcher();
                }

                @Override
                public void onCancelled() {
                    finishDispatcher();
                }

                // PlaybackPermission ends a request left unanswered as cancelled (above).
                public void onDismissed() {
                    finishDispatcher();
                }

                // Each callback in this listener routes through here. Only the dispatcher activity
                // is finished, so any other context is left alone.
                private void finishDispatcher() {
                    if (request.context instanceof MusicDispatcherActivity) {
                        ((Activity) request.context).finish();
                    }
                }
            });
        } else {
            // Outside the main process the broadcast is sent at once if permission is already
            // held; otherwise only the onGranted override below forwards it.
            if (FloatAudioManager.hasPermission()) {
                MusicBehaviorReceiver.sendBehaviorBroadcast(request);
            } else {
                FloatAudioManager.checkPermission(request.context, new PlaybackPermission.PermissionListener() {
                    @Override
                    public void onGranted() {
                        MusicBehaviorReceiver.sendBehaviorBroadcast(request);
                    }
                });
            }
        }
        return null;
    }

}
