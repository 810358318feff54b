package app.player;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.DownloadInfo;

import java.io.File;

/**
 * Ends a download whose blocks all wrote into one shared file (downloaderVersion 1): the file must
 * hold totalLength bytes, and it becomes the apk at finalFilePath. The manager hears -6 (finished)
 * or 10 with 209 (size mismatch) or 211 (rename failed).
 */
public class SingleBlockMergeTask implements Runnable {
    private final DownloadManager manager;
    private final DownloadInfo info;

    public SingleBlockMergeTask(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        File temp = new File(info.blockInfos.get(0).blockPath);
        if (temp.length() != info.totalLength) {
            DownloadUtils.sendHandlerMessage(manager, 10, 209, info.pkgName);
            return;
        }
        File target = new File(info.finalFilePath);
        DownloadUtils.deleteFile(info.finalFilePath);
        if (!temp.renameTo(target)) {
            DownloadUtils.sendHandlerMessage(manager, 10, 211, info.pkgName);
            return;
        }
        DownloadUtils.sendHandlerMessage(manager, -6, 0, info.pkgName);
    }
}
