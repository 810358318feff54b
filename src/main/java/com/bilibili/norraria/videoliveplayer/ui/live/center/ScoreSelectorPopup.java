/*
 * Shows a full-screen bottom-animated popup for picking a count from a scroll selector. Each
 * change updates a caption with the selected count times unitScore against totalScore, and OK
 * passes the last reported count to the listener. Tapping above the popup's inner layout, or
 * either button, dismisses it.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.NumberFormatter;
import common.R;

import com.bilibili.norraria.videoliveplayer.ui.widget.ScrollSelectView;

public class ScoreSelectorPopup extends PopupWindow implements View.OnClickListener {

    private TextView scoreText;
    /**
     * Holds only what the selector's listener has reported; it starts at 0 and is not set from
     * selectedNum directly.
     */
    private int selectedScore;
    private OnScoreSelectedListener listener;
    /**
     * Kept as a Context but always built from an Activity, which setWindowAlpha casts back.
     */
    private Context activity;

    public ScoreSelectorPopup(Activity activity, int maxNum, long unitScore, long totalScore,
                              int selectedNum) {
        super(activity);
        this.activity = activity;
        final View contentView = LayoutInflater.from(activity).inflate(
                R.layout.bili_app_window_title_selector, null);

        ScrollSelectView view = contentView.findViewById(R.id.selectorView);
        scoreText = contentView.findViewById(R.id.select_score);

        contentView.findViewById(R.id.ok).setOnClickListener(this);
        contentView.findViewById(R.id.close).setOnClickListener(this);
        // The initial selection and maximum are set before the listener is attached.
        view.setSelectedNum(selectedNum);
        view.setMaxNum(maxNum);
        view.setItemSelectedListener(selected -> {
            selectedScore = selected;
            // The product is computed as a long because unitScore is long; for example, 3 selected
            // at 5000 each formats 15000 beside the formatted total.
            String selectText = this.activity.getString(R.string.live_select_num, NumberFormatter.formatWCount(selected * unitScore), NumberFormatter.formatWCount(totalScore));
            scoreText.setText(selectText);
        });
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.LiveAnimBottom);
        // Fully transparent background, so only the inflated layout is drawn across the
        // full-screen window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        //添加pop窗口关闭事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch y is in contentView coordinates and is compared to the inner layout's top.
                // Only an ACTION_UP above that line dismisses, and every touch is consumed.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // The host window's alpha is reset to fully opaque here; the button path
                        // in onClick dismisses without changing alpha.
                        setWindowAlpha(1.0f);
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    public void setWindowAlpha(float alply) {
        if (activity != null) {
            WindowManager.LayoutParams lp = ((Activity)activity).getWindow().getAttributes();
            lp.alpha = alply;
            ((Activity)activity).getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss, but only OK reports the selection, and only when a listener is
        // set.
        if (v.getId() == R.id.ok) {
            if (listener != null) {
                listener.onScoreSelected(selectedScore);
            }
        }

        dismiss();
    }

    public void setOnScoreSelectedListener(OnScoreSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnScoreSelectedListener {
        void onScoreSelected(int selectedScore);
    }
}
