package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The clip speed panel's row of speeds (0.25x to 8x); the one picked is highlighted and told to
 * the listener.
 */
public class SpeedGrillView extends LinearLayout {
    private static final float[] SPEEDS = {0.25f, 0.5f, 1f, 2f, 4f, 8f};
    private static final String[] LABELS = {"0.25x", "0.5x", "1x", "2x", "4x", "8x"};
    private OnSpeedListener listener;

    public SpeedGrillView(Context context) {
        this(context, null);
    }

    public SpeedGrillView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < SPEEDS.length; i++) {
            final float speed = SPEEDS[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(v -> {
                setNowSelect(speed);
                if (listener != null) listener.onSpeed(speed);
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setNowSelect(1f);
    }

    public void setOnSpeedListener(OnSpeedListener listener) {
        this.listener = listener;
    }

    /** Highlights the given speed. */
    public void setNowSelect(float speed) {
        for (int i = 0; i < SPEEDS.length; i++) {
            ((TextView) getChildAt(i)).setTextColor(SPEEDS[i] == speed ? 0xFFFB7299 : Color.WHITE);
        }
    }

    public interface OnSpeedListener {
        void onSpeed(float speed);
    }
}
