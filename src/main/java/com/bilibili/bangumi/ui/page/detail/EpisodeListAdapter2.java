/*
 * Shows a season's episodes as a horizontal list of title cells in a RecyclerView. Setters store
 * the episode list, download entries, preview flag, playing and focused ids, and the wide-layout
 * flag, and they do not notify the view themselves. Every bind first reapplies the width and
 * alignment for the current wide flag, then picks the text colors, the playing marker, the text
 * badge and the download icon from the stored state. Item ids are epids, and clicks go to the
 * hosting activity when it implements DetailClickHandler.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BangumiBadgeBinder;
import app.player.BangumiHelper;
import app.player.ColorResolver;
import app.player.LongSparseArray2;
import app.player.ResourceIds2;
import app.player.ThemeUtils;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter2 extends BangumiDetailAdapter {
    private boolean wideLayout;
    /**
     * Passed to BangumiHelper.formatEpisodeIndex when titles are formatted in wide layout.
     */
    private int keyword;
    private boolean isPreview;
    private final List<BangumiUniformEpisode> episodes;
    private long playingEpid;
    private long selectedEpid;
    /**
     * Download entries keyed by epid; the field stays null until onDownloadEntriesChanged runs.
     */
    private LongSparseArray2<VideoDownloadEntry<?>> downloadEntries;

    public EpisodeListAdapter2() {
        setHasStableIds(true);
        episodes = new ArrayList<>();
    }

    @Override
    public void setEpisodes(List episodes, int keyword) {
        this.episodes.clear();
        // Clearing first means a null or empty argument leaves the adapter empty.
        if (episodes != null && !episodes.isEmpty()) {
            this.episodes.addAll(episodes);
        }

        this.keyword = keyword;
    }

    @Override
    public void onDownloadEntriesChanged(LongSparseArray2 downloadEntries) {
        this.downloadEntries = downloadEntries;
    }

    @Override
    public void setInteractive(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public void setPlayingEpisodeId(long playingEpid) {
        this.playingEpid = playingEpid;
    }

    @Override
    public void setFocusedEpisodeId(long selectedEpid) {
        this.selectedEpid = selectedEpid;
    }

    @Override
    public void setLoading(boolean wideLayout) {
        this.wideLayout = wideLayout;
    }

    public BangumiUniformEpisode getEpisode(int position) {
        return episodes.get(position);
    }

    public ListViewHolder createHolder(ViewGroup parent, int viewType) {
        // The layout is applied here and again on every bind, so a change to wideLayout also
        // reaches recycled holders.
        ListViewHolder holder = ListViewHolder.create(parent, wideLayout);
        applyLayout(holder);
        return holder;
    }

    private void applyLayout(ListViewHolder holder) {
        if (holder == null) {
            return;
        }

        // The width is given in dp and converted with the screen density, then truncated to int.
        // At density 2.0, wide gives 280 px and narrow gives 144 px.
        DisplayMetrics dm = holder.itemView.getResources().getDisplayMetrics();
        final int width;

        if (wideLayout) {
            width = (int) (140 * dm.density);
        } else {
            width = (int) (72 * dm.density);
        }

        // The layout params come from inflating against the parent, so they are present here.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = width;
        holder.itemView.setLayoutParams(params);
        // Only the wide layout shows the index title, and it left-aligns the title row; the narrow
        // layout centers it.
        holder.indexTitleView.setVisibility(wideLayout ? View.VISIBLE : View.GONE);
        holder.titleLayout.setGravity(wideLayout ? Gravity.LEFT : Gravity.CENTER);
    }

    public void bindEpisode(ListViewHolder holder, int position) {
        BangumiUniformEpisode episode = getEpisode(position);

        if (episode != null) {
            applyLayout(holder);

            holder.itemView.setTag(episode);
            // In wide layout the title is formatted with the stored keyword, while the narrow
            // layout shows the raw title.
            holder.titleView.setText(wideLayout ? BangumiHelper.formatEpisodeIndex(episode.title, keyword, true) : episode.title);
            // A trailing space is appended only to a non-empty long title; an empty or null long
            // title is passed through unchanged.
            holder.indexTitleView.setText(TextUtils.isEmpty(episode.longTitle) ? episode.longTitle : episode.longTitle + " ");
            boolean selected = episode.epid == selectedEpid;
            Context context = holder.itemView.getContext();

            // Colors are chosen in priority order: selected gets the theme secondary color,
            // already-played gets the tertiary text color, and everything else gets primary text
            // with a gray_dark index title. The playing marker can appear only in that last case,
            // and only outside preview.
            if (selected) {
                holder.titleView.setTextColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.theme_color_secondary));
                holder.indexTitleView.setTextColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.theme_color_secondary));
                holder.badge2View.setVisibility(View.GONE);
            } else if (episode.alreadyShowPlayed) {
                holder.titleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrId(context, android.R.attr.textColorTertiary)));
                holder.indexTitleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrId(context, android.R.attr.textColorTertiary)));
                holder.badge2View.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrId(context, android.R.attr.textColorPrimary)));
                holder.indexTitleView.setTextColor(ColorResolver.getColor(context, ResourceIds2.ColorIds.gray_dark));

                if (!isPreview && episode.epid == playingEpid) {
                    holder.badge2View.setVisibility(View.VISIBLE);
                } else {
                    holder.badge2View.setVisibility(View.GONE);
                }
            }

            holder.itemView.setSelected(selected);

            // The binder returns true when it set a badge, and in that case the playing marker is
            // hidden.
            if (BangumiBadgeBinder.setBadgeFromEpisode(holder.badgeView, episode)) {
                holder.badge2View.setVisibility(View.GONE);
            }

            bindExtra(holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisode((ListViewHolder) holder, position);
    }

    @Override
    public void onReset() {
        episodes.clear();
        playingEpid = -1;
        selectedEpid = -1;
    }

    @Override
    public long getItemId(int position) {
        return getEpisode(position).epid;
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void bindExtra(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ListViewHolder) || position == -1) {
            return;
        }
        ListViewHolder listHolder = (ListViewHolder) holder;
        BangumiUniformEpisode episode = getEpisode(position);
        // Download state icon; redrawn only when the state changed or it was hidden
        int badgeType = BangumiHelper.getDownloadStateIcon(downloadEntries == null ? null : downloadEntries.get(episode.epid));
        if (badgeType == -1) {
            listHolder.badgeImage.setVisibility(View.GONE);
        } else if (listHolder.badgeType != badgeType || listHolder.badgeImage.getVisibility() != View.VISIBLE) {
            listHolder.badgeImage.setImageDrawable(ColorResolver.getDrawable(listHolder.itemView.getContext(), badgeType));
            listHolder.badgeImage.setVisibility(View.VISIBLE);
            // Remembering the drawn type lets later binds skip reloading the same drawable.
            listHolder.badgeType = badgeType;
        }
    }

    @Override
    public int getSelectedPosition() {
        // Does a linear scan for the first matching epid and returns -1 when none matches,
        // including after onReset.
        int size = episodes.size();
        for (int i = 0; i < size; i++) {
            if (episodes.get(i).epid == selectedEpid) return i;
        }
        return -1;
    }

    @Override
    public boolean isEpisodeEnabled(int position) {
        // Checks bounds first; a position counts as enabled only when its episode has a non-null
        // interaction.
        return position >= 0 && position < episodes.size() && episodes.get(position).interaction != null;
    }

    /**
     * Holds one cell's views, looked up once at creation, and acts as the click listener for the
     * whole cell.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout indicatorView;
        public TextView titleView;
        public TextView indexTitleView;
        public TextView badgeView;
        public ImageView badgeImage;
        public View badge2View;
        public LinearLayout titleLayout;
        /**
         * The last download icon drawn into badgeImage; -1 means none has been drawn yet.
         */
        public int badgeType = -1;

        public ListViewHolder(View itemView, boolean wideLayout) {
            super(itemView);
            indicatorView = (FrameLayout) itemView.findViewById(ResourceIds2.Id.indicator);
            titleView = (TextView) itemView.findViewById(ResourceIds2.Id.title);
            indexTitleView = (TextView) itemView.findViewById(ResourceIds2.Id.index_title);
            badgeImage = (ImageView) itemView.findViewById(ResourceIds2.Id.badge1);
            badge2View = itemView.findViewById(ResourceIds2.Id.badge2);
            badgeView = (TextView) itemView.findViewById(ResourceIds2.Id.badge);
            titleLayout = (LinearLayout) itemView.findViewById(ResourceIds2.Id.title_layout);

            itemView.setOnClickListener(this);
        }

        public static ListViewHolder create(ViewGroup parent, boolean wideLayout) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceIds2.LayoutIds.bangumi_item_detail_episode_item, parent, false);
            return new ListViewHolder(v, wideLayout);
        }

        @Override
        public void onClick(View v) {
            // The click is dropped unless the resolved activity implements DetailClickHandler;
            // otherwise the view is passed on with the string "0".
            Activity activity = ThemeUtils.findActivity(v.getContext());
            if (activity instanceof DetailClickHandler) {
                ((DetailClickHandler) activity).onItemClick(v, String.valueOf(0));
            }
        }
    }
}
