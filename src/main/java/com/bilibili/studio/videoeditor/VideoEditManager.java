/*
 * Entry point for starting the video editor and the capture screen. Each edit start wraps a clone
 * of the given edit info in a fresh task. It then clears old cache, loads the gray switches,
 * resets the shared edit data, stores the task and the caller, and optionally replaces the stored
 * callback before launching the editor activity. Capture returns a configured fragment instead of
 * starting an activity. The single instance keeps the callback that other code reads back through
 * getCallback.
 */
package com.bilibili.studio.videoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import app.player.EditDataManager;
import app.player.EditTask;
import app.player.ErrorReporter2;
import app.player.EventBus3;
import app.player.CaptureRecordTask;
import app.EditorInitEvent;
import app.CaptureResultCallback;
import app.player.StateListener;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.capture.CaptureFragment;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.graycontrol.GrayControlLoader;

public class VideoEditManager {

    /**
     * Starts as a plain base callback, so setOnEditDoneListener has an object to write to. A
     * listener set on it is not carried over when setCallback replaces it.
     */
    private EditCallback callback = new EditCallback();

    private static volatile VideoEditManager instance;

    public static synchronized VideoEditManager getInstance() {
        if (instance == null) {
            instance = new VideoEditManager();
        }
        return instance;
    }

    /**
     * Converts the record task to edit info and starts a normal edit that does not return a
     * result.
     */
    public void startEditFromData(Context activity, CaptureRecordTask recordTask, EditCallback callback) {
        startEdit(activity, EditDataConverter.toEditVideoInfo(recordTask), callback);
    }

    /**
     * 导入视频进行编辑
     */
    public void startEdit(Context activity, EditVideoInfo editVideoInfo, EditCallback editCallback) {
        // Request code 0 takes the plain startActivity path in launchEditor.
        startEditForResult(activity, editVideoInfo, editCallback, 0);
    }

    public void startEditWithoutCallback(Context activity, EditVideoInfo editVideoInfo) {
        // A null callback keeps whichever callback is already stored.
        startEditForResult(activity, editVideoInfo, null, 0);
    }

    /**
     * requestCode 为 10 时通过 startActivityForResult 启动，并返回编辑数据
     */
    public void startEditForResult(Context activity, EditVideoInfo editVideoInfo, @Nullable EditCallback editCallback, int requestCode) {
        // The task holds the result of clone() on the given info, not the caller's reference.
        EditTask task = new EditTask("task_prepare");
        task.setEditVideoInfo(editVideoInfo.clone());
        launchEditor(activity, task, editCallback, requestCode);
    }

    private void launchEditor(Context activity, EditTask task,
                              @Nullable EditCallback editCallback,
                              int requestCode) {

        // These steps run before the activity starts, so the editor finds the new task, caller and
        // switches already in place.
        VideoUtils.clearOldCache(activity.getApplicationContext());
        // 初始化灰色开关
        GrayControlLoader.loadGrayControl(activity, task.getEditVideoInfo().getEditVideoGrayControl());
        // Reset comes before setCurrentTask, so the editor sees only this task.
        EditDataManager.getInstance().reset();
        EditDataManager.getInstance().setCurrentTask(task);
        EditCaller.getInstance().setCaller(task.getEditVideoInfo().getCaller());

        if (editCallback != null) {
            setCallback(editCallback);
        }

        Intent intent = new Intent(activity, VideoEditActivity.class);
        // Only request code 10 starts for a result, with an extra asking the editor to return its
        // edit data. This path casts the context to Activity, so the caller must pass one. A
        // missing activity is reported instead of thrown.
        if (requestCode == 10) {
            intent.putExtra("return_edit_data", true);
            try {
                ((Activity) activity).startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                ErrorReporter2.report(e);
            }
        } else {
            // Any other code starts the editor in a new task, which lets a non-Activity context
            // launch it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public CaptureFragment startCapture(CaptureRecordTask recordTask, @Nullable String callerName, StateListener callback, CaptureResultCallback captureResultCallback) {
        // Builds the fragment, hands it the record task and both listeners, then records the
        // caller and source type 2 in EditCaller.
        CaptureFragment captureFragment = CaptureFragment.newInstance(callerName, null);
        captureFragment.setEditParams(recordTask);
        captureFragment.setRecordStateListener(callback);
        captureFragment.setCaptureResultCallback(captureResultCallback);
        EditCaller.getInstance().setCaller(recordTask.getCaller());
        EditCaller.getInstance().setSourceType(2);
        return captureFragment;
    }

    public void setOnEditDoneListener(EditStore.OnEditDoneListener onEditDoneListener) {
        callback.onEditDoneListener = onEditDoneListener;
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    public EditCallback getCallback() {
        return callback;
    }

    /**
     * Only posts an init event on the event bus; the context is not used.
     */
    public void init(Context context) {
        EventBus3.getInstance().post(new EditorInitEvent());
    }

    private VideoEditManager() {
    }
}
