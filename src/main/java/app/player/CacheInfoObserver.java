package app.player;

import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;

/** A download listener that also hears the downloads that the service found in its cache when it started. */
public interface CacheInfoObserver extends DownloadStatusListener {
    void onCacheInit(ArrayList<DownloadInfo> infos);
}
