/*
 * Chooses the VideoEntryFile subclass from the download entry's runtime type: AV page entries get
 * AvDirectory and season episode entries get BangumiDirectory. Any other type, including null,
 * raises AssertionError.
 */
package app.player;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

public class VideoFileFactory {
  public static VideoEntryFile create(StorageFile storage, VideoDownloadEntry entry) {
    VideoEntryFile entryFile;
    if (entry instanceof VideoDownloadAVPageEntry) {
      entryFile = new AvDirectory(storage, (VideoDownloadAVPageEntry)entry);
    } else if (entry instanceof VideoDownloadSeasonEpEntry) {
      entryFile = new BangumiDirectory(storage, (VideoDownloadSeasonEpEntry)entry);
    } else {
      throw new AssertionError("not support this entry type: "+(entry != null?entry.getClass():"none"));
    }
    return entryFile;
  }
}
