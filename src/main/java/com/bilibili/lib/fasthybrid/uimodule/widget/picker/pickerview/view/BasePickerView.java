package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A small app's picker: a dialog at the bottom of the screen with cancel and confirm over its
 * columns (WheelView). Confirm hands the selection to the picker's listener; cancel, a back press
 * or (when allowed) a tap outside tell the cancel listener.
 */
public abstract class BasePickerView {

    /** The picker closed without a choice. */
    public interface OnCancelListener {
        void onCancel();
    }

    protected final Context context;
    protected final LinearLayout columns;
    private final Dialog dialog;
    private OnCancelListener cancelListener;

    protected BasePickerView(Context context, boolean outSideCancelable, int cancelColor, int submitColor) {
        this.context = context;
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        FrameLayout bar = new FrameLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(cancelColor);
        cancel.setOnClickListener(v -> {
            dismiss(false);
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        Button submit = new Button(context);
        submit.setText(android.R.string.ok);
        submit.setTextColor(submitColor);
        submit.setOnClickListener(v -> {
            dismiss(false);
            onSubmit(v);
        });
        bar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START));
        bar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        panel.addView(bar);
        panel.addView(columns);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The user confirmed the columns' selection. */
    protected abstract void onSubmit(View v);

    protected WheelView addColumn() {
        WheelView wheel = new WheelView(context);
        columns.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss(boolean animated) {
        dialog.dismiss();
    }
}
