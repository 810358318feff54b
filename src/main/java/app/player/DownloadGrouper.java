/*
 * Orders pending download tasks for display. Tasks whose entries share a key are gathered into one
 * group instance, the groups are sorted, and their tasks are flattened into one list. Tasks whose
 * key is already in the existing-entries map are left out. Without a group class, the tasks come
 * back ungrouped in map order.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.support.annotation.Nullable;

import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadGrouper {

    public static <T extends DownloadGroup> LinkedList<VideoDownloadTask> groupEntries(
            Map<String, VideoDownloadTask> vidTaskMap, Map<String, VideoDownloadEntry> existEntrys, @Nullable Class<T> clz ) {
        // With no group class, every task is returned, including those already in existEntrys.
        if (clz == null) {
            return new LinkedList<>(vidTaskMap.values());
        }
        // groupMap maps an entry key to its group, and groupList maps each group to its tasks
        // keyed by cid, so a later task with the same cid in a group replaces the earlier one.
        ArrayMap groupMap = new ArrayMap<>();
        ArrayMap groupList = new ArrayMap<>();

        for (VideoDownloadTask task : vidTaskMap.values()) {
            if (existEntrys.containsKey(task.getEntryKey())) {
                continue;
            }

            VideoDownloadEntry entry = task.getEntry();
            String entryKey = entry.getEntryKey();

            DownloadGroup group = (DownloadGroup) groupMap.get(entryKey);
            ArrayMap list = (ArrayMap) groupList.get(group);
            if (group == null) {
                try {
                    group = clz.newInstance();
                    list = new ArrayMap<>();
                    groupMap.put(entryKey, group);
                    groupList.put(group, list);
                } catch (Exception ignored) {
                    // If the group class cannot be instantiated, the loop stops and any tasks not
                    // yet visited are left out of the result.
                    break;
                }
            }

            if (group != null && list != null) {
                group.addEntry(entry);
                if (entry instanceof VideoDownloadSeasonEpEntry) {
                    VideoDownloadSeasonEpEntry SeasonEpEntry = (VideoDownloadSeasonEpEntry) entry;
                    // A season episode whose cid is already held in this group by a task with a
                    // different entry id gets a new epId, parsed from the cid combined with the
                    // episode index.
                    VideoDownloadTask t = (VideoDownloadTask) list.get(SeasonEpEntry.getCid());
                    if (t != null && !t.getEntryKey().equals(SeasonEpEntry.getEntryId())) {
                        SeasonEpEntry.setEpId(VideoDownloadSeasonEpEntry.parseEpId(SeasonEpEntry.getCid() + SeasonEpEntry.episode.index));
                    }
                }

                list.put(entry.getCid(), task);
            }
        }

        List<DownloadGroup> groups = new ArrayList<>(groupMap.values());
        // Groups follow DownloadGroup.COMPARATOR; the tasks within a group follow the ArrayMap's
        // index order rather than insertion order.
        Collections.sort(groups, DownloadGroup.COMPARATOR);
        LinkedList<VideoDownloadTask> result = new LinkedList<>();

        for (DownloadGroup g : groups) {
            ArrayMap tasks = (ArrayMap) groupList.get(g);
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); ++i) {
                    result.add((VideoDownloadTask) tasks.valueAt(i));
                }
            }
        }

        return result;
    }

}
