/*
 * Lists offline video pages, episodes and drama videos in a RecyclerView ordered by createTime,
 * with an edit mode for selecting several items. The adapter keeps a private copy of the list.
 * addItem inserts at the index found by findInsertPosition, or not at all when that scan meets an
 * item that isSameItem matches. Each row shows the title, danmaku count with size, and watch
 * progress, and its detail button opens a video or season page chosen by payload class. Selection
 * is a key-to-item map, reported to the callback as a count and an all-selected flag.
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
import com.bilibili.lib.router.Router;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.season.Episode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.router.RouterHelper;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageHolder> {

    /**
     * Private copy of the caller's list. getItems returns this same list to package code.
     */
    private List<OfflineItem> items = new ArrayList<>();
    private boolean editMode;
    private Map<String, OfflineItem> selected;

    private OfflineListener.OfflineAdapterListener callback;

    public PageListAdapter(List<OfflineItem> items, @NonNull OfflineListener.OfflineAdapterListener callback) {
        // A null argument leaves the list empty.
        if (items != null) {
            this.items.addAll(items);
        }
        this.callback = callback;
        selected = new ArrayMap<>(this.items.size());
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OfflineItem item = (OfflineItem) buttonView.getTag();
            if (isChecked)
                selected.put(getKey(item), item);
            else
                selected.remove(getKey(item));
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        }
    };

    private View.OnClickListener clickListener = view -> {
        // Detail views carry the item as their tag and row views carry the holder, so the id check
        // decides which cast applies.
        if (view.getId() == AppId.detail) {
            OfflineItem item = (OfflineItem) view.getTag();
            // Routing is chosen by payload class, so a payload of any other class opens nothing.
            // The Page route narrows item.id to int.
            if (item.payload instanceof Page) {
                Router.getGlobal().withContext(view.getContext())
                        .withExtra("avid", (int) item.id)
                        .withExtra("cid", ((Page) item.payload).cid)
                        .withExtra("jumpFrom", String.valueOf(105)).open("bilibili://video/:avid/");
            } else if (item.payload instanceof Episode) {
                Episode episode = (Episode) item.payload;
                RouterHelper.openSeason(view.getContext(), String.valueOf(item.id), String.valueOf(episode.episodeId), 13,
                        "main.my-cache.0.0");
            } else if (item.payload instanceof DramaVideo) {
                DramaVideo video = (DramaVideo) item.payload;
                Router.getGlobal().withContext(view.getContext())
                        .withExtra("avid", video.avid)
                        .withExtra("jumpFrom", String.valueOf(105)).open("bilibili://video/:avid/");
            }
        } else {
            PageHolder holder = (PageHolder) view.getTag();
            if (editMode) {
                holder.checkBox.toggle();
            } else {
                callback.onItemOpen(view.getContext(), holder.data);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Outside edit mode a long press selects the pressed item, then asks the host for edit
            // mode. In edit mode the press is not consumed.
            if (!editMode) {
                PageHolder holder = (PageHolder) v.getTag();
                selected.put(getKey(holder.data), holder.data);
                callback.onEditRequested();
                return true;
            }
            return false;
        }
    };

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PageHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        OfflineItem item = items.get(position);
        holder.data = item;
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(item);
            // Detach first, so restoring the checked state of a recycled row does not change
            // selected or call the callback.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selected.containsKey(getKey(item)));
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
        }
        ImageLoader.getInstance().loadImage(item.cover, holder.coverView);
        holder.titleView.setText(OfflineUtils.getItemTitle(item));
        // Fills the offline_danmaku_size string with the danmaku count and the short-formatted
        // total size.
        holder.danmakuSizeView.setText(holder.itemView.getResources().getString(StringRes2.offline_danmaku_size, String.valueOf(item.danmakuCount), ByteSizeFormatter.formatSizeShort(item.totalSize)));
        // Branch order matters. -1 shows nothing, 0 shows a highlighted none text, a value equal
        // to duration shows the finished text, and anything else shows the computed progress. An
        // item with duration 0 and watchedTime 0 therefore takes the none branch.
        if (item.watchedTime == -1) {
            holder.watchProgressView.setText("");
        } else if (item.watchedTime == 0) {
            holder.watchProgressView.setText(OfflineUtils.highlight(holder.itemView.getContext(), holder.itemView.getContext().getString(StringRes2.offline_watch_none)));
        } else if (item.watchedTime == item.duration) {
            holder.watchProgressView.setText(StringRes2.offline_watch_over);
        } else {
            holder.watchProgressView.setText(OfflineUtils.getWatchProgressText(holder.itemView.getContext(), item));
        }
        holder.detailView.setTag(item);
        holder.detailView.setOnClickListener(clickListener);
        // The detail button is hidden in edit mode, so taps on the row only select.
        holder.detailView.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String getKey(OfflineItem item) {
        return OfflineUtils.getCacheKey(item);
    }

    /**
     * Entering edit mode reports the current selection to the callback. Leaving it empties the
     * selection. Every row then rebinds.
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

    public Collection<OfflineItem> getSelectedItems() {
        return selected.values();
    }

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
     * Removes the items equal to the selected values and leaves the selection map as it is. With
     * notify false the caller must refresh the list itself.
     */
    public void deleteSelected(boolean notify) {
        items.removeAll(selected.values());
        if (notify)
            notifyDataSetChanged();
        callback.onCountChanged(items.size());
    }

    private int getSelectedCount() {
        return selected.size();
    }

    private boolean isAllSelected() {
        return selected.size() == items.size();
    }

    public void addItem(OfflineItem item) {
        // A result of -1 means nothing is inserted and nothing is announced.
        int index = findInsertPosition(item);
        if (index != -1) {
            items.add(index, item);
            notifyItemInserted(index);
        }
    }

    // -1 when the item is already in the list
    private int findInsertPosition(OfflineItem item) {
        // Scans in order and returns the first index whose createTime is at least the new one, so
        // equal times go before existing entries. For example, with times 10, 20 and 30, a new 20
        // gives 1, a new 40 gives 3, and an empty list gives 0. A match by isSameItem met before
        // that index returns -1; entries after the insertion point are not compared.
        int index, size = items.size();
        for (index = 0; index < size; ++index) {
            OfflineItem raw = items.get(index);
            if (isSameItem(item, raw)) return -1;
            if (raw.createTime >= item.createTime) return index;
        }
        return index;
    }

    private boolean isSameItem(OfflineItem item, OfflineItem raw) {
        // Two items match only when both payloads are the same class and share the id: avid for
        // DramaVideo, cid for Page, episodeId for Episode. Payloads of different classes never
        // match.
        if ((item.payload instanceof DramaVideo) && (raw.payload instanceof DramaVideo)
                && ((DramaVideo) item.payload).avid == ((DramaVideo) raw.payload).avid) {
            return true;
        } else if ((item.payload instanceof Page) && (raw.payload instanceof Page)
                && ((Page) item.payload).cid == ((Page) raw.payload).cid) {
            return true;
        }
        return (item.payload instanceof Episode) && (raw.payload instanceof Episode)
                && ((Episode) item.payload).episodeId == ((Episode) raw.payload).episodeId;
    }

    /**
     * Clears only the items; the selection map is not touched.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    List<OfflineItem> getItems() {
        return items;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView coverView;
        TextView titleView;
        TextView danmakuSizeView;
        TextView watchProgressView;
        TextView detailView;

        OfflineItem data;

        PageHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(AppId.checkbox);
            coverView = itemView.findViewById(AppId.cover);
            titleView = itemView.findViewById(AppId.title);
            danmakuSizeView = itemView.findViewById(AppId.danmaku_size);
            watchProgressView = itemView.findViewById(AppId.watch_progress);
            detailView = itemView.findViewById(AppId.detail);
        }

        @NonNull
        public static PageHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.bili_app_list_item_offline_page, parent, false);
            return new PageHolder(itemView);
        }
    }
}
