package app.player;

import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;

/** A download listener that also hears the downloads that the service paused all at once. */
public interface InfoListObserver extends DownloadStatusListener {
    void onPauseAll(ArrayList<DownloadInfo> infos);
}
