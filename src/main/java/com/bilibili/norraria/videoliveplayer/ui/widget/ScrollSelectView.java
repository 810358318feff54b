package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.player.ThemeUtils;

/**
 * Vertical count picker (ScoreSelectorPopup): rows 0 to maxNum - 1; the row that spans the view's
 * vertical middle counts as selected and is reported to the listener.
 */
public class ScrollSelectView extends RecyclerView {

    public interface ItemSelectedListener {
        void onItemSelected(int selected);
    }

    private final LinearLayoutManager layoutManager;
    private int selectedNum;
    private int maxNum;
    private ItemSelectedListener itemListener;

    public ScrollSelectView(Context context) {
        this(context, null);
    }

    public ScrollSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    highlightSelectedItem();
                }
            }
        });
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        this.itemListener = listener;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        setAdapter(new ItemAdapter());
        setSelectedNum(selectedNum);
    }

    public void setSelectedNum(int num) {
        this.selectedNum = num;
        scrollToPosition(num);
        post(this::highlightSelectedItem);
    }

    private void highlightSelectedItem() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TextView text = child.findViewById(R.id.text_view);
            boolean selected = child.getTop() <= middle && child.getBottom() > middle;
            text.setTextColor(ThemeUtils.getThemeColor(getContext(),
                    selected ? R.color.theme_color_secondary : R.color.theme_color_text_tertiary));
            if (selected && itemListener != null) {
                itemListener.onItemSelected(getChildAdapterPosition(child));
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_im_scrollview_select_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.text_view)).setText(String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return maxNum;
        }
    }
}
