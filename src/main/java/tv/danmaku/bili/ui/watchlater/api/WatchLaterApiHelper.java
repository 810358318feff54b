package tv.danmaku.bili.ui.watchlater.api;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

/** Adds a video to the watch-later list; the callback gets the whole answer (its code and message). */
public final class WatchLaterApiHelper {

    private WatchLaterApiHelper() {
    }

    /** from: where the video was added from. */
    public static void add(String accessKey, String aid, String from, OkRetroGeneralCallback<GeneralResponse<Void>> callback) {
        ServiceFactory.createService(WatchLaterService.class).add(accessKey, aid, from).enqueue(callback);
    }
}
