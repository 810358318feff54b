/*
 * Lists strategy tags as selectable labels. A click on an unselected tag selects it, clears every
 * other tag, tells the listener and redraws, so a click always leaves exactly one tag selected.
 * setTags and updateTags copy the given list into the adapter's own list; updateTags also reports
 * a deselection when no tag in the new list is selected. clearSelection clears all flags without
 * telling the listener.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.StrategyTag;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter's own list, replaced as a whole; the StrategyTag objects in it are the caller's
     * own, so selection changes made here are seen through the caller's references.
     */
    private List<StrategyTag> tags = new ArrayList<>();
    private OnTagSelectedListener listener;

    public TagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the tags and redraws; a null list makes addAll throw after the old tags are already
     * cleared.
     */
    public void setTags(List<StrategyTag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    public void updateTags(List<StrategyTag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
        // Stops at the first selected tag; only a list with no selected tag, an empty one
        // included, reaches the listener, which gets null.
        for (StrategyTag tag : this.tags) {
            if (tag.selected) {
                return;
            }
        }
        if (listener != null) {
            listener.onTagDeselected(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(AppResources6.LayoutIds.biligame_strategy_tag_adapter_item, parent, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TagViewHolder) {
            final TagViewHolder holder = (TagViewHolder) viewHolder;
            int position1 = viewHolder.getAdapterPosition();
            holder.label.setText(tags.get(position1).name);
            holder.label.setSelected(tags.get(position1).selected);
            // A new listener is set on each bind; it reads the holder's position at click time, so
            // it follows moved items, and ignores positions outside the list.
            holder.label.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    int pos = holder.getAdapterPosition();
                    if (pos < 0 || pos >= tags.size()) {
                        return;
                    }
                    StrategyTag tag = tags.get(pos);
                    // Clicking the tag already selected does nothing, so a click never deselects.
                    if (tag == null || tag.selected) {
                        return;
                    }
                    tag.selected = true;
                    // Clears every other tag, so one tag stays selected after the click.
                    for (int i = 0; i < tags.size(); i++) {
                        if (i != pos) {
                            tags.get(i).selected = false;
                        }
                    }
                    if (listener != null) {
                        listener.onTagSelected(tags.get(pos));
                    }
                    // Redraws every label, since any of their flags may have changed.
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_tag);
        }
    }

    public interface OnTagSelectedListener {
        /**
         * Called with the tag a click has just selected.
         */
        void onTagSelected(StrategyTag data);

        /**
         * Called with null by updateTags when the new list has no selected tag.
         */
        void onTagDeselected(StrategyTag data);
    }

    /**
     * Clears every flag and redraws without calling the listener, unlike updateTags.
     */
    public void clearSelection() {
        for (StrategyTag tag : tags) {
            if (tag.selected) {
                tag.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }
}
