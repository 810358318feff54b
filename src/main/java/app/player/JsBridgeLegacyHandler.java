package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;

/**
 * A bridge module that hands each page call to a delegate host. The delegate is dropped, after
 * its onPageReady, when the module is released.
 */
public abstract class JsBridgeLegacyHandler<T extends JsHost> extends JsBridgeModule {
    @Nullable
    private volatile T delegate;

    protected JsBridgeLegacyHandler(@Nullable T delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public T getDelegate() {
        return delegate;
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        handleMethod(method, params, callback);
    }

    protected abstract void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback);

    @Override
    protected void release() {
        T host = delegate;
        delegate = null;
        if (host != null) {
            host.onPageReady();
        }
    }

    /** The tag that the module logs under; a subclass may give its own. */
    public String getLogTag() {
        return "JsBridgeLegacyHandler";
    }

    protected void runOnUiThread(@NonNull Runnable job) {
        postToHost(job);
    }

    /** Calls the page's callback function with callbackId and args. */
    public void invokeCallback(@NonNull String callbackId, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = callbackId;
        System.arraycopy(args, 0, all, 1, args.length);
        sendCallback(all);
    }
}
