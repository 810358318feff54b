/*
 * Runs a configurable command against a download manager. Subclasses override the hook methods,
 * and the final applyTo reads them to choose either one manager-wide call or one call per matching
 * task. An action whose shouldSkip returns true does nothing. Otherwise the action type number
 * selects which manager method runs, and type 0, the default, runs none.
 */
package com.bilibili.videodownloader.action;

import android.content.Context;
import android.os.Parcelable;

import app.player.DownloadDispatcher;
import app.player.VideoDownloadManager;
import app.player.VideoDownloadTask;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;

public abstract class ServiceCustomizableAction implements Parcelable {

    public boolean shouldSkip(Context context) {
        return false;
    }

    public abstract String getActionName();

    public boolean isBulkAction(Context context) {
        return false;
    }


    public boolean shouldApplyToEntry(ActionEntryHolder entry, Context context) {
        return false;
    }

    public int getActionType() {
        return 0;
    }


    /**
     * Bulk types call startAllTasks for 1, pauseAllTasks for 2, stopAllTasks for 3 and
     * loadAllTasks for 5. Per-entry types call resumeEntry for 1, stopTaskById for 2,
     * pauseActiveTasks for 3 and removeTaskOnDirChanged for 4. Any other type is ignored.
     */
    public final void applyTo(VideoDownloadManager manager, Context context) {

        if (shouldSkip(context)) {
            return;
        }

        if (isBulkAction(context)) {
            switch (getActionType()) {
                case 1:
                    manager.startAllTasks(DownloadDispatcher.getNetworkTypeCode(context));
                    break;
                case 2:
                    manager.pauseAllTasks();
                    break;
                case 3:
                    manager.stopAllTasks();
                    break;
                case 5:
                    manager.loadAllTasks();
                    break;
                default:
                    break;
            }
        } else {
            if (manager.tasks.size() > 0) {
                // One holder is reused for the whole loop; setEntry repoints it at each task's
                // entry before shouldApplyToEntry sees it.
                ActionEntryHolder entryHolder = new ActionEntryHolder();
                // Iterates a copy of the task values taken before any manager call, so calls that
                // change the manager's tasks do not disturb the loop.
                for (VideoDownloadTask task : new ArrayList<VideoDownloadTask>(manager.tasks.values())) {
                    VideoDownloadEntry entry = task.getEntry();
                    entryHolder.setEntry(entry);

                    if (shouldApplyToEntry(entryHolder, context)) {
                        switch (getActionType()) {
                            case 1:
                                entry.speed = DownloadDispatcher.getNetworkTypeCode(context);
                                manager.resumeEntry(entry);
                                break;
                            case 2:
                                manager.stopTaskById(entry.getEntryId());
                                break;
                            case 4:
                                manager.removeTaskOnDirChanged(entry);
                                break;
                            case 3:
                                manager.pauseActiveTasks(new String[]{entry.getEntryId()});
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
