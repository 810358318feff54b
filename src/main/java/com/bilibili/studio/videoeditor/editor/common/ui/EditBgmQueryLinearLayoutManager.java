package com.bilibili.studio.videoeditor.editor.common.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical layout of the music search's result list.
 */
public class EditBgmQueryLinearLayoutManager extends LinearLayoutManager {

    public EditBgmQueryLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
