/*
 * Shows offline audio items in a RecyclerView, with an edit mode in which rows show checkboxes and
 * a key-to-item map records what is selected. Rows are bound from a private copy of the list. Each
 * row view carries its holder as its tag and each checkbox carries its item, so the shared click,
 * long-click and checked listeners can find what was touched. Selection changes go to the callback
 * as a selected count and an all-selected flag. The host switches edit mode, select-all and
 * deletion through the public methods.
 */
package tv.danmaku.bili.ui.offline;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ByteSizeFormatter;
import android.support.v4.util.ArrayMap;
import app.player.OfflineItem;

import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioHolder> {

    /**
     * Private copy of the caller's list, so the adapter's changes never touch the list passed in.
     */
    private List<OfflineItem> items = new ArrayList<>();
    private boolean editMode;
    /**
     * Selected items are keyed by OfflineUtils.getCacheKey, so an item with the same key replaces
     * the earlier entry instead of being counted twice.
     */
    private Map<String, OfflineItem> selected;

    private OfflineListener.OfflineAdapterListener callback;

    public AudioListAdapter(List<OfflineItem> items, @NonNull OfflineListener.OfflineAdapterListener callback) {
        // A null or empty argument leaves the adapter with an empty list. The selection map is
        // then sized from the copy.
        if (items != null && !items.isEmpty())
            this.items.addAll(items);
        this.callback = callback;
        selected = new ArrayMap<>(this.items.size());
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox tag is set to the row's item on every bind, so this reads the item now
            // shown, even in a recycled row.
            OfflineItem item = (OfflineItem) buttonView.getTag();
            String key = getKey(item);
            if (isChecked)
                selected.put(key, item);
            else
                selected.remove(key);
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        }
    };

    private View.OnClickListener clickListener = v -> {
        AudioHolder holder = (AudioHolder) v.getTag();
        if (editMode) {
            // In edit mode a row tap only toggles the checkbox, which runs checkedListener and so
            // updates the selection and the callback.
            holder.checkBox.toggle();
        } else {
            callback.onItemOpen(v.getContext(), holder.data);
            OfflineTracker.reportAudioClick();
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Outside edit mode a long press selects the pressed item before asking the host for
            // edit mode, so the row binds as checked once edit mode is on. Inside edit mode it
            // returns false and the press is not consumed.
            if (!editMode) {
                AudioHolder holder = (AudioHolder) v.getTag();
                selected.put(getKey(holder.data), holder.data);
                callback.onEditRequested();
                return true;
            }
            return false;
        }
    };

    @NonNull
    @Override
    public AudioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return AudioHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioHolder holder, int position) {
        OfflineItem item = items.get(position);
        holder.data = item;
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        holder.checkBox.setTag(item);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that restoring a recycled checkbox
            // does not change selected or call the callback. It is reattached afterwards for user
            // taps.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selected.containsKey(getKey(item)));
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
        }
        ImageLoader.getInstance().loadImage(item.cover, holder.coverView);
        holder.titleView.setText(item.title);
        holder.authorView.setText(item.payload.toString());
        holder.sizeView.setText(ByteSizeFormatter.formatSizeShort(item.totalSize));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getKey(OfflineItem item) {
        return OfflineUtils.getCacheKey(item);
    }

    /**
     * Entering edit mode reports the current selection, for example count 1 after a long press.
     * Leaving edit mode discards the selection. Either way every row is rebound to show or hide
     * its checkbox.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.editMode) {
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        } else {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the map's values view, not a copy, so a later clear of the selection also empties
     * what the caller holds.
     */
    public Collection<OfflineItem> getSelectedItems() {
        return selected.values();
    }

    /**
     * With true every item is put in, keyed as above. With false the selection ends empty. The
     * callback is told, then all rows rebind.
     */
    public void selectAll(boolean selectAll) {
        selected.clear();
        if (selectAll)
            for (OfflineItem item : items) {
                selected.put(getKey(item), item);
            }
        callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        notifyDataSetChanged();
    }

    /**
     * Removes the items equal to the selected values, then empties the selection. With notify
     * false the caller must refresh the list itself. The callback always gets the remaining count.
     */
    public void deleteSelected(boolean notify) {
        items.removeAll(selected.values());
        selected.clear();
        if (notify)
            notifyDataSetChanged();
        callback.onCountChanged(items.size());
    }

    private int getSelectedCount() {
        return selected.size();
    }

    private boolean isAllSelected() {
        // With an empty list and nothing selected this returns true.
        return selected.size() == items.size();
    }

    /**
     * New items go at the top and only that one insertion is announced. The selection is left as
     * it is.
     */
    public void addItem(OfflineItem item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    static class AudioHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView coverView;
        public TextView authorView;
        public CheckBox checkBox;
        public TextView sizeView;

        public OfflineItem data;

        public AudioHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(AppId.checkbox);
            coverView = itemView.findViewById(AppId.cover);
            titleView = itemView.findViewById(AppId.title);
            authorView = itemView.findViewById(AppId.author);
            sizeView = itemView.findViewById(AppId.size);
        }

        @NonNull
        public static AudioHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.bili_app_list_item_offline_audio, parent, false);
            return new AudioHolder(itemView);
        }
    }
}
