/*
 * Base editor callback. It holds the context that subclasses use to launch work and a done
 * listener that VideoEditManager writes. By default it allows more clips after multi-part capture
 * and reports the edit finish as not handled.
 */
package com.bilibili.studio.videoeditor;

import android.content.Context;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

public class EditCallback {
    private Context mContext;
    public EditStore.OnEditDoneListener onEditDoneListener;

    /**
     * Leaves the context null until setContext is called.
     */
    protected EditCallback() {

    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public EditCallback(Context context) {
        this.mContext = context;
    }

    /**
     * 是否支持多段拍摄后继续拍摄
     */
    public boolean supportClipAddMore() {
        return true;
    }

    public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {
        return false;
    }
}
