package com.bilibili.music.app.base.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;

/**
 * The bottom bar of a list in edit mode: a select-all box and the batch actions (favourite,
 * delete, ...) that a Builder names. Each tap goes to the OnTabClickListener with the tapped view.
 */
public class FooterBatchEditView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(@NonNull View view);
    }

    private final CheckBox selectAll;
    private final List<View> tabs = new ArrayList<>();
    private OnTabClickListener listener;

    public FooterBatchEditView(Context context) {
        this(context, null);
    }

    public FooterBatchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        selectAll = new CheckBox(context);
        selectAll.setId(R.id.music_select_all_checkbox);
        selectAll.setText(R.string.music_select_all);
        selectAll.setOnClickListener(this::dispatchClick);
        addView(selectAll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBuilder(Builder builder) {
        for (View tab : tabs) {
            removeView(tab);
        }
        tabs.clear();
        for (TabItem item : builder.items) {
            TextView tab = new TextView(getContext());
            tab.setId(item.id);
            tab.setText(item.title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(ContextCompat.getColorStateList(getContext(), item.textColor));
            tab.setOnClickListener(this::dispatchClick);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Enables or disables the tab of the given id (no tab of that id: nothing changes). */
    public void setViewEnabled(@IdRes int id, boolean enabled) {
        View tab = findViewById(id);
        if (tab != null) {
            tab.setEnabled(enabled);
        }
    }

    public void setSelectAll(boolean selected) {
        selectAll.setChecked(selected);
    }

    private void dispatchClick(View view) {
        if (listener != null) {
            listener.onTabClick(view);
        }
    }

    public static class TabItem {
        final int id;
        final int title;
        final int textColor;

        public TabItem(@IdRes int id, @StringRes int title, @ColorRes int textColor) {
            this.id = id;
            this.title = title;
            this.textColor = textColor;
        }
    }

    /** The batch actions of the bar, in the order added. */
    public static class Builder {
        final List<TabItem> items = new ArrayList<>();

        public Builder addItem(TabItem item) {
            items.add(item);
            return this;
        }

        public Builder addFavoriteAction() {
            return addItem(new TabItem(R.id.music_batch_favo, R.string.music_play_list_favorite, R.color.music_selector_batch_favo_text));
        }

        public Builder addDeleteAction() {
            return addItem(new TabItem(R.id.music_batch_delete, R.string.music_delete, R.color.music_selector_batch_delete_text));
        }
    }
}
