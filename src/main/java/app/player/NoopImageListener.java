/*
 * Provides one shared image fetch callback that does nothing on completion, for callers that need
 * a non-null listener.
 */
package app.player;

import com.bilibili.lib.image.NetworkFetcher;

public class NoopImageListener implements NetworkFetcher.FetchCallback {

    private static final NetworkFetcher.FetchCallback instance = new NoopImageListener();

    public static NetworkFetcher.FetchCallback getInstance() {
        return instance;
    }

    @Override
    public void onFetchCompleted(NetworkFetcher.FetchState state) {

    }
}
