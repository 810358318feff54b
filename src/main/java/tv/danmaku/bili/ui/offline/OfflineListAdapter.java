/*
 * Shows offline cache entries in a RecyclerView, using an audio row layout for audio items and a
 * video row layout for every other type, and runs a multi-select edit mode. Rows share listeners
 * that find their row through view tags: the row view carries its holder, while the checkbox and
 * detail button carry the item. Selection lives in a map keyed by the item's cache key.
 * Long-press, checkbox toggles, selectAll and setEditMode change that map and report totals to the
 * listener. deleteSelected drops the selected items from the adapter's own list.
 */
package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ByteSizeFormatter;
import app.player.DownloadState;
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

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.router.RouterHelper;
import tv.danmaku.bili.ui.offline.drama.DramaVideo;

class OfflineListAdapter extends RecyclerView.Adapter<OfflineListAdapter.BaseHolder> {
    /**
     * The constructor fills this with its own copy of the given list; deleteSelected removes from
     * it, and getItems hands it out without copying.
     */
    private List<OfflineItem> items;

    /**
     * When true, rows show checkboxes, row clicks toggle selection instead of opening, and detail
     * buttons are hidden.
     */
    private boolean editMode;

    /**
     * Selected items keyed by OfflineUtils.getCacheKey, so checking an item again replaces its
     * entry instead of adding a second; emptied when edit mode is left.
     */
    private Map<String, OfflineItem> selected;

    /**
     * Receives open, edit-request, selection-change and item-count events from the listeners and
     * mutators below.
     */
    private OfflineListener.OfflineAdapterListener callback;

    /**
     * Shared by every row and by each video row's detail button; the view id tells them apart, and
     * each kind keeps a different object in its tag: the OfflineItem on the detail button, the
     * BaseHolder on the row.
     */
    private View.OnClickListener clickListener = view -> {
        if (view.getId() == AppResources.AppId.detail) {
            OfflineItem item = (OfflineItem) view.getTag();
            // Video: opens the video page by the item id; a single-page item also adds a
            // zero-based page index, e.g. page.page 3 becomes page=2.
            if (item.state.type == DownloadState.VIDEO) {
                //跳转到详情页
                long avid = item.id;
                Uri.Builder builder = new Uri.Builder().scheme("bilibili").authority("video")
                        .appendPath(String.valueOf(avid))
                        .appendQueryParameter("jumpFrom", String.valueOf(105));
                if (item.getPageCount() == 1) {
                    Page page = (Page) item.payload;
                    builder.appendQueryParameter("page", String.valueOf(page.page - 1));
                }

                Router.getGlobal()
                        .withContext(view.getContext())
                        .open(builder.build());
            } else if (item.state.type == DownloadState.DRAMA) {
                // Drama: only a single-page item navigates, passing the payload's avid as an
                // extra; bindHolder already hides this button on multi-page drama rows.
                if (item.getPageCount() == 1) {
                    DramaVideo dramaVideo = (DramaVideo) item.payload;
                    //跳转到详情页
                    long avid;
                    avid = dramaVideo.avid;

                    Router.getGlobal()
                            .withContext(view.getContext())
                            .withExtra("avid", avid)
                            .withExtra("jumpFrom", String.valueOf(105))
                            .open("bilibili://video/:avid/");
                }
            } else if (item.state.type == DownloadState.SEASON) {
                // Season: a single-page item opens the season at its own episode id, any other
                // opens the season alone.
                String seasonId = String.valueOf(item.id);
                if (item.getPageCount() == 1) {
                    Episode episode = (Episode) item.payload;
                    String episodeId = String.valueOf(episode.episodeId);
                    //跳转到详情页
                    RouterHelper.openSeason(view.getContext(), seasonId,
                            episodeId, 13, "main.my-cache.0.0");
                } else {
                    RouterHelper.openSeason(view.getContext(), seasonId, 13, "main.my-cache.0.0");
                }
            }

        } else {
            BaseHolder holder = (BaseHolder) view.getTag();
            // In edit mode the row click only toggles the checkbox, whose listener then updates
            // the selection; otherwise a single-page item goes to the callback and a multi-page
            // item opens the page list for its id and title.
            if (editMode) {
                holder.checkBox.toggle();
            } else {
                Context context = view.getContext();
                if (holder.item.getPageCount() == 1) {
                    callback.onItemOpen(context, holder.item);
                } else {

                    //多P转场到单个视频的视频列表
                    context.startActivity(
                            DownloadedPageActivity.createIntent(context, holder.item.id, holder.item.title));
                }
            }
        }
    };


    /**
     * Outside edit mode a long press preselects the pressed item before asking the host to enter
     * edit mode, so a following setEditMode(true) reports at least that selection; returning true
     * consumes the press. In edit mode it returns false and the press is not consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!editMode) {
                BaseHolder holder = (BaseHolder) v.getTag();
                selected.put(getItemKey(holder.item), holder.item);
                callback.onEditRequested();
                return true;
            }
            return false;
        }
    };

    /**
     * Bound only while in edit mode; keeps the selection map in step with the checkbox, whose tag
     * is the OfflineItem, and reports the new page total and all-selected flag after each change.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OfflineItem item = (OfflineItem) buttonView.getTag();
            String key = getItemKey(item);
            if (isChecked) {
                selected.put(key, item);
            } else {
                selected.remove(key);
            }
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        }
    };

    /**
     * A null list yields an empty adapter; the selection map is presized to the item count.
     */
    public OfflineListAdapter(List<OfflineItem> items, OfflineListener.OfflineAdapterListener callback) {
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.callback = callback;
        selected = new ArrayMap<>(this.items.size());
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        bindHolder(holder, position);
    }


    @NonNull
    public BaseHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType for audio items; any other value builds a video
        // row.
        if (viewType == 0) {
            return VideoHolder.create(parent);
        } else {
            return AudioHolder.create(parent);
        }
    }

    public void bindHolder(@NonNull BaseHolder holder, int position) {
        OfflineItem item = items.get(position);
        holder.item = item;
        // The row tag is the holder itself so clickListener and longClickListener can reach the
        // item bound to it.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setTag(item);
            // The listener is detached before setChecked so restoring a recycled checkbox's state
            // does not fire checkedListener, change the selection or call the callback.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selected.containsKey(getItemKey(item)));
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Also detached outside edit mode, so a recycled row cannot report checkbox changes
            // while hidden.
            holder.checkBox.setOnCheckedChangeListener(null);
        }

        ImageLoader.getInstance().loadImage(item.cover, holder.cover);
        holder.titleText.setText(item.title);
        if (holder instanceof VideoHolder) {
            VideoHolder vh = (VideoHolder) holder;
            //set sub title
            final String itemTitle = OfflineUtils.getItemTitle(item);
            // The subtitle is left empty when the part or episode title equals the item title,
            // ignoring case, so the same text is not shown twice.
            if (itemTitle.equalsIgnoreCase(item.title)) {
                vh.subtitleText.setText("");
            } else {
                vh.subtitleText.setText(itemTitle);
            }
            final int pageCount = item.getPageCount();
            //set page count
            if (pageCount == 1) {
                // A single-page item hides the count; otherwise the page count is put into the
                // localized count text.
                vh.countText.setVisibility(View.GONE);
            } else {
                vh.countText.setVisibility(View.VISIBLE);
                String count = String.valueOf(pageCount);
                vh.countText.setText(holder.itemView.getResources().getString(AppResources.StringRes2.video_download_page_count, count));
            }

            // The state label is hidden when it is null or empty.
            if (TextUtils.isEmpty(item.state.label)) {
                vh.labelText.setVisibility(View.GONE);
            } else {
                vh.labelText.setVisibility(View.VISIBLE);
                vh.labelText.setText(item.state.label);
            }

            // Danmaku count and formatted total size share one localized line.
            String size = ByteSizeFormatter.formatSizeShort(item.totalSize);
            vh.danmakuSizeText.setText(holder.itemView.getResources().getString(AppResources.StringRes2.offline_danmaku_size, String.valueOf(item.danmakuCount), size));

            // Single-part rows use watchedTime: -1 shows nothing, 0 a highlighted not-watched
            // text, a value equal to duration the finished text, and anything else a percentage
            // from getWatchProgressText.
            if (pageCount == 1) {
                // set watch progress for single part video
                if (item.watchedTime == -1) {
                    vh.watchProgressText.setText("");
                } else if (item.watchedTime == 0) {
                    String text = holder.itemView.getContext().getString(AppResources.StringRes2.offline_watch_none);
                    vh.watchProgressText.setText(OfflineUtils.highlight(holder.itemView.getContext(), text));
                } else if (item.watchedTime == item.duration) {
                    vh.watchProgressText.setText(holder.itemView.getContext().getString(AppResources.StringRes2.offline_watch_over));
                } else {
                    vh.watchProgressText.setText(OfflineUtils.getWatchProgressText(holder.itemView.getContext(), item));
                }
            } else {
                // set watch progress for multi part video
                if (item.watchedCount == -1) {
                    // Multi-part rows use watchedCount instead: -1 shows nothing, 0 the
                    // highlighted not-watched text, otherwise the count of watched parts.
                    vh.watchProgressText.setText("");
                } else if (item.watchedCount == 0) {
                    String text = holder.itemView.getContext().getString(AppResources.StringRes2.offline_watch_none);
                    vh.watchProgressText.setText(OfflineUtils.highlight(holder.itemView.getContext(), text));
                } else {
                    vh.watchProgressText.setText(holder.itemView.getContext().getString(AppResources.StringRes2.offline_watch_num, item.watchedCount));
                }
            }

            // The detail button shows outside edit mode except on drama items with more than one
            // page; when shown it gets the item as its tag for clickListener.
            boolean showDetail = false;
            if (item.state.type == DownloadState.DRAMA) {
                showDetail = pageCount > 1;
            }
            if (!editMode && !showDetail) {
                vh.detailButton.setVisibility(View.VISIBLE);
                vh.detailButton.setTag(item);
                vh.detailButton.setOnClickListener(clickListener);
            } else {
                vh.detailButton.setVisibility(View.GONE);
            }
        } else if (holder instanceof AudioHolder) {
            AudioHolder ah = (AudioHolder) holder;
            // Audio rows show the payload's toString as the author line and the formatted total
            // size.
            ah.authorText.setText(item.payload.toString());
            ah.sizeText.setText(ByteSizeFormatter.formatSizeShort(item.totalSize));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        OfflineItem item = items.get(position);
        // Audio items get view type 1 and all others 0, matching createHolder.
        if (item.state.type == DownloadState.AUDIO) {
            return 1;
        }
        return 0;
    }

    private String getItemKey(OfflineItem item) {
        return OfflineUtils.getCacheKey(item);
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering edit mode reports the current selection, which may already hold a long-pressed
        // item; leaving clears it. The full rebind then shows or hides checkboxes and detail
        // buttons on every visible row.
        if (this.editMode) {
            callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        } else {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        // Counts pages, not items: selecting items of 3 pages and 1 page gives 4.
        int count = 0;
        for (OfflineItem item : selected.values()) {
            count += item.getPageCount();
        }
        return count;
    }

    boolean isAllSelected() {
        // Compares the number of selected keys with the number of items; with no items and no
        // selection this is true.
        return selected.size() == items.size();
    }

    void selectAll(boolean selectAll) {
        // Clearing first makes selectAll(false) an unselect-all; with true every item is keyed in,
        // then the callback gets the new totals and all rows rebind.
        selected.clear();
        if (selectAll) {
            for (OfflineItem item : items) {
                selected.put(getItemKey(item), item);
            }
        }
        callback.onItemCheckedChanged(getSelectedCount(), isAllSelected());
        notifyDataSetChanged();
    }

    void deleteSelected(boolean notify) {
        // removeAll matches the selected values against the list with equals; rebinding is
        // optional, but the remaining item count is always reported.
        items.removeAll(selected.values());
        if (notify) {
            notifyDataSetChanged();
        }
        callback.onCountChanged(items.size());
    }

    Collection<OfflineItem> getSelectedItems() {
        // Returns the selection map's values collection itself rather than a copy.
        return selected.values();
    }

    List<OfflineItem> getItems() {
        // Returns the internal list itself, so callers see later deletions.
        return items;
    }


    /**
     * Views common to both row layouts, found by id once per inflated row; item is set on each
     * bind and read by the click and long-click listeners.
     */
    static abstract class BaseHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView titleText;
        CheckBox checkBox;

        OfflineItem item;

        public BaseHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(AppResources.AppId.cover);
            titleText = itemView.findViewById(AppResources.AppId.title);
            checkBox = itemView.findViewById(AppResources.AppId.checkbox);
        }
    }

    static class VideoHolder extends BaseHolder {
        TextView subtitleText, countText, labelText, danmakuSizeText, watchProgressText, detailButton;

        public VideoHolder(View itemView) {
            super(itemView);
            subtitleText = itemView.findViewById(AppResources.AppId.subtitle);
            countText = itemView.findViewById(AppResources.AppId.count);
            labelText = itemView.findViewById(AppResources.AppId.label);
            danmakuSizeText = itemView.findViewById(AppResources.AppId.danmaku_size);
            watchProgressText = itemView.findViewById(AppResources.AppId.watch_progress);
            detailButton = itemView.findViewById(AppResources.AppId.detail);
        }

        public static VideoHolder create(ViewGroup parent) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_list_item_offline_search_video, parent, false);
            return new VideoHolder(view);
        }
    }

    static class AudioHolder extends BaseHolder {
        TextView authorText, sizeText;

        public AudioHolder(View itemView) {
            super(itemView);
            authorText = itemView.findViewById(AppResources.AppId.author);
            sizeText = itemView.findViewById(AppResources.AppId.size);
        }

        @NonNull
        public static AudioHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_list_item_offline_search_audio, parent, false);
            return new AudioHolder(view);
        }
    }
}
