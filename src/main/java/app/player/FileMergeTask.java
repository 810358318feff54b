package app.player;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.base.BiliContext;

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
 * Joins a finished download's block files, in their order, into its apk and checks that the apk
 * is a package (and the one asked for): -6 to the manager when it is, -7 with 204 when it isn't, or
 * with 202 when the files can't be written.
 */
public class FileMergeTask implements Runnable {
    private final ADDownloadManager manager;
    private final ADDownloadInfo info;

    public FileMergeTask(ADDownloadManager manager, ADDownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        List<ADBlockInfo> blocks = new ArrayList<>(info.adBlockInfos);
        Collections.sort(blocks);
        File apk = new File(info.finalFilePath);
        byte[] buffer = new byte[8192];
        try {
            IntentResolver.ensureFileExists(apk);
            try (OutputStream out = new FileOutputStream(apk)) {
                for (ADBlockInfo block : blocks) {
                    try (InputStream in = new FileInputStream(block.blockPath)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            IntentResolver.sendMessage(manager, -7, 202, info.url);
            return;
        }
        for (ADBlockInfo block : blocks) {
            IntentResolver.deleteFile(block.blockPath);
        }
        PackageInfo archive = IntentResolver.getArchivePackageInfo(BiliContext.getApplication(), info.finalFilePath);
        if (archive == null || (!TextUtils.isEmpty(info.pkgName) && !info.pkgName.equals(archive.packageName))) {
            IntentResolver.sendMessage(manager, -7, 204, info.url);
            return;
        }
        info.fileVersion = archive.versionCode;
        IntentResolver.sendMessage(manager, -6, 0, info.url);
    }
}
