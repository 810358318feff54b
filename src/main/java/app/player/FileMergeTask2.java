package app.player;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ends a download whose blocks wrote one file each (downloaderVersion 0): joins the block files in
 * position order into the apk at finalFilePath and deletes them. The manager hears -6 (finished)
 * or 10 with 210 (join failed) or 209 (the apk is not totalLength long).
 */
public class FileMergeTask2 implements Runnable {
    private final DownloadManager manager;
    private final DownloadInfo info;

    public FileMergeTask2(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        List<BlockInfo> blocks = new ArrayList<>(info.blockInfos);
        Collections.sort(blocks);
        File target = new File(info.finalFilePath);
        byte[] buffer = new byte[8 * 1024];
        OutputStream out = null;
        try {
            DownloadUtils.createFileWithParents(target);
            out = new FileOutputStream(target);
            for (BlockInfo block : blocks) {
                InputStream in = new FileInputStream(block.blockPath);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    DownloadUtils.closeQuietly(in);
                }
            }
        } catch (IOException e) {
            DownloadUtils.closeQuietly(out);
            DownloadUtils.deleteFile(info.finalFilePath);
            DownloadUtils.sendHandlerMessage(manager, 10, 210, info.pkgName);
            return;
        }
        DownloadUtils.closeQuietly(out);
        if (target.length() != info.totalLength) {
            DownloadUtils.sendHandlerMessage(manager, 10, 209, info.pkgName);
            return;
        }
        for (BlockInfo block : blocks) {
            DownloadUtils.deleteFile(block.blockPath);
        }
        DownloadUtils.sendHandlerMessage(manager, -6, 0, info.pkgName);
    }
}
