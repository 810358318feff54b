/*
 * Editing callback that allows more clips to be added and, when editing ends, opens the editor
 * from the edit info. If that info says a video must be made, it also starts the shared muxer with
 * the info's mux settings; otherwise it opens the editor from the file.
 */
package com.bilibili.studio.videoeditor;

import android.content.Context;

import com.bilibili.studio.videoeditor.editor.EditLauncher;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;

public class DefaultEditCallback extends EditCallback {

    public DefaultEditCallback() {
        super();
    }

    public DefaultEditCallback(Context context) {
        super(context);
    }

    @Override
    public boolean supportClipAddMore() {
        return true;
    }


    @Override
    public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {

        if (editVideoInfo.needMakeVideo()) {
            EditLauncher.startEdit(getContext(), editVideoInfo);
            Muxer2.getInstance(getContext())
                  .setMuxInfo(editVideoInfo.getMuxInfo(getContext()))
                  .start();
        } else {
            EditLauncher.startEditFromFile(getContext(), editVideoInfo);
        }

        // Both branches report the finish as handled, unlike the base class default of false.
        return true;
    }
}
