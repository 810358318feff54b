/*
 * Keeps one shared pair of edit tasks: the task being edited and the last task confirmed. Setting
 * a current task seeds it with a clone of the confirmed task's video info. Because of this,
 * cancelling or starting a new task resumes from the last confirmed state.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

import tv.danmaku.android.log.BLog;

/**
 *  数据管理类，用单例实现
 */
public class EditDataManager {

    public static synchronized EditDataManager getInstance() {
        if (instance == null) {
            instance = new EditDataManager();
        }
        return instance;
    }
    private static volatile EditDataManager instance;
    public EditTask getCurrentTask() {
        return mTaskCurrent;
    }

    public void setCurrentTask(EditTask task) {
        if (mTaskConfirm != null && mTaskConfirm.getEditVideoInfo() != null) {
            task.copyFrom(mTaskConfirm);
        }
        mTaskCurrent = task;
    }

    /**
     * 放弃正在进行的编辑. 重新用上一次已保存的编辑进行编辑.
     */
    public synchronized void cancelCurrentTask() {
        // Requires a current task; if it is null, this line throws.
        mTaskCurrent.logCancel();
        setCurrentTask(new EditTask("task_preview"));
    }

    public synchronized void confirmCurrentTask() {
        mTaskCurrent.logConfirm();
        // Shares the same object rather than copying it. Edits made to the current task before a
        // new one is set therefore also change the confirmed task; confirmAndStartNewTask sets a
        // fresh task right away.
        mTaskConfirm = mTaskCurrent;
    }

    public synchronized void confirmAndStartNewTask() {
        confirmCurrentTask();
        setCurrentTask(new EditTask("task_preview"));
    }

    public EditVideoInfo getCurrentEditInfo() {
        if (null == mTaskCurrent) {
            // When there is no confirmed task, the new task's video info stays null and null is
            // returned. The same happens after reset.
            setCurrentTask(new EditTask());
           if (null == mTaskCurrent) {
                BLog.e("TaskManager", "getCurrentEditInfo null after recover from confirm task failed");
                return null;
            }
        }
        return mTaskCurrent.getEditVideoInfo();
    }

    @Nullable
    public EditVideoInfo getConfirmedEditInfo() {
        EditVideoInfo info = null;
        if (mTaskConfirm != null) {
            info = mTaskConfirm.getEditVideoInfo();
        } else {
            BLog.e("TaskManager", "getConfirmedEditInfo failed confirm task null");
        }
        return info;
    }

    public void reset() {
        mTaskCurrent = null;
        mTaskConfirm = null;
    }

    private EditTask mTaskConfirm; // 当前任务确认过的.
    private EditTask mTaskCurrent; // 当前正在编辑，可能是new，也可能是原本已经保存的.

    private EditDataManager() {
    }
}
