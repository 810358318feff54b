/*
 * Recycler adapter for a video's page list. Each row shows the page title, a download-status badge
 * looked up through the optional provider, and a title color chosen from the selected page, the
 * played state and the view-model flags. Rows carry their page as the view tag and share one click
 * listener, so the listener reads the tapped page from getTag. setPages does not notify, so
 * callers follow it with refresh or setSelectedPage. onDownloadEntryChanged redraws only the row
 * whose page number matches a download entry.
 */
package tv.danmaku.bili.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.PageEntryProvider;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.av.Page;

import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

public class PageListAdapter extends RecyclerView.Adapter {
    List<BiliVideoDetail.Page> pages;

    BiliVideoDetail.Page selectedPage;
    /**
     * This provider is optional; when it is null, every row is drawn without a badge.
     */
    PageEntryProvider downloadLookup;

    View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createPageViewHolder produces every holder this adapter binds, so the cast matches.
        bindPage((PageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        return PageViewHolder.create(parent);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDownloadStatusProvider(PageEntryProvider provider) {
        this.downloadLookup = provider;
    }

    public void bindPage(PageViewHolder holder, int position) {
        TextView textView = holder.titleText;
        BiliVideoDetail.Page page = pages.get(position);
        ImageView badgeView = holder.statusBadge;
        // The value -1 marks "no badge"; it stays -1 when there is no entry or the entry is
        // stopped.
        int resId = -1;
        Context context = holder.itemView.getContext();

        VideoDownloadEntry entry = null;
        if (downloadLookup != null) {
            entry = downloadLookup.findEntry(page);
        }

        // The page tag is what a click listener such as VideoPagesFragment.onClick reads to learn
        // which page was tapped.
        holder.itemView.setTag(page);
        holder.itemView.setOnClickListener(clickListener);

        // The checks run in order: finished wins over error, and error over waiting. An entry in
        // none of these states is drawn as in progress.
        if (entry != null && !entry.isStopped()) {
            if (entry.isFinished()) {
                resId = R.drawable.ic_video_download_complete;
            } else if (entry.hasError()) {
                resId = R.drawable.ic_video_download_error;
            } else if (entry.isWaitingToStart()) {
                resId = R.drawable.ic_video_download_stop;
            } else {
                resId = R.drawable.ic_video_download_processing;
            }
        }

        if (resId == -1) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setImageDrawable(badgeView.getResources().getDrawable(resId));
            badgeView.setVisibility(View.VISIBLE);
        }

        holder.page = page;
        // Holders are recycled, so the selected state is reset on every bind; otherwise a reused
        // row would keep the previous row's highlight.
        textView.setSelected(false);
        textView.setText(page.mTitle);
        boolean isFreePrivilge = !PlayerUgcVideoViewModel.isPendingVideo(context);
        boolean isPreview = PlayerUgcVideoViewModel.isShowingVideo(context);

        // The shared guard fails only when isFreePrivilge is true, isPreview is false and the page
        // is number 1. For example, with those flags a selected page 1 skips the highlight and
        // played colors and falls to the pay color, while a selected page 2 is highlighted.
        if (selectedPage != null && selectedPage.mPage == page.mPage && (!isFreePrivilge || isPreview || page.mPage != 1)) {
            textView.setTextColor(ThemeUtils.getColor(context, R.color.theme_color_secondary));
            textView.setSelected(true);
        } else if (page.mAlreadyPlayed && (!isFreePrivilge || isPreview || page.mPage != 1)) {
            if (ThemeManager.isNightTheme(context)) {
                textView.setTextColor(context.getResources().getColor(R.color.night_video_already_play));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.gray_dark));
            }
        } else if (isFreePrivilge) {
            textView.setTextColor(ThemeUtils.getColor(context, R.color.detail_activity_page_pay));
        } else {
            textView.setTextColor(ThemeUtils.getAttrColor(context, android.R.attr.textColorPrimary));
        }
    }

    public void setPages(List<BiliVideoDetail.Page> pages) {
        // No notify happens here; the new list appears only after refresh or setSelectedPage.
        this.pages = pages;
    }

    public void setSelectedPage(BiliVideoDetail.Page selectedPage) {
        this.selectedPage = selectedPage;
        notifyDataSetChanged();
    }

    public void onDownloadEntryChanged(VideoDownloadEntry entry) {
        if (entry == null || pages == null) {
            return;
        }

        // Only entries of type VideoDownloadAVPageEntry can match. The match is by page number,
        // and only the first matching row is redrawn.
        for (int size = 0; size < pages.size(); ++size) {
            BiliVideoDetail.Page curPage = pages.get(size);
            if (curPage != null && entry instanceof VideoDownloadAVPageEntry) {
                Page downloadPage = ((VideoDownloadAVPageEntry) entry).page;
                if (downloadPage != null && downloadPage.page == curPage.mPage) {
                    notifyItemChanged(size);
                    break;
                }
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * The title and badge views are found once, at inflation, so bindPage does no view lookups.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView statusBadge;
        BiliVideoDetail.Page page;

        public PageViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            statusBadge = (ImageView) v.findViewById(R.id.status_badge);
        }

        public static PageViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_fragment_video_page_list_item, parent, false);
            PageViewHolder holder = new PageViewHolder(v);
            return holder;
        }
    }
}
