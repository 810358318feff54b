/*
 * A small loading dialog tied to the detail activity. Its window is sized to an 80 dp square, and
 * pressing back both dismisses it and tells the activity to cancel the picture share.
 */
package com.bilibili.column.ui.widget;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.ColumnRes;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.detail.ColumnDetailActivity;

public class GeneratePicDialog extends Dialog {
    private ColumnDetailActivity activity;

    public GeneratePicDialog(ColumnDetailActivity activity) {
        super(activity, ColumnRes.StyleRes.GeneratePicLoadingDialog);
        this.activity = activity;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(ColumnRes.LayoutRes2.bili_column_layout_detail_share_loading, null, true);
        setContentView(view);
        // The window can be null, so the size is applied only when one exists.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = ColumnUtils.dpToPx(activity, 80);
            params.width = ColumnUtils.dpToPx(activity, 80);
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling dismisses the dialog first; the activity is then told to cancel the
        // share.
        super.onBackPressed();
        activity.cancelPictureShare();
    }

}
