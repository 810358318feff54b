package com.mall.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The count of an order's goods: a minus button, the count and a plus button. A tap asks the
 * interceptor with the new count (action 0 takes one away, 1 adds one); the count changes here
 * only when the interceptor lets it through (returns false), else the page sets it.
 */
public class CountSelectView extends LinearLayout {

    public static final int ACTION_REDUCE = 0;
    public static final int ACTION_ADD = 1;

    public interface CountChangeInterceptor {
        boolean intercept(int action, int count);
    }

    private final TextView reduceView;
    private final TextView countView;
    private final TextView addView;
    private int count = 1;
    private CountChangeInterceptor interceptor;

    public CountSelectView(Context context) {
        this(context, null);
    }

    public CountSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        reduceView = button("-");
        countView = button(String.valueOf(count));
        addView = button("+");
        reduceView.setOnClickListener(v -> change(ACTION_REDUCE, count - 1));
        addView.setOnClickListener(v -> change(ACTION_ADD, count + 1));
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (32 * getResources().getDisplayMetrics().density));
        addView(view);
        return view;
    }

    private void change(int action, int newCount) {
        if (newCount < 1) {
            return;
        }
        if (interceptor == null || !interceptor.intercept(action, newCount)) {
            setCurCount(newCount);
        }
    }

    /** Shows or hides the whole selector (a View visibility). */
    public void setCountViewVisible(int visibility) {
        setVisibility(visibility);
    }

    public void setCurCount(int count) {
        this.count = count;
        countView.setText(String.valueOf(count));
    }

    public void setReduceEnable(boolean enable) {
        enable(reduceView, enable && count > 1);
    }

    public void setAddEnable(boolean enable) {
        enable(addView, enable);
    }

    private static void enable(View view, boolean enable) {
        view.setEnabled(enable);
        ((TextView) view).setTextColor(enable ? Color.BLACK : Color.LTGRAY);
    }

    public void setButtonClickListener(CountChangeInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
