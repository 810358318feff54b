/*
 * Supplies the player's views by looking up fixed view ids through findView. Each container getter
 * casts and returns a fresh lookup on every call. The control panel and the buffering layer are
 * different: each is built once on first request, bound to its own subtree, and cached in a field
 * for later calls.
 */
package app.player;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.xplayer.view.BufferingView;
import com.bilibili.norraria.blps.xplayer.view.BufferingViewImpl;
import com.bilibili.norraria.blps.xplayer.view.PlayerControls;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;

import tv.danmaku.biliplayer.view.GestureView;

public class DefaultViewAdapter extends PlayerViewDelegate {

    @Nullable
    private PreloadingView preloadingView;
    @Nullable
    private BufferingViewImpl bufferingLayer;

    public DefaultViewAdapter(ViewProvider adapter) {
        super(adapter);
    }

    @Override
    public ViewGroup getRootContainer() {
        return (ViewGroup) findView(R.id.controller_view);
    }

    @Override
    public ViewGroup getOverlayContainer() {
        return (ViewGroup) findView(R.id.danmaku_view);
    }

    @Override
    public GestureView getGestureView() {
        return (GestureView) findView(R.id.controller_underlay);
    }

    @Override
    public ViewGroup getBottomContainer() {
        return (ViewGroup) findView(R.id.vertically_bars_group);
    }

    @Override
    public PlayerControls getControlPanel() {
        // The first call binds the panel to whatever findView returns at that moment. Later calls
        // reuse the cached object without looking the view up again.
        if (preloadingView == null) {
            preloadingView = new PreloadingView();
            preloadingView.bindViews((ViewGroup) findView(R.id.preloading_view));
        }
        return preloadingView;
    }

    @Override
    public BufferingView getVisibilityListener() {
        // Built and bound on the first call only, like the control panel, so any later change
        // under buffering_group is not rebound.
        if (bufferingLayer == null) {
            bufferingLayer = new BufferingViewImpl();
            bufferingLayer.bindViews((ViewGroup) findView(R.id.buffering_group));
        }
        return bufferingLayer;
    }
}
