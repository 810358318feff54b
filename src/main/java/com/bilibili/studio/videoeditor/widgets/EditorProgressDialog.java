package com.bilibili.studio.videoeditor.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;

/** The editor's spinning wait dialog, with an optional message. */
public class EditorProgressDialog extends ProgressDialog {

    public EditorProgressDialog(Context context) {
        super(context);
    }

    public static EditorProgressDialog show(Context context, boolean cancelable, @Nullable CharSequence message) {
        EditorProgressDialog dialog = new EditorProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        if (message != null) dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
