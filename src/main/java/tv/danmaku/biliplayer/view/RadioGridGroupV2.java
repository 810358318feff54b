/*
 * A RecyclerView that shows a string array as a grid of radio buttons, three columns by default,
 * with single selection. The selection is held as a position in the adapter rather than in the
 * buttons, and each bind sets a button's checked state from that position. A click finds the
 * item's position from the name stored in the button's tag, rebinds the old and new positions, and
 * reports both to OnItemCheckedListener. setData supplies the items; reset clears the selection
 * and the recycled views.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.player.AppResources14;

import com.bilibili.commons.ArrayUtils;

import tv.danmaku.bili.widget.RecyclerView;

public class RadioGridGroupV2 extends RecyclerView {


    private GridLayoutManager layoutManager;
    private RadioAdapter adapter;

    public RadioGridGroupV2(Context context) {
        super(context);
        initViews();
    }

    public RadioGridGroupV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RadioGridGroupV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Stops any scroll in progress before the array is swapped and every item rebound. The
     * selected position is not cleared here, so it carries over as an index into the new array.
     */
    public void setData(String[] names) {
        this.stopScroll();
        adapter.setItems(names);
        adapter.notifyDataSetChanged();
    }

    public void reset() {
        if (adapter != null) {
            adapter.clearChecked();
            adapter.notifyDataSetChanged();
        }
        // Clears the holders cached in the pool, so later layouts create fresh ones instead of
        // reusing them.
        getRecycledViewPool().clear();
    }

    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
    }

    public void setItemCheckedChangeListener(OnItemCheckedListener listener) {
        adapter.setListener(listener);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int fromPosition, int toPosition);
    }

    private void initViews() {
        if (adapter == null) {
            adapter = new RadioAdapter();
        }
        if (layoutManager == null) {
            // Default of three columns; setSpanCount changes it later.
            layoutManager = new GridLayoutManager(getContext(), 3);
        }
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    private static class RadioAdapter extends android.support.v7.widget.RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener {
        private String[] items;
        /**
         * -1 means no item is selected; only onClick and clearChecked change it.
         */
        private int checkedPosition = -1;
        private OnItemCheckedListener listener;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(parent, this);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(items[position], checkedPosition == position);
        }

        @Override
        public int getItemCount() {
            // Before setData the items array is null, so the grid shows no items.
            return items == null ? 0 : items.length;
        }

        @Override
        public void onClick(View v) {
            // The position comes from the name, not the holder, so duplicate names map to the
            // first match: with items {"a","b","a"}, clicking the third selects position 0. The
            // first selection reports fromPosition -1, and clicking the selected item reports the
            // same position twice.
            final String name = (String) v.getTag();
            final int fromPosition = checkedPosition;
            checkedPosition = ArrayUtils.indexOf(items, name);
            notifyItemChanged(fromPosition);
            notifyItemChanged(checkedPosition);
            if (listener != null) {
                listener.onItemChecked(fromPosition, checkedPosition);
            }
        }

        public void clearChecked() {
            checkedPosition = -1;
        }

        public void setItems(String[] names) {
            this.items = names;
        }

        public void setListener(OnItemCheckedListener listener) {
            this.listener = listener;
        }
    }

    private static class ItemViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private RadioButton button;
        private View.OnClickListener clickListener;

        public ItemViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            // The inflated layout's root must be a RadioButton, since it is cast here.
            button = (RadioButton) itemView;
            this.clickListener = clickListener;
        }

        public void bind(String name, boolean checked) {
            button.setText(name);
            button.setChecked(checked);
            // The tag carries the name that onClick uses to find the position.
            button.setTag(name);
            button.setOnClickListener(clickListener);
        }

        public static ItemViewHolder create(ViewGroup parent, View.OnClickListener listener) {
            Context context = parent.getContext();
            // Inflated with attachToRoot false so the RecyclerView adds the view itself.
            View view = LayoutInflater.from(context).inflate(AppResources14.Layouts.biliplayer_danmaku_report_item, parent, false);
            return new ItemViewHolder(view, listener);
        }
    }
}
