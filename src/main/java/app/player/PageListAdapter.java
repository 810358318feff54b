/*
 * A RecyclerView adapter that lists SeasonEpisodeItem pages. Each row shows a title and a status
 * badge taken from the download entry the DownloadClient lookup returns for that page. A row click
 * reads its page from the view tag and then either passes the page to the PageSelectListener or
 * shows a toast, depending on the entry's state. The same list also answers getSortedItems and
 * countDownloading, and onEntryChanged lets the client update the list and refresh the changed
 * row. While no lookup is set, rows are treated as having no entry.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.ui.video.VideoReporter;

public class PageListAdapter extends RecyclerView.Adapter {
    /**
     * This can be null; each call site checks it before use.
     */
    private VideoDownloadSheet.PageSelectListener selectionListener;
    /**
     * setData replaces this with the caller's list by reference, and getItemCount, binding and the
     * queries all read it directly.
     */
    private List<SeasonEpisodeItem> items;
    private DownloadClient entryLookup;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindHolder sets this tag to the row's page.
            Object item = v.getTag();

            if (item instanceof SeasonEpisodeItem) {
                VideoDownloadEntry entry;
                SeasonEpisodeItem page = (SeasonEpisodeItem) item;

                if (entryLookup != null)
                    entry = entryLookup.findEntry(page);
                else {
                    entry = null;
                }

                // A page with no entry, or with a stopped entry, counts as selectable. Its title
                // colour is refreshed for finished pages and the listener is told about it.
                if (null == entry || entry.isStopped())
                {
                    // 点击后 title 变化，即已观看过的视频。
                    TextView title = (TextView) v.findViewById(AppResources.AppId.title);
                    updateTitleColor(v.getContext(), page.getFinished(), title);

                    if (selectionListener != null) {
                        selectionListener.onPageSelected(page);
                    }
                } else {
                    // A waiting entry can be selected again. A finished entry only shows a toast,
                    // and so does an entry whose masked state is 256, the same state that
                    // countDownloading counts. Any other state gives no feedback.
                    if (entry.isWaitingToStart()) {
                        if (selectionListener != null) {
                            selectionListener.onPageSelected(page);
                        }
                    } else if (entry.isFinished()) {
                        ToastHelper.showShort(v.getContext(),
                                AppResources.StringRes2.video_download_entry_already_complete);
                    } else if (DownloadStatusUtil.maskPrimary(entry.getState()) == 256) {
                        ToastHelper.showShort(v.getContext(),
                                AppResources.StringRes2.video_download_entry_processing);
                    }
                }

                // Every click on a tagged row is reported, whichever branch ran above.
                VideoReporter.reportPageClick(page.getSpeed());
            }
        }
    };

    public PageListAdapter() {
        this.selectionListener = null;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        PageViewHolder pvh = (PageViewHolder) v;
        bindHolder(pvh, i);
    }

    public PageViewHolder createHolder(ViewGroup parent, int viewType) {
        return PageViewHolder.create(parent);
    }

    public void bindHolder(PageViewHolder holder, int position) {
        TextView title = holder.titleView;
        SeasonEpisodeItem item = this.items.get(position);
        ImageView badge = holder.statusBadge;
        Context context = holder.itemView.getContext();

        // All rows share one listener, which tells rows apart only by their tag.
        holder.itemView.setOnClickListener(this.itemClickListener);

        VideoDownloadEntry entry;

        if (entryLookup != null)
            entry = entryLookup.findEntry(item);
        else {
            entry = null;
        }

        // The tag is how itemClickListener gets the bound page. Views without a SeasonEpisodeItem tag
        // ignore clicks.
        holder.itemView.setTag(item);

        int iconRes;

        // Badges are checked in this order: finished, then error, then waiting, then processing
        // for anything else. A missing or stopped entry gets no badge.
        if (entry != null && !entry.isStopped()) {
            if (entry.isFinished()) {
                iconRes = AppResources.AppDrawable.ic_video_download_complete;
            } else if (entry.hasError()) {
                iconRes = AppResources.AppDrawable.ic_video_download_error;
            } else if (entry.isWaitingToStart()) {
                iconRes = AppResources.AppDrawable.ic_video_download_stop;
            } else {
                iconRes = AppResources.AppDrawable.ic_video_download_processing;
            }
        } else {
            // The value -1 marks the no-badge case for the check below.
            iconRes = -1;
        }

        if (iconRes == -1) {
            badge.setVisibility(View.GONE);
        } else {
            Drawable icon = badge.getResources().getDrawable(iconRes);
            badge.setImageDrawable(icon);
            badge.setVisibility(View.VISIBLE);
        }

        title.setText(item.getFileName());
        // The row's default colours are restored first, because a recycled holder may still carry
        // the dimmed colour from a previous item.
        title.setTextColor(holder.defaultTitleColors);
        updateTitleColor(context, item.getFinished(), title);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView statusBadge;
        /**
         * These colours are captured once from the freshly inflated layout, before any
         * recolouring, and bindHolder uses them to reset the title.
         */
        ColorStateList defaultTitleColors;

        PageViewHolder(View card) {
            super(card);
            this.titleView = (TextView) card.findViewById(AppResources.AppId.title);
            this.statusBadge = (ImageView) card.findViewById(AppResources.AppId.status_badge);
            this.defaultTitleColors = this.titleView.getTextColors();
        }

        public static PageViewHolder create(ViewGroup parent) {
            // The parent is passed only for layout params; RecyclerView attaches the view itself.
            View card = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes2.bili_app_fragment_video_ugc_page_list_item, parent, false);

            return new PageViewHolder(card);
        }
    }

    /**
     * Items sort in ascending order of downloaded bytes, whatever the name says. For example, with
     * first at 500 and second at 200, v is -300 and the comparator returns 1, so the 200-byte item
     * comes first. Ties fall back to the hashCode difference, and any null argument returns 1.
     */
    private static final Comparator<SeasonEpisodeItem> newestFirst = ( first,  second) -> {
        if (first == null || second == null)
            return 1;

        long v = second.getDownloadedBytes() - first.getDownloadedBytes();

        return v == 0 ? first.hashCode() - second.hashCode() : (v < 0 ? 1 : -1);
    };

    /**
     * When unWatted is false the colour is left as it is; bindHolder restores the row's default
     * colour before calling this.
     */
    private void updateTitleColor(Context context, boolean unWatted, TextView title) {
        // When unWatted is true, the title is dimmed, with a separate colour resource in the night
        // theme.
        if (!unWatted) {
        } else if (ThemeManager.isNightTheme(context)) {
            title.setTextColor(context.getResources().getColor(AppResources.ColorRes2.night_video_already_play));
        } else {
            title.setTextColor(context.getResources().getColor(AppResources.ColorRes2.gray_dark));
        }
    }

    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Only pages with no entry, a waiting entry, or one blocked by the network are collected. If
     * no lookup is set, the loop breaks on the first page and the result is empty. The collected
     * pages are then ordered by newestFirst.
     */
    public List<SeasonEpisodeItem> getSortedItems() {
        List<SeasonEpisodeItem> retval = new ArrayList<>();
        for (SeasonEpisodeItem page : items) {
            VideoDownloadEntry entry = null;

            if (entryLookup != null)
                entry = entryLookup.findEntry(page);
            else {
                entry = null;
                break;
            }

            if (entry == null || entry.isWaitingToStart() || entry.isBlockedByNetwork())
                retval.add(page);
        }

        Collections.sort(retval, newestFirst);

        return retval;
    }

    /**
     * Entries whose masked state is 256 are counted while the adapter's lock is held. Without a
     * lookup the loop breaks at once and the count is 0.
     */
    public synchronized int countDownloading() {
        int count = 0;

        for (SeasonEpisodeItem page : items) {
            VideoDownloadEntry entry = null;

            if (entryLookup != null)
                entry = entryLookup.findEntry(page);
            else {
                entry = null;
                break;
            }

            if ((entry != null) && (DownloadStatusUtil.maskPrimary(entry.getState()) == 256))
                count++;
        }

        return count;
    }

    public int size() {
        return this.items.size();
    }

    /**
     * The view is not notified here; callers need reload to show the new pages.
     */
    public void setData(List<SeasonEpisodeItem> pages, VideoDownloadSheet.PageSelectListener listener) {
        this.items = pages;
        this.selectionListener = listener;
    }

    public void setEntryLookup(DownloadClient lookup) {
        this.entryLookup = lookup;
    }

    /**
     * Only VideoDownloadEntry values are handled, and setEntryLookup must have been called first.
     * updateEntry returns the affected position, or a negative value when no row matches. The
     * listener's onDismissed runs before the row is refreshed.
     */
    public void onEntryChanged(Object entry) {
        if ((entry != null) && ((entry instanceof VideoDownloadEntry))) {
            int position = entryLookup.updateEntry((VideoDownloadEntry) entry, this.items);
            if (position >= 0) {
                if (this.selectionListener != null) {
                    this.selectionListener.onDismissed();
                }
                notifyItemChanged(position);
            }
        }
    }
}
