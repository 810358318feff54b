/*
 * Wraps one EditVideoInfo with a creation time. It logs start, cancel and confirm events, and each
 * message carries the task's tag and the current time in milliseconds.
 */
package app.player;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

import tv.danmaku.android.log.BLog;

/**
 *   任务编辑类
 */
public class EditTask {

    private EditVideoInfo mEditVideoInfo;
    /**
     * Java serialization skips the transient fields but keeps the creation time.
     */
    private transient long mStartTime;
    private long mCreatedTime; // 第一次创建时间.
    protected transient String mTag = "TaskEdit";

    public EditTask() {
        mStartTime = System.currentTimeMillis();
        mCreatedTime = mStartTime;
        // Logs the start with the default tag.
        logStart();
    }

    public EditTask(String tag) {
        mStartTime = System.currentTimeMillis();
        mCreatedTime = mStartTime;
        mTag = tag;
        logStart();
    }

    public void logStart() {
        BLog.e("TaskEdit", "start " + mTag + " at: " + System.currentTimeMillis());
    }

    public void logCancel() {
        BLog.e("TaskEdit", "cancel " + mTag + " at: " + System.currentTimeMillis());
    }

    public void logConfirm() {
        BLog.e("TaskEdit", "confirm" + mTag + " at:" + System.currentTimeMillis());
    }

    public void copyFrom(EditTask oldTask) {
        // Requires the old task to hold video info, since clone is called on it directly.
        mEditVideoInfo = oldTask.getEditVideoInfo().clone();
    }

    public void setEditVideoInfo(EditVideoInfo info) {
        mEditVideoInfo = info;
    }

    public EditVideoInfo getEditVideoInfo() {
        return mEditVideoInfo;
    }
}
