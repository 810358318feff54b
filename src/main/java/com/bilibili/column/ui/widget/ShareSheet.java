/*
 * Shows a bottom sheet with cancel and confirm buttons and keeps at most one sheet per instance.
 * Confirm calls the listener with the sheet and 0, then dismisses. Cancel only dismisses.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import app.ColumnRes;

public final class ShareSheet {

    private BottomSheetDialog dialog;

    public ShareSheet show(Context context, DialogInterface.OnClickListener sureListener) {
        // Any sheet already open from this instance is closed before a new one is built.
        dismiss();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(ColumnRes.LayoutRes2.bili_column_layout_detail_share_bottom);
        // Views are looked up through the delegate that owns the sheet's content.
        dialog.getDelegate().findViewById(ColumnRes.IdRes2.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.getDelegate().findViewById(ColumnRes.IdRes2.share_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the sheet closes either way.
                if (sureListener != null) sureListener.onClick(dialog, 0);
                dismiss();
            }
        });
        dialog.show();
        return this;
    }

    /**
     * Clearing the field lets a later show or a repeated button press find nothing to dismiss.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
