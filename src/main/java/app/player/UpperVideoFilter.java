/*
 * Returns a copy of a video list without any item whose aid matches the avid of a task in
 * UploadTaskManager. The input list is left unchanged.
 */
package app.player;

import android.content.Context;

import com.bilibili.upper.api.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UpperVideoFilter {
    public static List<VideoItem> excludeDraftVideos(Context context, @NotNull List<VideoItem> videoItems) {
        List<VideoItem> items = new ArrayList<>(videoItems);
        List<UploadTask> uploadTasks = UploadTaskManager.getInstance(context.getApplicationContext()).getTasks();
        // With no task list, the full copy is returned.
        if (uploadTasks != null) {
            for (UploadTask task : uploadTasks) {
                int i = 0;
                // After a removal i stays put, so the item that moved into slot i is checked too.
                // Example: aids [7, 7, 8] with one task whose avid is 7 leave [8].
                while (i < items.size()) {
                    if (items.get(i).aid == task.getAvid()) {
                        items.remove(i);
                        continue;
                    }
                    i++;
                }
            }
        }
        return items;
    }
}
