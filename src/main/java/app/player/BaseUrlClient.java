package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.lib.biliweb.WebHost;

/**
 * One of a web client's link handlers (see BaseWebClient.addUrlClient): asked in turn whether it
 * takes a link that the page opens, instead of the web view.
 */
public abstract class BaseUrlClient {
    @NonNull
    protected final WebHost host;

    protected BaseUrlClient(@NonNull WebHost host) {
        this.host = host;
    }

    /** The page that the client opens. */
    protected void onUri(@Nullable Uri uri) {
    }

    protected boolean shouldOverrideUrl(@Nullable BiliWebView view, @Nullable String url) {
        return false;
    }
}
