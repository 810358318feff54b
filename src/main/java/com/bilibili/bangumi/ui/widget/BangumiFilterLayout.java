package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of sort orders. A tap on another order selects it; a tap on the selected one turns its
 * direction. Either way the listener hears the order's position and direction.
 */
public class BangumiFilterLayout extends LinearLayout {
    private final List<FilterItem> items = new ArrayList<>();
    private OnFilterItemClickListener listener;

    public BangumiFilterLayout(Context context) {
        this(context, null);
    }

    public BangumiFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFilterData(List<FilterItem> data) {
        items.clear();
        items.addAll(data);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        bindItems();
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener listener) {
        this.listener = listener;
    }

    private void onItemClick(int position) {
        FilterItem clicked = items.get(position);
        if (clicked.selected) {
            clicked.upState = !clicked.upState;
        } else {
            for (FilterItem item : items) {
                item.selected = item == clicked;
            }
        }
        bindItems();
        if (listener != null) {
            listener.onFilterItemClick(position, clicked.upState);
        }
    }

    private void bindItems() {
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            TextView view = (TextView) getChildAt(i);
            view.setText(item.selected ? item.text + (item.upState ? " ↑" : " ↓") : item.text);
            view.setSelected(item.selected);
        }
    }

    public static class FilterItem {
        public String text;
        /** Ascending. */
        public boolean upState;
        public boolean selected;
    }

    public interface OnFilterItemClickListener {
        void onFilterItemClick(int position, boolean upState);
    }
}
