package app.player;

import android.support.annotation.Nullable;

import com.bilibili.common.webview.js.JsBridgeModuleV2;

/**
 * A V2 bridge module that hands each page call to a delegate host. The delegate is dropped, after
 * its onPageReady, when the module is released.
 */
public abstract class JsBridgeHandler<T extends JsHost> extends JsBridgeModuleV2 {
    @Nullable
    private volatile T delegate;

    protected JsBridgeHandler(@Nullable T delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public T getDelegate() {
        return delegate;
    }

    @Override
    protected void release() {
        T host = delegate;
        delegate = null;
        if (host != null) {
            host.onPageReady();
        }
    }
}
