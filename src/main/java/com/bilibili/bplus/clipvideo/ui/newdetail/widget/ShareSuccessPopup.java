package com.bilibili.bplus.clipvideo.ui.newdetail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.danmaku.bili.R;

/**
 * Shown after a clip was shared into a conversation: a tap opens where it went.
 */
public class ShareSuccessPopup extends PopupWindow {

    private final TextView content;

    public ShareSuccessPopup(Context context) {
        super(context);
        content = new TextView(context);
        content.setText(R.string.clip_share_success_view);
        content.setTextColor(0xFFFFFFFF);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        setOutsideTouchable(true);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        content.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void showAt(Activity activity, int gravity) {
        showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
    }
}
