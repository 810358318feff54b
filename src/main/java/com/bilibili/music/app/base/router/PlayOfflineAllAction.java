/*
 * Router action that plays every downloaded audio as a list. It takes one snapshot of all stored
 * audios on the main thread and converts each one to a media source. It starts the list at the
 * audio named by the id extra when that audio exists, and on success it opens the player detail
 * page.
 */
package com.bilibili.music.app.base.router;

import android.content.Intent;
import android.net.Uri;

import app.player.MusicRouter;

import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.DownloadManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class PlayOfflineAllAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        // A null context throws before any work; the request must also be non-null, since
        // request.context is read first.
        Validate.notNull(request.context, "UriResolveAction cannot use null context");
        DownloadManager downloadManager = RxAudioDownloadManager.getInstance(request.context);
        downloadManager.observeAllAudios()
                .take(1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(localAudios -> {
                    // An absent id extra or an id of 0 means no target. A nonzero id that getAudio
                    // cannot find also falls back to playList with -1.
                    long targetSid = request.extras.getLong("id", 0L);
                    final LocalAudio targetAudio = targetSid != 0 ? downloadManager.getAudio(targetSid) : null;
                    // Sources keep the snapshot's order, so list positions match the stored audio
                    // order.
                    List<MediaSource> mediaSources = new ArrayList<>(localAudios.size());
                    for (LocalAudio audio : localAudios) {
                        mediaSources.add(MediaSourceUtils.fromLocalAudio(audio));
                    }

                    boolean success;
                    if (targetAudio != null) {
                        success = MusicContext.ensureTracker().getRxPlayer().playList(mediaSources, targetAudio.getSid());
                    } else {
                        success = MusicContext.ensureTracker().getRxPlayer().playList(mediaSources, -1L);
                    }

                    // The detail page opens only when playList reports success and the route
                    // resolves to an intent.
                    if (success) {
                        Intent intent = MusicRouter.resolveIntent(request.context, Uri.parse("bilibili://music/detail/-1"));
                        if (intent != null) {
                            request.context.startActivity(intent);
                        }
                    }
                }, RxErrorAction.createWithTag("MusicOfflinePlayAllAction"));
        return null;
    }

}
