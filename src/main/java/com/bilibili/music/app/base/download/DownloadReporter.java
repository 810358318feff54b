package com.bilibili.music.app.base.download;

import android.net.Uri;

import app.player.NetworkMonitor;

import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelEvent;

import java.io.File;

import rx.subscriptions.CompositeSubscription;

/**
 * Gathers one song's download into a single Sentinel "download_behavior" event and reports it
 * once. The constructor opens the event and subscribes to network-state changes and to
 * cache-without-Wi-Fi setting changes, adding each change to the event. onStart adds start details
 * without reporting. The first of onComplete, onPause or onError to arrive reports the event and
 * calls finish, after which every later callback and change is ignored. When no Sentinel client
 * exists, reporter stays null and every method does nothing.
 */
class DownloadReporter {
    /**
     * One shared instance is attached to every missing-task error this reporter sends.
     */
    private IllegalArgumentException argumentError = new IllegalArgumentException();

    private long songId;
    private SentinelEvent reporter;
    private NetworkMonitor network = NetworkMonitor.getInstance();
    private MusicPreferences switchConfig = MusicPreferences.getInstance();
    /**
     * Once true, every callback and subscription handler returns without touching the event.
     */
    private boolean finished = false;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    DownloadReporter(long songId) {
        this.songId = songId;
        SentinelClient sentinelClient = MusicContext.ensureTracker().createRouter().getSentinel();
        if (sentinelClient != null) {
            // free_data records the FreeStreamHelper free state as it stands when the reporter is
            // built.
            reporter = sentinelClient
                    .newEvent("download_behavior", "")
                    .putExtraString("free_data", "" + FreeStreamHelper.isFreeState());

            subscriptions.addAll(
                    NetworkStateObserver.getInstance().observeState().skip(1).subscribe(
                            e -> {
                                if (!finished && reporter != null) {
                                    // Each key carries the current time in milliseconds, so
                                    // successive changes are kept as separate entries.
                                    reporter.putExtraString(
                                            "network_change_" + System.currentTimeMillis(),
                                            "" + e
                                    );
                                }
                            },
                            new RxErrorHandler("DownloadReporter report net")),

                    MusicPreferences.getInstance().observeWifiSettings()
                            .filter(pair -> "cache_without_wifi".equals(pair.first))
                            .skip(1)
                            .subscribe(
                                    e -> {
                                        if (!finished && reporter != null) {
                                            // The millisecond time is appended directly to
                                            // cache_mobileNet_change, with no separator.
                                            reporter.putExtraString(
                                                    "cache_mobileNet_change" +
                                                            System.currentTimeMillis(),
                                                    "" + e.second);
                                        }
                                    },
                                    new RxErrorHandler("DownloadReporter report net"))
            );
        }
    }

    /**
     * clear unsubscribes both change listeners and empties the composite, so nothing is added to
     * the event after the final report.
     */
    private void finish() {
        finished = true;
        subscriptions.clear();
    }

    public void onComplete(DownloadRequest request, LocalAudio audio) {
        if (reporter != null && !finished) {
            // With no audio record, the event is sent as an error carrying the song id instead of
            // the size details, and the reporter still finishes.
            if (audio == null) {
                reporter.error("can not find task to complete sid = " + songId, argumentError)
                        .report();
                finish();
                return;
            }

            // File.length returns 0 for a missing file, so a missing music or cover file is
            // reported with size 0.
            File music = new File(audio.getFilePath());
            File pic = new File(audio.getCoverPath());
            reporter.putExtraString("complete_size", "" + music.length())
                    .putExtraString("complete_cv_size", "" + pic.length())
                    .putExtraString("complete_net", "" + network.getNetworkType())
                    .putExtraString("complete_switch", "" + switchConfig.isCacheWithoutWifi())
                    .report();
            finish();
        }
    }

    public void onPause(DownloadRequest request, LocalAudio audio) {
        if (reporter != null && !finished) {
            if (audio == null) {
                reporter.error("can not find task to cancel sid = " + songId, argumentError)
                        .report();
                finish();
                return;
            }

            // A pause is reported with failed set to "pause", and it ends this reporter just as
            // completion does.
            reporter.putExtraString("failed", "pause")
                    .putExtraString("pause_net", "" + network.getNetworkType())
                    .putExtraString("pause_switch", "" + switchConfig.isCacheWithoutWifi())
                    .report();
            finish();
        }
    }

    public void onError(DownloadRequest request,
                        LocalAudio audio,
                        int code,
                        String errorMsg) {

        if (reporter != null && !finished) {
            // Both request and audio are required here, because the report reads the request's
            // URI.
            if (request == null || audio == null) {
                reporter.error("can not find task to cancel sid = " + songId, argumentError)
                        .report();
                finish();
                return;
            }

            // The code goes into the error description and errorMsg into a new Throwable. A null
            // URI is sent as an empty string.
            reporter.error("code=" + code, new Throwable(errorMsg))
                    .putExtraString("failed", "other")
                    .putExtraString("failed_uri", request.getUri() != null ? request.getUri().toString() : "")
                    .putExtraString("failed_net", network.getNetworkType() + "")
                    .putExtraString("failed_switch",
                            switchConfig.isCacheWithoutWifi() + "")
                    .report();
            finish();
        }
    }

    /**
     * Only adds extras and never reports or finishes, so these values are sent along with
     * whichever final report comes later. A null request is ignored.
     */
    public void onStart(DownloadRequest request, long resumePostion, long totalSize) {
        if (reporter == null || finished || request == null) {
            return;
        }

        Uri uri = request.getUri();
        reporter.putExtraString("start_uri", uri != null ? uri.toString() : "")
                .putExtraString("sid", "" + songId)
                .putExtraString("start_size", "" + resumePostion)
                .putExtraString("start_progress", "" + totalSize)
                .putExtraString("start_net", "" + network.getNetworkType())
                .putExtraString("start_switch", "" + switchConfig.isCacheWithoutWifi());
    }

}
