/*
 * Maps a season id and episode id onto a rootName/s_<season>/<episode> directory layout and reads
 * the season id back from a directory name. The static helpers find entry.json and danmaku.xml,
 * and they list episode directories, deleting an empty season directory. An instance built from a
 * season episode entry supplies the same two names to getCreatedDirectory.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

import java.io.IOException;

public class BangumiDirectory extends VideoEntryFile<VideoDownloadSeasonEpEntry> {

    // season id from a "s_"-prefixed directory name, or ""
    public static String resolveExtension(String name) {
        String seasonId;
        // "s_5978" gives "5978", while "5978" or an empty name gives "". The bare prefix "s_" also
        // gives "".
        if (!TextUtils.isEmpty(name) && name.startsWith("s_")) {
            seasonId = name.substring("s_".length());
        } else {
            seasonId = "";
        }
        return seasonId;
    }

    @Nullable
    public static StorageFile[] getSeasonDirectories(Context context, String rootName, String seasonId) {
        // The "s_" prefix is added back here, so callers pass the bare id that resolveExtension
        // returns.
        StorageFile root = resolveChild(context, rootName, new String[]{"s_" + seasonId});
        DownloadLog.warnFormat("BangumiVideoDownloadDirectory", "get season directories: %s, %s", rootName, seasonId);
        StorageFile[] fileArray = root.listFiles();
        // An empty or unlistable season directory is deleted, and null is returned instead of an
        // empty array.
        if (fileArray == null || fileArray.length <= 0) {
            root.delete();
            fileArray = null;
        }
        return fileArray;
    }

    public static StorageFile getEntryFile(Context context, String rootName, String seasonId, long epId) {
        // For season "5978" and episode 100 the path ends in s_5978/100/entry.json.
        return StorageFile.getChild(resolveChild(context, rootName, new String[]{"s_" + seasonId, String.valueOf(epId)}), "entry.json");
    }

    public static StorageFile getDanmakuFile(Context context, String rootName, String seasonId, long epId) {
        return StorageFile.getChild(resolveChild(context, rootName, new String[]{"s_" + seasonId, String.valueOf(epId)}), "danmaku.xml");
    }

    BangumiDirectory(@NonNull StorageFile oldRootFile, @NonNull VideoDownloadSeasonEpEntry entry) {
        super(oldRootFile, entry);
    }

    @Override
    StorageFile getStorageDir(Context context, boolean newSdcard) throws IOException {
        // This uses the same prefix and order as the static lookups, so they can find what is
        // stored here.
        return getCreatedDirectory(context, getRootPath(), newSdcard,
                new String[]{"s_" + entry.mSeasonId, String.valueOf(entry.episode.episodeId)});
    }
}
