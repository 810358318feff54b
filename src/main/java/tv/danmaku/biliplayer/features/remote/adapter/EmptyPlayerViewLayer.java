/*
 * Acts as a LayoutHolder that offers only a player container, the root view itself; every other
 * slot returns null, so callers must check for null before using the overlay, gesture, bottom,
 * buffering or controller views.
 */
package tv.danmaku.biliplayer.features.remote.adapter;

import android.content.Context;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.biliplayer.view.GestureView;
import tv.danmaku.biliplayer.view.LayoutHolder;

public class EmptyPlayerViewLayer extends LayoutHolder {
    public EmptyPlayerViewLayer(Context context, int rootLayoutRes, int playerContainerId) {
        super(context, rootLayoutRes, playerContainerId);
    }

    @Override
    public ViewGroup getPlayerContainer() {
        // No separate container is looked up; the root from getRootView(null) serves as the player
        // container.
        return getRootView(null);
    }

    @Override
    public ViewGroup getOverlayContainer() {
        return null;
    }

    @Override
    public GestureView getGestureView() {
        return null;
    }

    @Override
    public ViewGroup getBottomContainer() {
        return null;
    }

    @Override
    public BufferingIndicator getBufferingView() {
        return null;
    }

    @Override
    public ViewGroup getControllerContainer() {
        return null;
    }
}
