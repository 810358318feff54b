package tv.danmaku.bili.ui.watchlater.api;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

/** Reads and edits the signed-in account's watch-later list. */
public final class WatchLaterApi {

    private WatchLaterApi() {
    }

    public static void fetchWatchLaterList(String accessKey, ApiCallback<WatchLaterList> callback) {
        ServiceFactory.createService(WatchLaterService.class).list(accessKey).enqueue(callback);
    }

    public static void delete(String accessKey, long aid, ApiCallback<Void> callback) {
        ServiceFactory.createService(WatchLaterService.class).delete(accessKey, aid).enqueue(callback);
    }
}
