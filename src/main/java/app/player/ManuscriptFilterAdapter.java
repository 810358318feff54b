/*
 * Adapter for a horizontal row of filter chips whose labels come from an array of string resource
 * ids, one chip per entry. Each chip is an inflated TextView. When the base checkable adapter
 * reports a check change, the row is repainted through onBindItem, which sets its left padding,
 * label and checked or unchecked colors. The selection state itself lives in the base class, and
 * the popup reads it through the checked positions.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.upper.widget.CheckableAdapter;

public class ManuscriptFilterAdapter extends CheckableAdapter {
    private Context context;
    /**
     * String resource ids, not literal text: the array length sets the item count, and each value
     * is passed to setText as a resource id.
     */
    private int[] itemValues;

    public ManuscriptFilterAdapter(Context context, int[] itemValues) {
        this.context = context;
        this.itemValues = itemValues;
        // Set in the constructor so that the single-selection mode is in force before any row is
        // bound.
        setCheckMode(CheckMode.SINGLE_AT_LEAST_ONE);
    }

    @Override
    protected void onItemCheckChanged(RecyclerView.ViewHolder holder, int position, boolean isChecked) {
        // The base class delivers check changes here; routing them into onBindItem means one
        // method draws both the first bind and later toggles.
        onBindItem((FilterViewHolder) holder, position, isChecked);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.bili_app_list_item_upper_manuscript_filter,
                viewGroup, false);
        return new FilterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemValues.length;
    }

    protected void onBindItem(FilterViewHolder holder, int position, boolean isChecked) {
        // The first chip gets its own left padding dimension, so the row starts with a different
        // inset than the gaps between later chips. Both branches keep the existing top, right and
        // bottom padding, and every bind sets the padding again because holders are recycled.
        if (position == 0) {
            holder.itemView.setPadding((int) context.getResources().getDimension(R.dimen.upper_archive_filter_first_item_padding_left),
                    holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        } else {
            holder.itemView.setPadding((int) context.getResources().getDimension(R.dimen.upper_archive_filter_item_padding_left),
                    holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        }
        holder.titleView.setText(itemValues[position]);
        // Checked chips use the pink text and the checked background, and the others use the gray
        // text and the unchecked background. Both branches set both properties, so a recycled view
        // never keeps the previous state.
        if (isChecked) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.upper_data_pink));
            holder.titleView.setBackground(ContextCompat.getDrawable(context, R.drawable.upper_shape_manuscript_filter_item_checked));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.upper_txt_tag_gray));
            holder.titleView.setBackground(ContextCompat.getDrawable(context, R.drawable.upper_shape_manuscript_filter_item_uncheck));
        }
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.upper_manuscript_filter_item_tv);
        }
    }
}
