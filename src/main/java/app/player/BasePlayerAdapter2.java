/*
 * Extends MediaPlayerAdapter with a typed view lookup and lazy parameter reads: getViewProvider
 * narrows to getVideoView, which unwraps the parent's provider, and getContextValue reads named
 * values through a ParamsAccessor built from the player params on first use.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.adapter.MediaPlayerAdapter;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate;

public abstract class BasePlayerAdapter2 extends MediaPlayerAdapter {
    @Nullable
    protected ParamsAccessor context;

    @CallSuper
    @Nullable
    public PlayerViewDelegate getVideoView() {
        // With no parent, or when the parent's provider is not a PlayerViewDelegate, the result is
        // null.
        if (this.parent != null) {
            ViewProvider viewProvider = this.parent.getViewProvider();
            return (viewProvider instanceof PlayerViewDelegate) ? (PlayerViewDelegate)viewProvider: null;
        } else {
            return null;
        }
    }

    @Override
    @CallSuper
    @Nullable
    public ViewProvider getViewProvider() {
        return this.getVideoView();
    }

    @Nullable
    public final <T> T getContextValue(String key, T defValue) {
        if (this.getPlayerParams() == null) {
            return defValue;
        } else {
            // The accessor is created once and then reused; until player params exist, every call
            // returns defValue.
            if (this.context == null && this.getPlayerParams() != null) {
                this.context = ParamsAccessor.create(this.getPlayerParams());
            }

            return this.context != null ? this.context.getParam(key, defValue) : defValue;
        }
    }
}
