/*
 * Chooses a player backend for each item by walking a list of adapters that is built on first use
 * and rebuilt whenever it is empty. Both createVideoView and createPlayer ask each adapter in turn
 * and stop at the first one that accepts the item and returns non-null. createPlayer also
 * remembers which adapter answered, so releasePlayer and the deferred release posted from
 * onPlayerError can delegate teardown to it.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.ArrayList;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.android.utils.EqualityUtils;
import tv.danmaku.videoplayer.core.videoview.PlayerFactory;
import tv.danmaku.videoplayer.core.videoview.RenderView;

/**
 * Adapters are tried in registration order: the built-in ijk adapter first, then external ones.
 * The first adapter that supports the PlayerState2 and returns non-null wins. If none does, the
 * result is null.
 */
public class MediaPlayerFactory2 implements PlayerFactory4 {
    /**
     * Null until loadAdapters runs; entries are only added, never removed.
     */
    private ArrayList<PlayerFactory> adapters;
    /**
     * Adapter that produced the most recent player; release is delegated to it rather than to the
     * player passed in.
     */
    private PlayerFactory lastAdapter;

    @Override
    public RenderView createVideoView(Context context, int viewType, PlayerState2 item) {
        RenderView videoView = null;

        // loadAdapters always adds the built-in adapter, so after this the list is non-null and
        // non-empty.
        if (adapters == null || adapters.isEmpty()) {
            loadAdapters();
        }

        for (PlayerFactory adapter : adapters) {
            if (!adapter.supportsItem(context, item)) continue;

            RenderView view = adapter.createRenderView(context, viewType);
            if (view != null) {
                videoView = view;
                break;
            }
        }

        return videoView;
    }

    @Override
    public IMediaPlayer createPlayer(Context context, @NonNull PlayerState2 item, Object... objects) {
        BLog.i("MediaPlayerFactory", "Creating player -> " + item.state);

        IMediaPlayer mediaPlayer = tryCreatePlayer(context, item, objects);

        BLog.i("MediaPlayerFactory", "No available player, create new -> [Last: " + lastAdapter + ", New: " + mediaPlayer + "]");

        return mediaPlayer;
    }

    @Override
    public void onPlayerError(final IMediaPlayer mp, int framework_err, int impl_err) {
        BLog.e("MediaPlayerFactory", "onError: mediaPlayer = [" + mp + "], framework_err = [" + framework_err + "], impl_err = [" + impl_err + "], ");

        // The release runs later from a posted Runnable, not inside the error callback itself.
        HandlerFactory.post(0, new Runnable() {
            @Override
            public void run() {
                releasePlayer(mp);
            }
        });
    }

    @Override
    public void releasePlayer(@NonNull IMediaPlayer player) {
        // Stays set after release; for the built-in adapter a second call does nothing because
        // that adapter has already nulled its player.
        if (lastAdapter != null) {
            lastAdapter.release();
        }
    }

    private IMediaPlayer tryCreatePlayer(Context context, PlayerState2 item, Object... objects) {
        IMediaPlayer mediaPlayer = null;

        if (adapters == null || adapters.isEmpty()) {
            loadAdapters();
        }

        for (PlayerFactory adapter : adapters) {
            if (!adapter.supportsItem(context, item)) continue;

            // An adapter that accepts the item but returns null lets the search go on to the next
            // adapter.
            IMediaPlayer newPlayer = adapter.createPlayer(context, item, objects);
            if (newPlayer != null) {
                // Example: for a state 2 item the built-in adapter answers first, so external
                // adapters are never asked and lastAdapter becomes the built-in one.
                lastAdapter = adapter;
                mediaPlayer = newPlayer;
                break;
            }
        }

        return mediaPlayer;
    }

    private void loadAdapters() {
        addAdapter(new IjkMediaPlayerAdapter());

        SparseArray<Class<? extends PlayerFactory>> extraPlayers = ExternalPlayerRegistry.getPlayers();
        if (extraPlayers != null) {
            for (int i = 0; i < extraPlayers.size(); i++) {
                try {
                    // Each class needs an accessible no-argument constructor; any failure is
                    // logged, that class is skipped, and the rest still load.
                    PlayerFactory adapter = extraPlayers.valueAt(i).getDeclaredConstructor().newInstance();
                    addAdapter(adapter);
                } catch (Exception e) {
                    BLog.e("MediaPlayerFactory", "error when add 3rd player: " + extraPlayers.valueAt(i));
                }
            }
        }
    }

    private void addAdapter(PlayerFactory adapter) {
        if (adapter != null) {
            if (adapters == null) {
                adapters = new ArrayList<>();
            }

            // An adapter already present, as judged by EqualityUtils.containsItem, is not added a
            // second time.
            if (!EqualityUtils.containsItem(adapters, adapter)) {
                adapters.add(adapter);
            }
        }
    }
}
