package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.app.comm.bh.interfaces.GeolocationCallback;
import com.bilibili.lib.biliweb.BaseFileChooserClient;
import com.bilibili.lib.biliweb.WebHost;

/**
 * A web client's chrome client (see BaseWebClient.addActivityClient): starts the page's file
 * choosers from the activity, whose result comes back through onActivityResult, and answers its
 * location prompts.
 */
public abstract class BaseActivityClient extends BaseFileChooserClient {
    @NonNull
    protected final WebHost host;

    protected BaseActivityClient(@NonNull WebHost host) {
        this.host = host;
    }

    @Nullable
    public AppCompatActivity getActivity() {
        return host.getActivity();
    }

    /** The page that the client opens. */
    protected void onUri(@Nullable Uri uri) {
    }

    /** Starts an activity for the page, for its result. */
    protected abstract void launchIntent(Intent intent);

    /** A page that asks for the location; the client answers through the callback. */
    public void onGeolocationPrompt(@Nullable String origin, @NonNull GeolocationCallback callback) {
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(@Nullable String origin, @NonNull GeolocationCallback callback) {
        onGeolocationPrompt(origin, callback);
    }

    @Override
    protected boolean startChooserActivity(Intent intent) {
        launchIntent(intent);
        return true;
    }

    @NonNull
    @Override
    protected Context getHostContext() {
        return host.getContext();
    }
}
