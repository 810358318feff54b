/*
 * A RecyclerView that works as a vertical picker wheel. A snap helper settles a row on the centre
 * line, and the row crossing the view's vertical middle is highlighted. That row is reported to
 * the listener when scrolling stops or a drag starts, and it is dimmed again on every scroll step.
 * Rows come either from a ForbidParam list via setItems or from a bare count via setMaxNum, and
 * each call builds a new adapter. Highlighting is posted so it runs after the next layout pass has
 * placed the rows.
 */
package com.bilibili.bplus.im.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.player.ThemeUtils;

import com.bilibili.bplus.im.entity.ForbidParam;

import java.util.List;

public class ScrollSelectView extends RecyclerView {

    public interface ItemSelectedListener {
        void onItemSelected(ForbidParam selectedItem);
    }

    /**
     * Replaced on every setItems or setMaxNum call, so earlier adapters and their data are
     * dropped.
     */
    private ItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Position to scroll to; setMaxNum reuses whatever value was last set.
     */
    private int selectedNum;
    private ItemSelectedListener itemListener;

    public ScrollSelectView(Context context) {
        this(context, null);
    }

    public ScrollSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reverse layout places position 0 at the bottom, with later positions stacked above it.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);

        addOnScrollListener(scrollListener);
    }

    public void setItems(List<ForbidParam> items) {
        adapter = new ItemAdapter(items);
        setAdapter(adapter);
        // Posting defers the highlight until after layout, when visible positions and row bounds
        // are known.
        post(new Runnable() {
            @Override
            public void run() {
                highlightSelectedItem();
            }
        });
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        this.itemListener = listener;
    }

    public void setMaxNum(final int maxNum) {
        // Count-only adapter: there is no list, so getItem returns a new empty ForbidParam for
        // every row.
        adapter = new ItemAdapter(maxNum);
        setAdapter(adapter);

        scrollToPosition(selectedNum);
        post(new Runnable() {
            @Override
            public void run() {
                highlightSelectedItem();
            }
        });
    }

    public void setSelectedNum(int num) {
        this.selectedNum = num;
        scrollToPosition(selectedNum);
        post(new Runnable() {
            @Override
            public void run() {
                highlightSelectedItem();
            }
        });
    }

    private ItemViewHolder getSelectedHolder() {
        // Picks the visible row that straddles the midpoint strictly; for a height of 400 the
        // midpoint is 200, so a row spanning 180 to 240 matches, while a row ending exactly at 200
        // does not.
        int verticalMiddle = getHeight() / 2;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; ++i) {
            ItemViewHolder holder = (ItemViewHolder) findViewHolderForAdapterPosition(i);
            // A visible position without a holder ends the search with null instead of skipping to
            // the next row.
            if (holder == null) {
                return null;
            }
            View view = holder.itemView;
            int top = view.getTop();
            int bottom = view.getBottom();
            if (top < verticalMiddle && bottom > verticalMiddle) {
                return holder;
            }
        }
        return null;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Highlights on idle and at the start of a drag, but not while settling; the snap's
            // final stop arrives as idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                highlightSelectedItem();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Every scroll step resets the centre row's colour, so only a stopped or just-grabbed
            // row stays highlighted.
            dimSelectedItem();
        }
    };

    private void highlightSelectedItem() {
        ItemViewHolder holder = getSelectedHolder();
        if (holder != null) {
            holder.textView.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));

            // itemListener must be set before the first highlight runs, since it is called here
            // without a null check.
            itemListener.onItemSelected(adapter.getItem(holder.getAdapterPosition()));
        }
    }

    private void dimSelectedItem() {
        ItemViewHolder holder = getSelectedHolder();
        if (holder != null) {
            holder.textView.setTextColor(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_text_tertiary));
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<ForbidParam> items;
        /**
         * Used only when there is no list; it stays -1 for list-backed adapters.
         */
        private int maxNum = -1;

        public ItemAdapter(int maxNum) {
            this.maxNum = maxNum;
        }


        public ItemAdapter(List<ForbidParam> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_im_scrollview_select_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.textView.setText(getItem(position).content);
        }

        @Override
        public int getItemCount() {
            return items == null ? maxNum : items.size();
        }

        public ForbidParam getItem(int position) {
            // Positions wrap with modulo, so with 3 items position 4 maps to items[1]; a null or
            // empty list yields a fresh empty ForbidParam.
            return items == null || items.isEmpty() ?
                    new ForbidParam() :
                    items.get(position % items.size());
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

}
