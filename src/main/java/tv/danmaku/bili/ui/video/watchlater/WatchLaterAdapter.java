/*
 * Shows a watch-later queue in a RecyclerView as one flat list, where each video row can be
 * followed by rows for its pages that open and close in place under it. Tapping a video row or a
 * page row moves the highlight, stores the chosen avid or cid, and reports the choice through
 * OnSelectListener; tapping the arrow toggles the page rows. updateWatchLaterList fills the video
 * rows, and updatePages inserts the page rows of the video whose detail was loaded. The click
 * handlers and the bind methods share the current avid, cid and holders, so binding the current
 * video can itself set the current holder and a default cid. While firstLoad is set and auto-play
 * is off, the current video's progress and the page highlight stay hidden.
 */
package tv.danmaku.bili.ui.video.watchlater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.ToastHelper;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.watchlater.api.WatchLaterItem;

/**
 * Row types come from getItemViewType: 1 for a video and 2 or 3 for a page. Holders are stored as
 * view tags so the shared click listeners can find their row data.
 */
public class WatchLaterAdapter extends RecyclerView.Adapter {

    /**
     * onItemSelected fires on a tap of a different valid video. onPageSelected fires on a tap of a
     * different page, or on a tap of any page while firstLoad is set and auto-play is off.
     */
    public static interface OnSelectListener {
        void onItemSelected(@Nullable WatchLaterItem item);

        void onPageSelected(@Nullable BiliVideoDetail.Page page);
    }

    /**
     * avid of the highlighted video; a row whose avid matches is highlighted when it is bound.
     */
    private long currentAvid;
    /**
     * cid of the highlighted page, or -1 when none is chosen yet; bindWatchLaterItem may fill it
     * with the first page's cid.
     */
    private long currentCid;
    /**
     * Holder last bound or tapped as the current video. It is dimmed when another video is tapped,
     * and it is null after setAvid.
     */
    private WatchLaterViewHolder currentHolder;
    /**
     * Holder of the highlighted page row, or null; highlightWatchLaterItem uses it to choose the
     * page number in the progress text.
     */
    private PageViewHolder currentPageHolder;
    private OnSelectListener listener;
    /**
     * Data of the current video, used to close its page rows when another video is chosen.
     */
    private WatchLaterItem currentItem;
    /**
     * Flat list of WatchLaterItem and BiliVideoDetail.Page objects; the pages of an open video sit
     * directly after its row.
     */
    private List<Object> items;
    /**
     * 是否首次加载稍后再看列表
     */
    private boolean firstLoad = true;

    /**
     * Toggles the page rows under a video. The row after the tapped one tells whether its pages
     * are open, and the arrow turns to -180 when the pages open and back to 0 when they close.
     */
    private View.OnClickListener onWatchLaterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WatchLaterViewHolder holder = (WatchLaterViewHolder) v.getTag();
            WatchLaterItem item = holder.item;
            if (holder.item.isInvalidVideo()) {
                ToastHelper.show(v.getContext(), AppResources.StringRes2.video_detail_watch_later_invalid, Toast.LENGTH_SHORT);
                return;
            }

            // indexOfItem returns the slot after the row, or 0 when the item is not in the list,
            // so 0 means there is nothing to toggle.
            int pos = indexOfItem(item);
            if (pos == 0) {
                return;
            }
            // The row is the last one, so there is no next row to test and the pages are appended
            // at the end.
            if (pos == getItemCount()) {
                rotateView(v, -180);
                insertPages(pos, item.pages);
                holder.bottomShadow.setVisibility(View.VISIBLE);
                return;
            }
            // A video row next means the pages are closed; a page row next means they are open.
            Object currentItem = getItem(pos);
            if (currentItem instanceof WatchLaterItem) {
                rotateView(v, -180);
                insertPages(pos, item.pages);
                holder.bottomShadow.setVisibility(View.VISIBLE);
            } else if (currentItem instanceof BiliVideoDetail.Page) {
                rotateView(v, 0);
                removePages(pos, item.pages);
                holder.bottomShadow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Selects another video. Invalid videos only show a toast, and tapping the current video does
     * nothing.
     */
    private View.OnClickListener onVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            WatchLaterViewHolder holder = (WatchLaterViewHolder) v.getTag();
            if (currentAvid == holder.item.avid) {
                return;
            }

            if (holder.item.isInvalidVideo()) {
                ToastHelper.show(v.getContext(), AppResources.StringRes2.video_detail_watch_later_invalid, Toast.LENGTH_SHORT);
                return;
            }

            // Closes the page rows of the previous video before the highlight moves, if that video
            // has pages and the row type at index + 1 is a page.
            if (currentItem != null && currentItem.isPageVideo()) {
                int index = indexOfItem(currentItem);
                int indexItemViewType = getItemViewType(index + 1);
                if (indexItemViewType == 2 || indexItemViewType == 3) {
                    removePages(index, currentItem.pages);
                }
            }
            // dimWatchLaterItem ignores a null holder, as after setAvid, so the first selection
            // only highlights.
            dimWatchLaterItem(currentHolder);
            highlightWatchLaterItem(holder);

            currentAvid = holder.item.avid;
            currentHolder = holder;
            currentItem = holder.item;
            currentPageHolder = null;
            firstLoad = false;
            if (listener != null) {
                listener.onItemSelected(holder.item);
            }
        }
    };

    /**
     * Selects a page row and reports it. Tapping the current page again is ignored, unless
     * firstLoad is set and auto-play is off, in which case the page is still selected.
     */
    private View.OnClickListener onPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageViewHolder holder = (PageViewHolder) v.getTag();

            // 首次加载默认不选中列表中的视频
            boolean isNotFirstAutoPlay = firstLoad && !PreferenceHelper.AutoPlaySettings.isAutoPlay(AppHolder.getApplication());
            if (isNotFirstAutoPlay || currentCid != holder.page.mCid) {
                // Only the previous page row is unhighlighted here; other rows pick up the change
                // on their next bind.
                if (currentPageHolder != null) {
                    unhighlightPage(currentPageHolder);
                }
                highlightPage(holder);
                currentCid = holder.page.mCid;
                currentPageHolder = holder;
                firstLoad = false;
                if (listener != null) {
                    listener.onPageSelected(holder.page);
                }
            }
        }
    };

    /**
     * Starts with no page chosen (cid -1) and with room for 50 rows; firstLoad stays true until a
     * selection or a setter call.
     */
    public WatchLaterAdapter(long currentAvid) {
        this.currentAvid = currentAvid;
        this.currentCid = -1;
        this.items = new ArrayList<>(50);
    }

    /**
     * Clearing currentHolder keeps the next video tap from dimming a holder; bindWatchLaterItem
     * sets it again when the row with this avid is bound.
     */
    public void setAvid(long avid) {
        this.currentAvid = avid;
        this.currentHolder = null;
        firstLoad = false;
    }

    /**
     * Ends firstLoad, so the page row with this cid is highlighted on its next bind.
     */
    public void setCid(long currentCid) {
        this.currentCid = currentCid;
        firstLoad = false;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the loaded page list in the matching video and inserts its page rows; a list with a
     * single page opens nothing.
     */
    public void updatePages(BiliVideoDetail detailItem) {

        // The page list is cast to ArrayList without a check, so it must be one.
        ArrayList<BiliVideoDetail.Page> list = (ArrayList<BiliVideoDetail.Page>) detailItem.mPageList;
        if (list == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof WatchLaterItem)) continue;

            WatchLaterItem item = (WatchLaterItem) items.get(i);
            // Every video row ends up with a non-null pages list, so later code can read its size.
            if (item.pages == null) {
                item.pages = new ArrayList<>();
            }
            if (item.avid == detailItem.mAvid && list.size() > 1) {
                item.pages.clear();
                item.pages.addAll(list);
                // pos is the slot after the video's row, so pos - 1 is the row itself, which is
                // rebound. Pages go in at pos, and insertPages skips them if they are already
                // listed.
                int pos = indexOfItem(item);
                notifyItemChanged(pos - 1);
                insertPages(pos, list);
            }
        }
    }

    /** Rebinds the rows: the current video's row and page show highlighted, the others dimmed. */
    public void highlightCurrent() {
        notifyDataSetChanged();
    }

    /**
     * Only the row after the current item is checked. A type 1 row there, or no row at all, means
     * the pages are closed.
     */
    public void refreshArrow() {
        if (currentHolder != null) {
            // currentHolder.position is written only when the current video row is bound.
            int nextType = getItemViewType(currentHolder.position + 1);
            if (nextType == 1 || nextType == -1) {
                rotateView(currentHolder.arrowView, 0);
            } else {
                rotateView(currentHolder.arrowView, -180);
            }
        }
    }

    /**
     * Inserts page rows at pos, normally the slot just after their video. Nothing happens for
     * null, for a single page, or when all the pages are already listed, so repeated calls add no
     * duplicates.
     */
    public void insertPages(int pos, ArrayList<BiliVideoDetail.Page> pages) {
        if (pages == null || pages.size() <= 1 || items.containsAll(pages)) {
            return;
        }
        items.addAll(pos, pages);
        notifyItemRangeInserted(pos, pages.size());
    }

    /**
     * Removes the listed pages only when all of them are present, then reports pages.size()
     * removed rows starting at pos, so the pages are expected to lie right after their video.
     */
    public void removePages(int pos, ArrayList<BiliVideoDetail.Page> pages) {
        if (pages == null || pages.size() <= 1 || !items.containsAll(pages)) {
            return;
        }
        items.removeAll(pages);
        notifyItemRangeRemoved(pos, pages.size());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType gives 1, 2 or 3 for rows inside the list, so the null branch is reached
        // only for other types.
        if (viewType == 1) {
            return WatchLaterViewHolder.create(parent);
        } else if (viewType == 2 || viewType == 3) {
            return PageViewHolder.create(parent);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WatchLaterViewHolder) {
            bindWatchLaterItem(position, holder);
        } else if (holder instanceof PageViewHolder) {
            bindPage(position, holder);
        }
    }

    /**
     * Binds a video row. When its avid is the current one, this holder becomes the current holder,
     * so the selection state follows whichever holder shows that row.
     */
    private void bindWatchLaterItem(int position, RecyclerView.ViewHolder holder) {
        Object obj = items.get(position);
        if (!(holder instanceof WatchLaterViewHolder) || !(obj instanceof WatchLaterItem)) return;

        WatchLaterItem item = (WatchLaterItem) obj;
        WatchLaterViewHolder watchLaterHolder = (WatchLaterViewHolder) holder;
        watchLaterHolder.item = item;
        // Both the arrow and the whole row carry the holder as their tag, which onWatchLaterClick
        // and onVideoClick read back.
        watchLaterHolder.arrowView.setTag(watchLaterHolder);
        watchLaterHolder.itemView.setTag(watchLaterHolder);

        ImageLoader.getInstance().loadImage(item.cover, watchLaterHolder.cover);
        watchLaterHolder.progressText.setVisibility(View.VISIBLE);
        watchLaterHolder.titleText.setText(item.title);

        String title;
        if (item.isPageVideo()) {
            watchLaterHolder.countShadow.setVisibility(View.VISIBLE);
            // Counts under 999 show as the number with P, for example 12 gives 12P; 999 and above
            // show 999+.
            title = item.count < 999 ? (item.count + "P") : "999+";
            watchLaterHolder.countText.setText(title);
        } else {
            watchLaterHolder.countShadow.setVisibility(View.GONE);
        }
        if (item.avid == currentAvid) {
            highlightWatchLaterItem(watchLaterHolder);
            currentHolder = watchLaterHolder;
            currentItem = currentHolder.item;
            currentHolder.position = position;
            // With no page chosen yet, the first page's cid becomes current, so that page row is
            // highlighted when it is bound.
            if (watchLaterHolder.item.pages != null && watchLaterHolder.item.pages.size() > 0 && currentPageHolder == null && currentCid == -1) {
                currentCid = watchLaterHolder.item.pages.get(0).mCid;
            }

            // 首次进入，没开启自动连播的情况下，不显示进度
            boolean isSelectResumePoint = firstLoad && !PreferenceHelper.AutoPlaySettings.isAutoPlay(AppHolder.getApplication());
            if (isSelectResumePoint) {
                watchLaterHolder.progressText.setVisibility(View.GONE);
            }
        } else {
            dimWatchLaterItem(watchLaterHolder);
        }

        if (item.isInvalidVideo()) {
            watchLaterHolder.invalidText.setVisibility(View.VISIBLE);
        } else {
            watchLaterHolder.invalidText.setVisibility(View.GONE);
        }

        watchLaterHolder.arrowView.setOnClickListener(onWatchLaterClick);
        watchLaterHolder.itemView.setOnClickListener(onVideoClick);
    }

    /**
     * Binds a page row, numbering it from the video row above it and highlighting it when its cid
     * is current.
     */
    private void bindPage(int position, RecyclerView.ViewHolder holder) {
        Object obj = items.get(position);
        if (!(holder instanceof PageViewHolder) || !(obj instanceof BiliVideoDetail.Page)) return;
        BiliVideoDetail.Page page = (BiliVideoDetail.Page) obj;

        PageViewHolder pageHolder = (PageViewHolder) holder;
        pageHolder.page = page;
        holder.itemView.setTag(holder);

        // Scans upward for the nearest video row, and the page number is the distance to it: a
        // video at index 4 and a page at 6 gives P2. Index 0 is not tested, but parentIndex
        // already defaults to 0.
        int parentIndex = 0;
        for (int j = position - 1; j > 0; j--) {
            if (items.get(j) instanceof WatchLaterItem) {
                parentIndex = j;
                break;
            }
        }
        String text = "P" + (position - parentIndex);
        pageHolder.pageNumText.setText(text);

        pageHolder.titleText.setText(page.mTitle);

        // 首次进入，没开启自动连播的情况下，默认不选中列表第一个视频
        boolean firstLoadAutoPlay = firstLoad && !PreferenceHelper.AutoPlaySettings.isAutoPlay(AppHolder.getApplication());
        // Each bind of the current page row makes it currentPageHolder, so the reference follows
        // recycled holders.
        if (firstLoadAutoPlay || pageHolder.page.mCid != currentCid) {
            unhighlightPage(pageHolder);
        } else {
            currentPageHolder = pageHolder;
            currentPageHolder.position = position;
            highlightPage(pageHolder);
        }

        // Type 3 is the last page before the next video row, so it drops the divider and adds
        // bottom padding to separate the groups. A page at the very end of the list is type 2 and
        // keeps its divider.
        if (getItemViewType(position) == 3) {
            int paddingBottom = 0;
            pageHolder.divider.setVisibility(View.GONE);
            paddingBottom = holder.itemView.getContext().getResources()
                    .getDimensionPixelOffset(AppResources.DimenRes.history_video_page_item_bottom_padding);
            pageHolder.itemView.setPadding(0, 0, 0, paddingBottom);
        } else {
            pageHolder.divider.setVisibility(View.VISIBLE);
            pageHolder.itemView.setPadding(0, 0, 0, 0);
        }

        holder.itemView.setOnClickListener(onPageClick);
    }

    /**
     * Animates the rotation over 200 ms; the end listener sets the final angle directly so the
     * view rests at exactly that value.
     */
    public void rotateView(final View view, final int rotation) {
        view.animate().rotation(rotation).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setRotation(rotation);
            }
        }).start();
    }

    /**
     * Ignores holders that are not page holders; the play icon and both texts take the tab
     * indicator color.
     */
    private void highlightPage(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof PageViewHolder)) return;
        PageViewHolder pageHolder = (PageViewHolder) holder;
        Context context = holder.itemView.getContext();
        pageHolder.playIcon.setVisibility(View.VISIBLE);
        pageHolder.playIcon.setImageTintList(AppResources.ColorRes2.video_detail_tab_indicator_text_color);
        pageHolder.titleText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.video_detail_tab_indicator_text_color));
        pageHolder.pageNumText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.video_detail_tab_indicator_text_color));
    }

    /**
     * The holder is cast without a check, so callers pass only page holders.
     */
    private void unhighlightPage(RecyclerView.ViewHolder holder) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        Context context = holder.itemView.getContext();
        pageHolder.playIcon.setVisibility(View.GONE);
        pageHolder.titleText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.gray_dark_2));
        pageHolder.pageNumText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.gray_dark_2));
    }

    /**
     * Styles the current video row with full cover alpha, light text and a progress line saying
     * which page is playing.
     */
    private void highlightWatchLaterItem(WatchLaterViewHolder holder) {
        WatchLaterItem item = holder.item;
        Context context = holder.itemView.getContext();
        holder.itemView.setBackgroundResource(AppResources.ColorRes2.gray_light_4);
        holder.cover.setAlpha(1f);
        holder.titleText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.white_alpha80));
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.white_alpha30));

        // A multi-page video with a saved page shows that page's number only when a page row is
        // highlighted and the current cid differs from the first page's; otherwise it shows page
        // 1. For example, with pages of cids 10 and 11 and a current cid of 11,
        // item.page.pageNumber is used.
        if (item.count > 1 && item.page != null) {
            StringBuilder progress;
            if (currentPageHolder != null && holder.item.pages != null) {
                if (holder.item.pages.size() <= 0 || currentCid != holder.item.pages.get(0).mCid) {
                    progress = new StringBuilder(context.getString(AppResources.StringRes2.watch_later_page, item.page.pageNumber));
                    progress.append(context.getResources().getString(AppResources.StringRes2.video_detail_playing_pre_block));
                } else {
                    // 从头播放的情况
                    progress = new StringBuilder(context.getString(AppResources.StringRes2.watch_later_page, 1));
                    progress.append(context.getResources().getString(AppResources.StringRes2.video_detail_playing_pre_block));
                }
            } else {
                progress = new StringBuilder(context.getString(AppResources.StringRes2.watch_later_page, 1));
                progress.append(context.getResources().getString(AppResources.StringRes2.video_detail_playing_pre_block));
            }
            holder.progressText.setText(progress.toString());
        } else {
        	// 单P视频
            holder.progressText.setText(AppResources.StringRes2.video_detail_playing);
        }

        // Only multi-page videos show the arrow; without it, the text block gets a right margin of
        // item_medium_spacing.
        if (item.isPageVideo()) {
            holder.arrowView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descLayout.getLayoutParams();
            params.rightMargin = 0;
            holder.descLayout.setLayoutParams(params);
        } else {
            holder.arrowView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.descLayout.getLayoutParams();
            params.rightMargin = context.getResources().getDimensionPixelOffset(AppResources.DimenRes.item_medium_spacing);
            holder.descLayout.setLayoutParams(params);
        }
    }

    /**
     * Styles a video that is not current: a darker background, 0.8 cover alpha, and a progress
     * line only if the video was watched. The arrow is hidden, so only the highlighted row shows
     * one.
     */
    private void dimWatchLaterItem(WatchLaterViewHolder holder) {
        if (holder == null) {
            return;
        }

        WatchLaterItem item = holder.item;
        Context context = holder.itemView.getContext();
        holder.itemView.setBackgroundResource(AppResources.ColorRes2.black_light_5);
        holder.cover.setAlpha(0.8f);
        if (item.isInvalidVideo()) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.gray_dark_2));
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.white_alpha30));
        }

        if (item.isVideoWatched()) {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes2.white_alpha30));
            // A progress of -1 shows the watched label instead of a position; multi-page videos
            // with a saved page put the page number before the position.
            if (item.progress == -1) {
                holder.progressText.setText(context.getString(AppResources.StringRes2.watch_later_has_watched));
            } else if (item.count > 1 && item.page != null) {
                StringBuilder progress = new StringBuilder(context.getString(AppResources.StringRes2.watch_later_page, item.page.pageNumber));
                progress.append(" ").append(context.getString(AppResources.StringRes2.watch_later_progress, item.getReadableProgress()));
                holder.progressText.setText(progress.toString());
            } else {
                holder.progressText.setText(context.getString(AppResources.StringRes2.watch_later_progress, item.getReadableProgress()));
            }
        } else {
            holder.progressText.setVisibility(View.GONE);
        }
        holder.arrowView.setVisibility(View.GONE);
    }

    /**
     * Returns one past the item's index, or 0 when the item is absent, so the result is the slot
     * right after the row; for example, an item at index 2 gives 3.
     */
    public int indexOfItem(Object item) {
        if (items == null || items.indexOf(item) == -1) {
            return 0;
        }
        return items.indexOf(item) + 1;
    }

    /**
     * Returns null instead of throwing for any out-of-range position, including on an empty list.
     */
    public Object getItem(int pos) {
        if (items == null || items.size() == 0 || pos < 0 || items.size() <= pos) {
            return null;
        }
        return items.get(pos);
    }

    /**
     * @param uniqueId page的话传cid，稍后再看列表传avid
     */
    public Object findItem(long uniqueId) {
        if (items == null || items.size() == 0) {
            return null;
        }

        // The first row whose avid or cid equals uniqueId is returned, so if a video and a page
        // share that number, whichever comes first is returned.
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (obj instanceof WatchLaterItem && ((WatchLaterItem) obj).avid == uniqueId) {
                return obj;
            } else if (obj instanceof BiliVideoDetail.Page && ((BiliVideoDetail.Page) obj).mCid == uniqueId) {
                return obj;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Counts only video rows, leaving open page rows out.
     */
    public int countWatchLaterItems() {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            sum = items.get(i) instanceof WatchLaterItem ? ++sum : sum;
        }
        return sum;
    }

    /**
     * 1：稍后再看条目；3：后一项为稍后再看条目的分P；2：其他分P；-1：越界
     */
    @Override
    public int getItemViewType(int position) {
        // Positions past the end return -1, which refreshArrow reads as closed pages.
        if (position >= items.size()) {
            return -1;
        } else {
            if (items.get(position) instanceof WatchLaterItem) {
                return 1;
            } else {
                // A page followed by a video row is the end of its group; the last row of the list
                // has no row after it and stays type 2.
                if (position != items.size() - 1 && items.get(position + 1) instanceof WatchLaterItem) {
                    return 3;
                } else {
                    return 2;
                }
            }
        }
    }

    /**
     * Adds new videos at the top and refreshes the data of those already listed; a null or empty
     * list changes nothing.
     */
    public void updateWatchLaterList(ArrayList<WatchLaterItem> watchLaterItems) {
        if (watchLaterItems != null && watchLaterItems.size() > 0) {
            // add header first
            for (int i = watchLaterItems.size() - 1; i >= 0; i--) {
                // Walking backward and inserting at 0 keeps the input order: A, B and C are
                // inserted as C, then B, then A, giving A, B, C above the older rows. Web-link,
                // invalid and already listed videos are skipped.
                if (!watchLaterItems.get(i).isWebLinkVideo() && !watchLaterItems.get(i).isInvalidVideo() && findItem(watchLaterItems.get(i).avid) == null) {
                    items.add(0, watchLaterItems.get(i));
                    notifyItemInserted(0);
                }
            }

            // Each input video, including the skipped ones, updates the first listed video with
            // the same avid, so rows already present get the new data.
            for (int i = 0; i < watchLaterItems.size(); i++) {
                WatchLaterItem watchLaterItem = watchLaterItems.get(i);
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j) instanceof WatchLaterItem) {
                        WatchLaterItem item = (WatchLaterItem) items.get(j);
                        if (item.avid == watchLaterItem.avid) {
                            item.update(watchLaterItem);
                            break;
                        }
                    }
                }
            }
        }
    }

    public long getCurrentAvid() {
        return currentAvid;
    }

    /**
     * 根据currentCid判断当前Page是列表中的第几个
     */
    public int findCurrentPageIndex() {
        // Returns the list index of the page row whose cid is current, not the slot after it as
        // indexOfItem does. It returns -1 when no cid is set or no page row matches, for example
        // while the pages are closed.
        if (currentCid == -1) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof BiliVideoDetail.Page && currentCid == ((BiliVideoDetail.Page) item).mCid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据currentAvid判断当前视频为稍后再看列表中的第几个
     */
    public int findCurrentWatchLaterIndex() {
        // Returns the list index of the current video's row, or -1 when that video is not listed.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof WatchLaterItem && currentAvid == ((WatchLaterItem) item).avid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param item 传入的当前页面
     * @return true：是列表中的最后一项，false：不是最后一项
     */
    public boolean isLastItem(Object item) {
        // item is cast to Page without a check. It counts as last when the final row is a page
        // with the same cid, or a video whose saved page has that cid.
        boolean isLastItem = false;
        if (items != null && !items.isEmpty() && item != null) {
            Object lastItem = items.get(items.size() - 1);
            if (lastItem instanceof BiliVideoDetail.Page) {
                isLastItem = ((BiliVideoDetail.Page) item).mCid == ((BiliVideoDetail.Page) lastItem).mCid;
            } else {
                if (((WatchLaterItem) lastItem).page != null && ((WatchLaterItem) lastItem).page.cid == ((BiliVideoDetail.Page) item).mCid) {
                    isLastItem = true;
                }
            }
        }
        return isLastItem;
    }

    /**
     * Holds the views of a page row plus the bound page; position is written only when the row is
     * the current page.
     */
    private static class PageViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView pageNumText;
        TintImageView playIcon;
        View divider;
        BiliVideoDetail.Page page;
        int position;

        private PageViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(AppResources.AppId.page_title_txt);
            pageNumText = (TextView) itemView.findViewById(AppResources.AppId.page_num);
            playIcon = (TintImageView) itemView.findViewById(AppResources.AppId.icon_play);
            divider = itemView.findViewById(AppResources.AppId.divider);
        }

        public static PageViewHolder create(ViewGroup parent) {
            return new PageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_app_list_item_video_detail_watch_later_page, parent, false));
        }
    }

    /**
     * Holds the views of a video row plus the bound item; position is written only when the row is
     * the current video, and refreshArrow reads it.
     */
    static class WatchLaterViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView invalidText;
        TextView titleText;
        TextView progressText;
        ImageView arrowView;
        LinearLayout descLayout;
        View bottomShadow;
        View countShadow;
        TextView countText;
        WatchLaterItem item;
        int position;

        private WatchLaterViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(AppResources.AppId.cover);
            invalidText = (TextView) itemView.findViewById(AppResources.AppId.text1);
            titleText = (TextView) itemView.findViewById(AppResources.AppId.title);
            progressText = (TextView) itemView.findViewById(AppResources.AppId.progress);
            arrowView = (ImageView) itemView.findViewById(AppResources.AppId.arrow_see_soon);
            descLayout = (LinearLayout) itemView.findViewById(AppResources.AppId.desc_layout);
            bottomShadow = itemView.findViewById(AppResources.AppId.shadow_bottom);
            countShadow = itemView.findViewById(AppResources.AppId.video_count_shadow);
            countText = (TextView) itemView.findViewById(AppResources.AppId.video_count);
        }

        public static WatchLaterViewHolder create(ViewGroup parent) {
            return new WatchLaterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes2.bili_app_list_item_video_detail_watch_later, parent, false));
        }
    }
}
