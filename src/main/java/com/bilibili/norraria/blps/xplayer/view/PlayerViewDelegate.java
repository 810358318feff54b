package com.bilibili.norraria.blps.xplayer.view;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;

/**
 * Subclasses supply the player containers. The ViewProvider methods are forwarded unchanged to the
 * provider given to the constructor.
 */
public abstract class PlayerViewDelegate implements ViewProvider {
    private ViewProvider delegate;

    public abstract ViewGroup getRootContainer();

    public abstract ViewGroup getBottomContainer();

    public abstract GestureView getGestureView();

    public abstract ViewGroup getOverlayContainer();

    public abstract PlayerControls getControlPanel();

    public abstract PlayerLayer getPlayerLayer();

    /**
     * The provider must not be null; both forwarding methods dereference it.
     */
    public PlayerViewDelegate(ViewProvider viewProvider) {
        this.delegate = viewProvider;
    }

    @Override // com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
    public View findViewById3(@IdRes int id) {
        return this.delegate.findViewById3(id);
    }

    @Override // com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
    public ViewGroup inflateRootView(ViewGroup container) {
        return this.delegate.inflateRootView(container);
    }
}
