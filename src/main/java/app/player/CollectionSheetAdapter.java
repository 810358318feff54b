package app.player;

import android.content.Context;

import java.util.List;

/**
 * The rows of a card's action sheet: each an (icon drawable resource, title) pair, as the item
 * picker shows them; a tap hands the row's view, position and pair to the click listener.
 */
public class CollectionSheetAdapter extends ItemPickerAdapter {

    private final List<Pair2<Integer, String>> items;
    private ItemClickListener<Pair2<Integer, String>> clickListener;

    public CollectionSheetAdapter(Context context, List<Pair2<Integer, String>> items) {
        super(context, items);
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener<Pair2<Integer, String>> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindHolder(final ItemPickerViewHolder holder, int position) {
        super.bindHolder(holder, position);
        holder.itemView.setOnClickListener(view -> {
            int index = holder.getAdapterPosition();
            if (clickListener != null && index >= 0) {
                clickListener.onItemClick(view, index, items.get(index));
            }
        });
    }
}
