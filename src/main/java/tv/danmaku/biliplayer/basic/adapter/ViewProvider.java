/*
 * Exposes the player's view tree to adapters: nullable getters for containers, gesture and
 * buffering views, an id lookup and a root view. PlayerAdapter reaches it through getViewProvider
 * and uses getRootView(null) when getControllerContainer returns null.
 */
package tv.danmaku.biliplayer.basic.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.biliplayer.view.BufferingIndicator;
import tv.danmaku.biliplayer.view.GestureView;

public interface ViewProvider {


    @Nullable
    ViewGroup getBottomContainer();

    @Nullable
    ViewGroup getPlayerContainer();

    @Nullable
    ViewGroup getControllerContainer();

    @Nullable
    ViewGroup getOverlayContainer();

    @Nullable
    GestureView getGestureView();

    @Nullable
    BufferingIndicator getBufferingView();

    /**
     * 播放器Element
     */
    @Nullable
    View findViewById2(@IdRes int id);

    /**
     * 获取根元素
     */
    @Nullable
    ViewGroup getRootView(@Nullable ViewGroup viewGroup);

}
