/*
 * RecyclerView adapter for a list of icon-and-title rows, each given as a pair of a drawable
 * resource id and a text. The raw adapter callbacks cast to, and delegate to, the typed
 * createHolder and bindHolder. A click on a row reports its current adapter position to the
 * registered pick listener.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemPickerAdapter extends RecyclerView.Adapter {

	private List<Pair2<Integer, String>> items;
	private Context context;
	private OnItemPickListener itemListener;

	// Raw adapter: forward to the typed holder methods.
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever returns holders from createHolder.
		bindHolder((ItemPickerViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ItemPickerAdapter(Context context, List<Pair2<Integer, String>> items) {
		this.context = context;
		this.items = items;
	}

	public ItemPickerViewHolder createHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent. viewType is ignored because all rows share one
		// layout.
		View layout = View.inflate(context, AppRes.LayoutIds.item_dialog_bottomsheet, null);
		return new ItemPickerViewHolder(layout);
	}

	public void bindHolder(final ItemPickerViewHolder holder, int position) {
		final Pair2<Integer, String> item = items.get(position);
		holder.icon.setImageResource(item.first);
		holder.title.setText(item.second);
		holder.itemView.setOnClickListener(source -> {
			if (itemListener != null) {
				// The position is read at click time rather than captured at bind time, so it
				// tracks rows that moved after binding.
				itemListener.onItemPick(holder.getAdapterPosition());
			}
		});
	}

	public void setOnItemPickListener(OnItemPickListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	public static class ItemPickerViewHolder extends RecyclerView.ViewHolder {

		ImageView icon;
		TextView title;

		public ItemPickerViewHolder(View layout) {
			super(layout);

			icon = (ImageView) layout.findViewById(AppRes.ViewIds.icon);
			title = (TextView) layout.findViewById(AppRes.ViewIds.text);
		}

	}

	public interface OnItemPickListener {
		void onItemPick(int position);
	}

}
