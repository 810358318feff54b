/*
 * Copies each key and value of the sparse array, in index order, into a new HashMap. A null array
 * yields an empty map.
 */
package app.player;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.HashMap;

public class VideoEntryMapper {

    public static HashMap<Long, VideoDownloadEntry> toEntryMap(LongSparseArray2<VideoDownloadEntry<?>> entrySparseArray) {
        HashMap<Long, VideoDownloadEntry> modifies = new HashMap<>();
        if (entrySparseArray != null) {
            for (int i = 0; i < entrySparseArray.size(); i++) {
                modifies.put(entrySparseArray.keyAt(i), entrySparseArray.valueAt(i));
            }
        }
        return modifies;
    }
}
