/*
 * Builds players and renderers by asking an ordered list of PlayerProvider objects in turn and
 * taking the first result from a provider that supports the given params. The list is filled
 * lazily on first use, with DefaultPlayerProvider first and then any classes from
 * PlayerProviderRegistry. Each created player is mapped to its provider, so that destroyPlayer can
 * reset that provider; onError also reaches destroyPlayer, on a handler thread.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bilibili.norraria.playercore.android.utils.CollectionUtils;
import com.bilibili.norraria.playercore.videoview.PlayerProvider;
import com.bilibili.norraria.playercore.videoview.VideoRenderer;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerFactory implements IMediaPlayerFactory {
    /**
     * Filled lazily by loadProviders. Its order decides which provider wins.
     */
    private ArrayList<PlayerProvider> providers;
    private PlayerProvider lastProvider;
    /**
     * Weak keys let a collected player drop its entry without destroyPlayer. Lookups use the
     * player's equals and hashCode.
     */
    private final Map<IMediaPlayer, PlayerProvider> playerProviders = new WeakHashMap<>();

    @Override
    public VideoRenderer createRenderer(Context context, int type, PlayerParams params) {
        // Loads only while the list is null or empty. After one load it holds at least
        // DefaultPlayerProvider, so later calls reuse it.
        if (providers == null || providers.isEmpty()) {
            loadProviders();
        }
        VideoRenderer renderer;
        // A provider that supports the params but returns null does not end the search; the next
        // one is tried, and null comes back if none succeeds.
        for (PlayerProvider provider : providers) {
            if (!provider.isSupported(context, params)) {
                continue;
            }
            renderer = provider.createRenderer(context, type);
            if (renderer != null) {
                return renderer;
            }
        }
        renderer = null;
        return renderer;
    }

    @Override
    public IMediaPlayer createPlayer(Context context, @NonNull PlayerParams params, Object... args) {
        BLog.i("MediaPlayerFactory", "Creating player -> " + params.type);
        IMediaPlayer player = createPlayerInternal(context, params, args);
        BLog.i("MediaPlayerFactory", "No available player, create new -> [Last: " + lastProvider + ", New: " + player + "]");
        return player;
    }

    @Override
    public void onError(final IMediaPlayer player, int frameworkError, int implError) {
        BLog.e("MediaPlayerFactory",
                "onError: mediaPlayer = [" + player + "], framework_err = [" + frameworkError + "], impl_err = ["
                        + implError + "], ");
        // The destroy is posted to handler thread 0 instead of running here, so the provider is
        // reset outside the error callback.
        HandlerThreads.post(0, new Runnable() {
            @Override
            public void run() {
                MediaPlayerFactory.this.destroyPlayer(player);
            }
        });
    }

    @Override
    public void destroyPlayer(@NonNull IMediaPlayer player) {
        // Resets the provider that created the given player.
        PlayerProvider provider = playerProviders.remove(player);
        // A player that is not in the map, or was already destroyed, is ignored.
        if (provider != null) {
            provider.reset();
        }
    }

    private IMediaPlayer createPlayerInternal(Context context, PlayerParams params, Object... args) {
        if (providers == null || providers.isEmpty()) {
            loadProviders();
        }
        IMediaPlayer player;
        for (PlayerProvider provider : providers) {
            if (!provider.isSupported(context, params)) {
                continue;
            }
            player = provider.createPlayer(context, params, args);
            if (player != null) {
                // Recorded for the creation log, and mapped so that destroyPlayer can find the
                // provider later.
                lastProvider = provider;
                playerProviders.put(player, provider);
                return player;
            }
        }
        player = null;
        return player;
    }

    private void loadProviders() {
        addProvider(new DefaultPlayerProvider());
        SparseArray array = PlayerProviderRegistry.getProviders();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                try {
                    // Each registry entry is a Class created through its no-argument constructor.
                    // Any failure, such as a missing constructor or a class of the wrong type, is
                    // logged and that entry is skipped.
                    addProvider((PlayerProvider) ((Class) array.valueAt(i)).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    BLog.e("MediaPlayerFactory", "error when add 3rd player: " + array.valueAt(i));
                }
            }
        }
    }

    private void addProvider(PlayerProvider provider) {
        if (provider != null) {
            if (providers == null) {
                providers = new ArrayList<>();
            }
            // Duplicates, as CollectionUtils.contains judges them, are skipped.
            if (!CollectionUtils.contains(providers, provider)) {
                providers.add(provider);
            }
        }
    }
}
