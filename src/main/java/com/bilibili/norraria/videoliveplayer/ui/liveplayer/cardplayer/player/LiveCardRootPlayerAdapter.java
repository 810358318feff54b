/*
 * Root adapter of the card player chain. It listens for resolve events: a resolve beginning starts
 * rendering, and success or failure stops it. A failed resolve, a player error, playback
 * completion or an HTTP 404 reported in a command each call notifyUpdate. Creating the adapter
 * releases the shared ListPlayerManager, and its player view is a CardPlayerRenderer.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.player.ListPlayerManager;
import app.player.LiveRootPlayerAdapter;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveCardRootPlayerAdapter extends LiveRootPlayerAdapter {
    private static final String TAG = "LiveCardRootPlayerAdapter";

    @Override
    public void onAttach() {
        super.onAttach();
        // Must list the same names that onEvent compares against.
        forwardEvent(this, "BasePlayerEventResolveBegin", "BasePlayerEventResolveFailed", "BasePlayerEventResolveSuccess");
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if("BasePlayerEventResolveBegin".equals(event)) {
            onRenderStart();
        } else if("BasePlayerEventResolveFailed".equals(event) || "BasePlayerEventResolveSuccess".equals(event)) {
            onRenderStop();
            if("BasePlayerEventResolveFailed".equals(event)) {
                notifyUpdate();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Releases the shared ListPlayerManager instance whenever a card player is created.
        ListPlayerManager.getInstance().release();
    }

    @Override
    protected PlayerViewDelegate createPlayerView(ViewProvider viewProvider) {
        return new CardPlayerRenderer(viewProvider);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The update happens before super runs, so it occurs whatever super returns.
        notifyUpdate();
        return super.onError(mp, what, extra);
    }

    @Override
    public void onCompletion(@Nullable IMediaPlayer mp) {
        super.onCompletion(mp);
        notifyUpdate();
    }

    @Override
    public boolean onCommand(int action, Bundle args) {
        // Every command passes through this check before super, whatever its action code.
        handleHttpOpenEvent(args);
        return super.onCommand(action, args);
    }

    private void handleHttpOpenEvent(Bundle args) {
        try {
            // Missing keys read as 0. A null bundle throws here, and the catch below logs the
            // exception instead of letting it escape.
            int err = args.getInt("error", 0);
            int httpCode = args.getInt("http_code", 0);
            BLog.d(TAG, "handleDidHttpOpenEvent : error = " + err + "\t" + "http code = " + httpCode);
            // Only 404 counts. For example, error=-5 with http_code=404 calls notifyUpdate, while
            // http_code=500 is only logged.
            if (httpCode == 404) {
                notifyUpdate();
            }

        } catch (Exception e) {
            BLog.d(TAG, "get error code failed!");
        }
    }

}
