package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text shown on one line until clicked, then whole; a click again folds it. The listener hears
 * whether the text is longer than a line (the arrow shows) and which way the arrow points.
 */
public class LiveExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 1;
    private ExpandListener listener;
    private boolean collapsed = true;

    public LiveExpandableTextView(Context context) {
        this(context, null);
    }

    public LiveExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setExpandableText(CharSequence text, ExpandListener listener) {
        this.listener = listener;
        collapsed = true;
        setMaxLines(COLLAPSED_LINES);
        setText(text);
        post(new Runnable() {
            @Override
            public void run() {
                notifyArrow();
            }
        });
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        notifyArrow();
    }

    private void notifyArrow() {
        if (listener == null) {
            return;
        }
        boolean longer = getLayout() != null && (getLineCount() > COLLAPSED_LINES
                || getLayout().getEllipsisCount(getLineCount() - 1) > 0);
        listener.onArrowVisibilityChanged(longer || !collapsed);
        listener.onArrowRotationChanged(collapsed);
    }

    public interface ExpandListener {
        void onArrowVisibilityChanged(boolean visibility);

        void onArrowRotationChanged(boolean collapsed);
    }
}
