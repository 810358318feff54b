/*
 * Builds a screen's paged video list by putting the current upload tasks ahead of the items the
 * caller passes in. Tasks become VideoEditItem entries with a state panel, and each listed task
 * gets this manager's listener and observer attached; bindCallbacks detaches them. filterVideos
 * remembers the latest item list so that getVideos can rebuild the page later with current task
 * states.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.videoup.UploadTaskObserver;

import java.util.ArrayList;
import java.util.List;

public class VideoListManager {
    @Nullable
    private List<VideoItem> videoItems;
    @Nullable
    private TaskListener listener;
    @Nullable
    private UploadTaskObserver callback;

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setCallback(UploadTaskObserver callback) {
        this.callback = callback;
    }

    /**
     * Stores the given list so that later getVideos calls merge it again.
     */
    public List<VideoItem> filterVideos(Context context, List<VideoItem> filter, int pageSize) {
        videoItems = filter;
        return mergeVideos(context, filter, pageSize);
    }

    public List<VideoItem> getVideos(Context context, int pageSize) {
        return mergeVideos(context, videoItems, pageSize);
    }

    /**
     * Task items come first, followed by each filter item whose aid matches no task item, and the
     * result is cut once it reaches pageSize. Example: 3 task items, plus 5 filter items of which
     * one shares an aid, with pageSize 6 gives 7 items, cut to the first 6. A pageSize of 0 gives
     * an empty list.
     */
    private List<VideoItem> mergeVideos(Context context, List<VideoItem> filter, int pageSize) {
        List<VideoItem> all = loadEditItems(context);
        if (filter != null) {
            for (VideoItem item : filter) {
                boolean add = true;
                for (VideoItem allItem : all) {
                    if (allItem.aid == item.aid) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    all.add(item);
                }
            }
        }
        List<VideoItem> tmp = all;
        if (tmp.size() >= pageSize) {
            // subList returns a view backed by all, not a separate copy.
            tmp = tmp.subList(0, pageSize);
        }
        return tmp;
    }

    /**
     * Removes this manager's observer and listener from every current task, undoing what
     * loadEditItems attached.
     */
    public void bindCallbacks(Context context) {
        List<UploadTask> tasks = UploadTaskManager.getInstance(context).getTasks();
        if (tasks != null && tasks.size() != 0) {
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask task = tasks.get(i);
                task.removeCallback(callback);
                task.removeListener(listener);
            }
        }
    }


    /**
     * Lists only tasks whose state maps to a panel, and attaches the listener and observer only to
     * those. Each listed task needs a non-null request, because its title and cover come from it.
     */
    private List<VideoItem> loadEditItems(Context context) {
        List<VideoItem> items = new ArrayList();
        List<UploadTask> tasks = UploadTaskManager.getInstance(context).getTasks();
        if (tasks != null && tasks.size() != 0) {
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask task = tasks.get(i);
                VideoEditItem item = new VideoEditItem();
                item.aid = task.getAvid();
                item.title = task.getRequest().title;
                item.duration = task.getDuration();
                item.taskStatus = task.getState();
                item.uploadStatus = task.getStatusText();
                item.pic = task.getRequest().cover;
                item.taskId = task.getTaskId();
                int statePanelType = toStatePanel(task.getState());
                if (statePanelType != -1) {
                    item.statePanel = statePanelType;
                    items.add(item);
                    task.addListener(listener);
                    task.addCallback(callback);
                }
            }
        }

        return items;
    }

    // Maps a task state to the list's state panel; -1 leaves the task out of the list.
    private int toStatePanel(int taskStatus) {
        int statePanel = -1;
        // Example: states 3, 9, 10 and 11 all give panel 1001, while states 5 and 7 give -1.
        switch (taskStatus) {
            case 0:
            case 4:
                statePanel = 1000;
                break;
            case 3:
            case 9:
            case 10:
            case 11:
                statePanel = 1001;
                break;
            case 2:
                statePanel = 1002;
                break;
            case 6:
                statePanel = 1003;
                break;
        }
        return statePanel;
    }
}
