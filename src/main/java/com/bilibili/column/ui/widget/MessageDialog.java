/*
 * A lightweight message dialog whose content is built in code: one padded text view inside a
 * linear layout. Clicking the message runs the optional listener and then always dismisses. A
 * touch outside cancels without calling the listener.
 */
package com.bilibili.column.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ColumnRes;

import com.bilibili.column.helper.ColumnUtils;

/**
 * Untitled dialog showing a single text message; a click on it notifies the listener and dismisses it.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    public abstract static class DialogClickListener {
        protected abstract void onClick(MessageDialog dialog);
    }

    DialogClickListener clickListener;
    TextView titleView;
    Object tag;

    public MessageDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this happens in the
        // constructor ahead of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        final LinearLayout root = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setTextAppearance(context, ColumnRes.StyleRes.TextAppearance_App_Title);
        titleView.setTextColor(ColumnUtils.getColorCompat(ColumnRes.ColorRes2.black_light_1));

        final int dim = context.getResources().getDimensionPixelSize(ColumnRes.DimenRes.item_spacing);
        titleView.setPadding(dim, dim, dim, dim);

        titleView.setBackgroundResource(ColumnRes.DrawableRes2.column_item_white_background);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(rootParams);

        root.addView(titleView);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        // The click is set on the root, so a tap anywhere on the message counts.
        root.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is the screen width less four item spacings; with 1080 px and a spacing of 24 px
        // it is 984 px.
        params.width = context.getResources().getDisplayMetrics().widthPixels - dim * 4;
        getWindow().setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        // The dialog is dismissed whether or not a listener is set.
        dismiss();
    }

    /**
     * Stores any value; callers must cast the result of getTag back themselves.
     */
    public <T> void setTag(T data) {
        tag = data;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The text view exists only after onCreate, which the first show triggers, so the text is set
     * after showing.
     */
    public void showMessage(int resId) {
        super.show();
        titleView.setText(resId);
    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
