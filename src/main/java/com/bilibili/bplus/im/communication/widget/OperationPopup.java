package com.bilibili.bplus.im.communication.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The menu of a long-pressed conversation: one row per operation (a string id, which is also what
 * the listener is told), shown under the row's centre.
 */
public class OperationPopup extends PopupWindow {
    private final Context context;
    private final LinearLayout content;
    private OnOperationSelectedListener selectListener;

    public interface OnOperationSelectedListener {
        void onOperationSelected(int operation);
    }

    public OperationPopup(Context context) {
        super(context);
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOperations(List<Integer> operations) {
        content.removeAllViews();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (final int operation : operations) {
            TextView row = new TextView(context);
            row.setText(operation);
            row.setTextColor(0xFF212121);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (selectListener != null) {
                        selectListener.onOperationSelected(operation);
                    }
                }
            });
            content.addView(row);
        }
    }

    public void setSelectListener(OnOperationSelectedListener listener) {
        this.selectListener = listener;
    }

    public void showAtAnchor(Activity activity, View anchor) {
        if (activity == null || activity.isFinishing()) return;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2, location[1] + anchor.getHeight() / 2);
    }
}
