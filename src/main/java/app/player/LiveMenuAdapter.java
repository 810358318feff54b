/*
 * Shows a list of LiveMenuItem rows in a RecyclerView, each row an icon and a label inflated from
 * one layout, and tapping a row runs that item's action. The adapter keeps the list it is given by
 * reference, so what setItems passes decides both the rows shown and the count that getItemCount
 * reports.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LiveMenuAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    List<LiveMenuItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns whatever createHolder builds, which is
        // a MenuViewHolder for every view type.
        bindItem((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MenuViewHolder(inflater.inflate(R.layout.bili_live_simple_menu_item, parent, false));
    }

    public void bindItem(MenuViewHolder holder, int position) {
        // The listener is set again on every bind, so a recycled row runs the action of the item
        // it now shows.
        holder.itemView.setOnClickListener((view) -> items.get(position).action.execute());
        holder.iconView.setImageResource(items.get(position).iconRes);
        holder.textView.setText(items.get(position).text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The given list is kept by reference, not copied, and a different previously given list is emptied.
     * All rows are then rebound.
     */
    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;
        /**
         * The icon and text views are looked up once here, so binding does not search the view
         * tree each time.
         */
        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
