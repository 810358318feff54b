/*
 * Maps a video id and page number onto a rootPath/<avid>/<page> directory layout and reads the id
 * back from a directory name. The static helpers locate entry.json and danmaku.xml in that layout.
 * They also list the page directories of one id and delete that id directory when it is empty. An
 * instance is built from an old root file and a page entry, and it passes the same two
 * subdirectory names to the base class's getCreatedDirectory.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;

import java.io.IOException;

public class AvDirectory extends VideoEntryFile<VideoDownloadAVPageEntry> {

    // parses an av directory name; -1 if it is not a number
    public static long resolveExtension(String name) {
        // A result of -1 means the name is not an av directory: "170001" gives 170001 and "s_12"
        // gives -1. A digits-only name too long for a long, such as twenty nines, makes parseLong
        // throw; that is logged and -1 is returned.
        long avid = -1;
        if (!TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name)) {
            try {
                avid = Long.parseLong(name);
            } catch (NumberFormatException e) {
                DownloadLog.errorFormat("AvVideoDownloadDirectory", "AvVideoDownloadDirectory invalid av dir %s", name);
            }
        }
        return avid;
    }

    @Nullable
    public static StorageFile[] getAvDirectories(Context context, String rootPath, long avid) {
        StorageFile root = resolveChild(context, rootPath, new String[]{String.valueOf(avid)});
        DownloadLog.warnFormat("AvVideoDownloadDirectory", "get av directories: %s, %d", rootPath, avid);
        StorageFile[] fileArray = root.listFiles();
        // When listFiles gives null or nothing, the id directory is removed and null is returned,
        // so callers get either at least one child or null.
        if (fileArray == null || fileArray.length <= 0) {
            root.delete();//empty avDir, delete it
            fileArray = null;
        }
        return fileArray;
    }

    public static StorageFile getEntryFile(Context context, String rootPath, long avid, int page) {
        // For avid 42 and page 3 the path ends in 42/3/entry.json.
        return StorageFile.getChild(resolveChild(context, rootPath, new String[]{String.valueOf(avid), String.valueOf(page)}), "entry.json");
    }

    public static StorageFile getDanmakuFile(Context context, String rootPath, long avid, int page) {
        return StorageFile.getChild(resolveChild(context, rootPath, new String[]{String.valueOf(avid), String.valueOf(page)}), "danmaku.xml");
    }

    AvDirectory(@NonNull StorageFile oldRootFile, @NonNull VideoDownloadAVPageEntry entry) {
        super(oldRootFile, entry);
    }

    @Override
    StorageFile getStorageDir(Context context, boolean newSdcard) throws IOException {
        // The names come from mAvid and page.page in the same order the static lookups use, so
        // files created here are found again by getEntryFile and getDanmakuFile.
        return getCreatedDirectory(context, getRootPath(), newSdcard,
                new String[]{String.valueOf(entry.mAvid), String.valueOf(entry.page.page)});
    }
}
