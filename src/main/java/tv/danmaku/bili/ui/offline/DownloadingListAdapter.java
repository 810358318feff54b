/*
 * Lists downloads in progress and shows each item's status text and progress, using an audio or a
 * video row layout chosen from the item's state type. It works on the caller's own items and
 * unfinishedItems lists, not on copies, so removals and status updates made here also change those
 * lists for the caller. Progress updates arrive through refreshItem: it finds the stored item,
 * adjusts unfinishedItems by status code, and redraws only a visible row through
 * DownloadHolder.bindItem. Edit mode keeps a key-to-item selection map, which is reported to the
 * callback as a count and an all-selected flag.
 */
package tv.danmaku.bili.ui.offline;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.DownloadState;
import android.support.v4.util.ArrayMap;
import app.player.OfflineItem;
import app.player.ThemeUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.videodownloader.model.av.Page;
import com.bilibili.videodownloader.model.season.Episode;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.ColorRes2;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.router.RouterHelper;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;

public class DownloadingListAdapter extends RecyclerView.Adapter<DownloadingListAdapter.DownloadHolder> {

    /**
     * The same list object the caller passed in. getItems hands it back unchanged.
     */
    private List<OfflineItem> items;
    /**
     * The caller's list of items counted as unfinished. updateUnfinished adds and drops entries by
     * status code, and isUnfinishedEmpty reads its size.
     */
    private List<OfflineItem> unfinishedItems;

    private boolean editMode;
    private Map<String, OfflineItem> selected;

    private OfflineListener.ItemSelectionListener callback;

    public DownloadingListAdapter(@NonNull List<OfflineItem> items,
                                  @NonNull List<OfflineItem> unfinishedItems,
                                  @NonNull OfflineListener.ItemSelectionListener callback) {
        this.items = items;
        this.unfinishedItems = unfinishedItems;
        this.selected = new ArrayMap<>(this.items.size());
        this.callback = callback;
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OfflineItem item = (OfflineItem) buttonView.getTag();
            String key = getKey(item);
            if (isChecked)
                selected.put(key, item);
            else
                selected.remove(key);
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        }
    };

    private View.OnClickListener clickListener = view -> {
        // The detail view shares this listener and carries the item as its tag, while row views
        // carry their holder, so the view id decides which cast is valid.
        if (view.getId() == AppId.detail) {
            OfflineItem item = (OfflineItem) view.getTag();
            // The payload cast must match state.type: VIDEO expects a Page, DRAMA a DramaVideo and
            // SEASON an Episode. The VIDEO route narrows item.id to int. Any other type opens
            // nothing.
            if (item.state.type == DownloadState.VIDEO) {
                Router.getGlobal().withContext(view.getContext())
                        .withExtra("avid", (int) item.id)
                        .withExtra("cid", ((Page) item.payload).cid)
                        .withExtra("jumpFrom", String.valueOf(105)).open("bilibili://video/:avid/");
            } else if (item.state.type == DownloadState.DRAMA) {
                DramaVideo video = (DramaVideo) item.payload;
                Router.getGlobal().withContext(view.getContext())
                        .withExtra("avid", video.avid)
                        .withExtra("jumpFrom", String.valueOf(105)).open("bilibili://video/:avid/");
            } else if (item.state.type == DownloadState.SEASON) {
                Episode episode = (Episode) item.payload;
                RouterHelper.openSeason(view.getContext(), String.valueOf(item.id), String.valueOf(episode.episodeId),
                        13, "main.my-cache.0.0");
            }
        } else {
            DownloadHolder holder = (DownloadHolder) view.getTag();
            if (editMode) {
                holder.checkBox.toggle();
            } else {
                callback.onItemClick(holder.data);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!editMode) {
                DownloadHolder holder = (DownloadHolder) v.getTag();
                selected.put(getKey(holder.data), holder.data);
                callback.onEditRequested();
                return true;
            }
            return false;
        }
    };

    @NonNull
    @Override
    public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type other than AUDIO gets the video layout. onBindViewHolder relies on this
        // when it casts to DownloadingVideoHolder.
        return viewType != DownloadState.AUDIO ? DownloadingVideoHolder.create(parent) : DownloadingAudioHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadHolder holder, int position) {
        OfflineItem item = items.get(position);
        holder.data = item;
        holder.itemView.setTag(holder); // for onClickListener
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener); // long click enters edit mode
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(item);
            // Detach before restoring the checked state, so binding a recycled row does not alter
            // selected or call the callback.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selected.containsKey(getKey(item)));
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
        }
        ImageLoader.getInstance().loadImage(item.cover, holder.coverView);
        holder.titleView.setText(item.title);
        holder.bindTip(item);
        // This follows the same progress rule as DownloadHolder.bindItem, so keep the two in step.
        // Codes 5, 6 and 7 show an indeterminate bar. Any other code shows the percentage, drawn
        // active only for code 3.
        if (item.status.code == 5 ||
                item.status.code == 6 ||
                item.status.code == 7) {
            holder.progressView.setIndeterminate(true);
        } else {
            holder.progressView.setIndeterminate(false);
            holder.progressView.setActive(item.status.code == 3);
            holder.progressView.setProgress(OfflineUtils.getProgressPercent(item));
        }
        if (getItemViewType(position) != DownloadState.AUDIO) {
            DownloadingVideoHolder holder1 = (DownloadingVideoHolder) holder;
            String subtitle = OfflineUtils.getItemTitle(item);
            // The subtitle is blanked when it equals the title ignoring case, so the same text is
            // not shown twice.
            if (subtitle.equalsIgnoreCase(item.title)) {
                holder1.subtitleView.setText("");
            } else {
                holder1.subtitleView.setText(subtitle);
            }
            if (!TextUtils.isEmpty(item.state.label)) {
                holder1.labelView.setVisibility(View.VISIBLE);
                holder1.labelView.setText(item.state.label);
            } else {
                holder1.labelView.setVisibility(View.GONE);
            }
            holder1.detailView.setTag(item);
            // The detail button is hidden in edit mode, so taps on the row only select.
            holder1.detailView.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder1.detailView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's state type, which picks the holder class in
        // onCreateViewHolder.
        return items.get(position).state.type;
    }

    private String getKey(OfflineItem item) {
        return OfflineUtils.getCacheKey(item);
    }

    /**
     * Entering edit mode reports the current selection to the callback. Leaving it empties the
     * selection. In both cases every row rebinds.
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
     * Returns a values view of the selection map rather than a copy.
     */
    public Collection<OfflineItem> getSelectedItems() {
        return selected.values();
    }

    /**
     * Rebuilds the selection from scratch, with all items for true and none for false, then
     * reports it and rebinds every row.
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
     * Removes the selected items from both the shown list and unfinishedItems, which are the
     * caller's lists. The selection map itself is not cleared here. With notify false the caller
     * must refresh the list itself.
     */
    public void deleteSelected(boolean notify) {
        items.removeAll(selected.values());
        unfinishedItems.removeAll(selected.values());
        if (notify)
            notifyDataSetChanged();
        callback.onCountChanged(items.size());
    }

    public boolean isUnfinishedEmpty() {
        // Reflects only what updateUnfinished, removeItem and deleteSelected have kept in the
        // caller's list.
        return unfinishedItems.size() == 0;
    }

    private int getSelectedCount() {
        return selected.size();
    }

    private boolean isAllSelected() {
        return selected.size() == items.size();
    }

    public List<OfflineItem> getItems() {
        return items;
    }

    public void refreshItem(RecyclerView recyclerView, OfflineItem item) {
        // Stops at the first stored item that OfflineUtils.isSameItem matches. If none matches,
        // nothing changes, including unfinishedItems.
        for (int i = 0, size = items.size(); i < size; ++i) {
            OfflineItem raw = items.get(i);
            if (OfflineUtils.isSameItem(item, raw)) {
                OfflineUtils.copyProgress(item, raw);
                // From here on the stored instance raw, not the passed item, is what the
                // unfinished list tracks and the row redraws.
                updateUnfinished(raw);
                rebindAt(recyclerView, raw, i);
                break;
            }
        }
    }

    private void rebindAt(RecyclerView recyclerView, OfflineItem item, int pos) {
        // Updates only a row that is laid out now, calling bindItem for tip and progress instead
        // of a full rebind. When the position is off screen nothing is drawn, and the next
        // onBindViewHolder reads the updated stored item.
        RecyclerView.ViewHolder viewHolder = null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View view = layoutManager.findViewByPosition(pos);
        if (view != null) {
            viewHolder = recyclerView.findContainingViewHolder(view);
        }
        if (viewHolder != null && (viewHolder instanceof DownloadHolder)) {
            ((DownloadHolder) viewHolder).bindItem(item);
        }
    }

    public void removeItem(OfflineItem item) {
        int pos = 0;
        // pos is incremented in the loop update, so at a match it equals the index of the removed
        // item. For example, a match on the third item removes and announces position 2.
        for (Iterator<OfflineItem> itr = items.iterator(); itr.hasNext(); ++pos) {
            OfflineItem raw = itr.next();
            if (OfflineUtils.isSameItem(item, raw)) {
                itr.remove();
                notifyItemRemoved(pos);
                break;
            }
        }
        // Runs whether or not the shown list had a match, using the passed item's status. The item
        // leaves unfinishedItems only if its code is outside 1, 5 and 3.
        updateUnfinished(item);
    }

    // statuses 1, 5 and 3 keep an item in the unfinished list
    private void updateUnfinished(OfflineItem item) {
        // Only the first matching entry is examined: it is dropped once its code is outside the
        // set, and the method returns. If no entry matches and the code is in the set, the item is
        // appended. For example, an item first seen with code 3 is added, and a later call for the
        // same item with code 4 removes it.
        for (Iterator<OfflineItem> itr = unfinishedItems.iterator(); itr.hasNext(); ) {
            if (OfflineUtils.isSameItem(itr.next(), item)) {
                if (item.status.code != 1 && item.status.code != 5 && item.status.code != 3) {
                    itr.remove();
                }
                return;
            }
        }
        if ((item.status.code == 1
                || item.status.code == 5
                || item.status.code == 3)) {
            unfinishedItems.add(item);
        }
    }

    /**
     * Base holder for both row layouts. bindItem refreshes just the status text and progress,
     * which is what refreshItem needs for a live row.
     */
    static abstract class DownloadHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView coverView;
        public TextView titleView;
        public TextView tipView;
        public OfflineProgress progressView;

        public OfflineItem data;

        public DownloadHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(AppId.checkbox);
            coverView = itemView.findViewById(AppId.cover);
            titleView = itemView.findViewById(AppId.title);
            tipView = itemView.findViewById(AppId.tip);
            progressView = itemView.findViewById(AppId.progress);
        }

        public void bindTip(OfflineItem item) {
            CharSequence tip = item.status.text;
            // Code 2 colors the whole status text with the theme's secondary color. Any other code
            // shows the text unchanged.
            if (item.status.code == 2) {
                int tipColor = ThemeUtils.getThemeColor(itemView.getContext(), ColorRes2.theme_color_secondary);
                Spannable span = SpannableString.valueOf(item.status.text);
                tip = span;
                span.setSpan(new ForegroundColorSpan(tipColor), 0, item.status.text.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tipView.setText(tip);
        }

        /**
         * Repeats the status part of onBindViewHolder and leaves cover, title and checkbox alone.
         */
        public void bindItem(OfflineItem item) {
            bindTip(item);
            if (item.status.code == 5 ||
                    item.status.code == 6 ||
                    item.status.code == 7) {
                progressView.setIndeterminate(true);
            } else {
                progressView.setIndeterminate(false);
                progressView.setActive(item.status.code == 3);
                progressView.setProgress(OfflineUtils.getProgressPercent(item));
            }
        }
    }

    /**
     * Video rows add a label, a subtitle and a detail button. The label is hidden when the state
     * has no label text.
     */
    static class DownloadingVideoHolder extends DownloadHolder {
        public TextView labelView;
        public TextView subtitleView;
        public TextView detailView;

        public DownloadingVideoHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(AppId.label);
            subtitleView = itemView.findViewById(AppId.subtitle);
            detailView = itemView.findViewById(AppId.detail);
        }

        @NonNull
        public static DownloadingVideoHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.bili_app_list_item_offline_downloading_video, parent, false);
            return new DownloadingVideoHolder(view);
        }
    }

    /**
     * Audio rows use only the shared views of DownloadHolder.
     */
    static class DownloadingAudioHolder extends DownloadHolder {

        public DownloadingAudioHolder(View itemView) {
            super(itemView);
        }

        @NonNull
        public static DownloadingAudioHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes2.bili_app_list_item_offline_downloading_audio, parent, false);
            return new DownloadingAudioHolder(view);
        }
    }
}
