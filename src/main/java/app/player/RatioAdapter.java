/*
 * Offers the fixed set of crop aspect ratios as a selectable list. The constructor builds six
 * RatioItem entries once from resources, in the order free, 1:1, 4:3, 3:4, 16:9, 9:16, and each
 * entry's index is the position passed to listeners. selectedPosition marks one entry, which is
 * drawn with its selected drawable and color. A tap on another row moves the selection, rebinds
 * the old and new rows, and then tells the OnRatioSelectedListener. setSelectedPosition can also
 * be called from outside; it updates the rows but does not notify the listener.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.imageeditor.R;

/**
 * 图片编辑页面 ratio适配器
 */
public class RatioAdapter extends RecyclerView.Adapter {

    /**
     * Assigned only in initRatioItems, which runs once in the constructor, so getItemCount always
     * returns six.
     */
    private RatioItem[] items;

    /**
     * Optional. When it is null, taps still change the selection.
     */
    private OnRatioSelectedListener listener;

    public interface OnRatioSelectedListener {
        void onRatioSelected(int position);
    }

    /**
     * Starts at 0, the free ratio, until a tap or a setSelectedPosition call changes it.
     */
    private int selectedPosition = 0;

    /**
     * Resources are read once here, and the items are never reloaded afterwards.
     */
    public RatioAdapter(Context context) {
        initRatioItems(context.getResources());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRatioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds holders through
        // createRatioViewHolder.
        RatioViewHolder ratioHolder = (RatioViewHolder) holder;
        bindRatioItem(ratioHolder, position);
    }

    @NonNull
    public RatioViewHolder createRatioViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context because the adapter keeps no context of its own.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.image_edit_item_ratio_select, parent, false);
        return new RatioViewHolder(rootView);
    }

    public void bindRatioItem(@NonNull RatioViewHolder holder, int position) {
        // Both branches set the color and the drawable because a recycled holder may last have
        // shown the other state.
        if (selectedPosition == position) {
            holder.text.setTextColor(items[position].selectedColor);
            holder.image.setImageDrawable(items[position].selectedDrawable);
        } else {
            holder.text.setTextColor(items[position].normalColor);
            holder.image.setImageDrawable(items[position].normalDrawable);
        }
        holder.text.setText(items[position].label);
        holder.itemView.setOnClickListener(v -> {
            // Uses getAdapterPosition at tap time, not the position bound here, so a row that
            // moved after binding still selects its current position. Tapping the selected row
            // does nothing.
            if (holder.getAdapterPosition() != selectedPosition) {
                setSelectedPosition(holder.getAdapterPosition());
                if (listener != null) {
                    // The listener is called after both rows have been told to redraw, and
                    // receives the new position.
                    listener.onRatioSelected(selectedPosition);
                }
            }
        });
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Setting the current position again does nothing. Otherwise both the old and the new row are
     * rebound, so only one row shows the selected style; moving from 0 to 3 rebinds rows 0 and 3.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            int oldPos = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPosition);
        }
    }

    private void initRatioItems(Resources resources) {
        // Every entry pairs a normal and a selected drawable with a label and the same two text
        // colors. The order of this array fixes the positions reported to the listener.
        items = new RatioItem[]{new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_free),
                resources.getDrawable(R.drawable.image_edit_item_ratio_free_selected),
                resources.getString(R.string.item_edit_editor_ratio_free),
                resources.getColor(R.color.image_edit_editor_ratio_text),
                resources.getColor(R.color.image_edit_editor_ratio_text_selected)),
                new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_1_1),
                        resources.getDrawable(R.drawable.image_edit_item_ratio_1_1_selected),
                        resources.getString(R.string.item_edit_editor_ratio_1_1),
                        resources.getColor(R.color.image_edit_editor_ratio_text),
                        resources.getColor(R.color.image_edit_editor_ratio_text_selected)),
                new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_4_3),
                        resources.getDrawable(R.drawable.image_edit_item_ratio_4_3_selected),
                        resources.getString(R.string.item_edit_editor_ratio_4_3),
                        resources.getColor(R.color.image_edit_editor_ratio_text),
                        resources.getColor(R.color.image_edit_editor_ratio_text_selected)),
                new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_3_4),
                        resources.getDrawable(R.drawable.image_edit_item_ratio_3_4_selected),
                        resources.getString(R.string.item_edit_editor_ratio_3_4),
                        resources.getColor(R.color.image_edit_editor_ratio_text),
                        resources.getColor(R.color.image_edit_editor_ratio_text_selected)),
                new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_16_9),
                        resources.getDrawable(R.drawable.image_edit_item_ratio_16_9_selected),
                        resources.getString(R.string.item_edit_editor_ratio_16_9),
                        resources.getColor(R.color.image_edit_editor_ratio_text),
                        resources.getColor(R.color.image_edit_editor_ratio_text_selected)),
                new RatioItem(resources.getDrawable(R.drawable.image_edit_item_ratio_9_16),
                        resources.getDrawable(R.drawable.image_edit_item_ratio_9_16_selected),
                        resources.getString(R.string.item_edit_editor_ratio_9_16),
                        resources.getColor(R.color.image_edit_editor_ratio_text),
                        resources.getColor(R.color.image_edit_editor_ratio_text_selected))
        };
    }
}
