/*
 * Abstract ViewProvider that passes findView and inflateRootView to the provider given to its
 * constructor. Subclasses supply the root, bottom and overlay containers, the gesture view, the
 * control panel and a BufferingView through the abstract getters.
 */
package com.bilibili.norraria.blps.xplayer.view;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;

import tv.danmaku.biliplayer.view.GestureView;

public abstract class PlayerViewDelegate implements ViewProvider {
    private ViewProvider delegate;

    public abstract ViewGroup getRootContainer();

    public abstract ViewGroup getBottomContainer();

    public abstract GestureView getGestureView();

    public abstract ViewGroup getOverlayContainer();

    public abstract PlayerControls getControlPanel();

    public abstract BufferingView getVisibilityListener();

    /**
     * The provider is stored as is, and both forwarding methods call it without a null check, so
     * it must not be null.
     */
    public PlayerViewDelegate(ViewProvider viewProvider) {
        this.delegate = viewProvider;
    }

    @Override // com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
    public View findView(@IdRes int id) {
        return this.delegate.findView(id);
    }

    @Override // com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
    public ViewGroup inflateRootView(ViewGroup container) {
        return this.delegate.inflateRootView(container);
    }
}
