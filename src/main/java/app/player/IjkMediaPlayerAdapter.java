/*
 * Adapter that accepts only items whose state is 2. It builds a surface-backed or texture-backed
 * render view on request and creates an IjkMediaPlayer using the shared NativeLibFinder. The
 * player is held in a field until release(), which wraps its teardown in before and after
 * callbacks from PlayerReleaseNotifier and then drops the reference.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.videoplayer.core.videoview.PlayerFactory;
import tv.danmaku.videoplayer.core.videoview.RenderView;
import tv.danmaku.videoplayer.core.videoview.SurfaceVideoView;
import tv.danmaku.videoplayer.core.videoview.TextureVideoView;

/**
 * Built-in adapter for PlayerState2 with state 2. It keeps the last created player so release() can
 * tear it down.
 */
@SuppressWarnings("NullableProblems")
public class IjkMediaPlayerAdapter implements PlayerFactory {
    /**
     * Overwritten by each createPlayer call and set back to null by release.
     */
    private IMediaPlayer player;

    /**
     * Returns a fresh item with state 2 and ready set, so supportsItem below accepts it.
     */
    @Override
    public PlayerState2 getDefaultItem() {
        PlayerState2 item = new PlayerState2();
        item.state = 2;
        item.ready = true;

        return item;
    }

    @Override
    public boolean supportsItem(Context context, @NonNull PlayerState2 item) {
        return 2 == item.state;
    }

    @Override
    public RenderView createRenderView(Context context, int viewType) {
        RenderView view;
        // viewType 1 gives a SurfaceVideoView and 2 a TextureVideoView; any other value throws
        // instead of returning null.
        switch (viewType) {
            case 1:
                view = new SurfaceVideoView(context);
                break;
            case 2:
                view = new TextureVideoView(context);
                break;
            default:
                throw new IllegalArgumentException("Unknown VideoView type: " + viewType);
        }

        return view;
    }

    @Override
    public IMediaPlayer createPlayer(Context context, @NonNull PlayerState2 item, Object... objects) {
        BLog.i("IjkMediaPlayerAdapter", "Create IjkPlayer");

        NativeLibFinder libFinder = NativeLibFinder.getInstance(context);
        player = new IjkMediaPlayer(libFinder, context);

        return player;
    }

    @Override
    public void release() {
        if (player != null) {
            // Before-listeners run while the player is still unreleased; after-listeners run only
            // once release and the listener clearing are done.
            PlayerReleaseNotifier.getInstance().dispatchBeforeRelease(player);

            player.release();
            // Clears every callback the player holds, so the released player keeps no references
            // to its callers' listeners.
            player.setOnPreparedListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnInfoListener(null);
            player.setOnSeekCompleteListener(null);
            if (player instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) player).setOnNativeInvokeListener(null);
            }

            PlayerReleaseNotifier.getInstance().dispatchAfterRelease(player);
            // With the field null, a repeated release() skips the whole block.
            player = null;
            BLog.i("IjkMediaPlayerAdapter", "release ijk player");
        }
    }
}
