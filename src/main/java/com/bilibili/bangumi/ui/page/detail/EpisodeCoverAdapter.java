/*
 * Shows a season's episodes as cover cards in a RecyclerView. Callers push state in through the
 * setters: the episode list, the download entries, the preview flag, the playing and focused
 * episode ids, and the cover-mode flag. These setters only store the value and do not notify the
 * RecyclerView themselves. Binding reads the stored state to choose the title color, the playing
 * marker (badge2View), the release-date overlay, the text badge and the download icon. Item ids
 * are episode epids, and a click on a card is forwarded to the hosting activity when it implements
 * DetailClickHandler.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.ColorResolver;
import app.player.LongSparseArray2;
import app.player.ResourceIds2;
import app.player.ThemeUtils;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.List;

public class EpisodeCoverAdapter extends BangumiDetailAdapter {
    /**
     * The adapter's own list; setEpisodes replaces its contents rather than the reference, which
     * lets the field stay final.
     */
    private final List<BangumiUniformEpisode> episodes;
    /**
     * The epid of the playing episode, and on the next line the focused one; onReset sets both to
     * -1.
     */
    private long playingEpid;
    private long selectedEpid;
    private int keyword;
    /**
     * Download entries keyed by epid. The field stays null until onDownloadEntriesChanged runs,
     * and bindExtra treats null as having no downloads.
     */
    private LongSparseArray2<VideoDownloadEntry<?>> downloadEntries;
    /**
     * While true, the playing marker is never shown.
     */
    private boolean isPreview;
    /**
     * Set by setLoading and passed to every holder created after that call.
     */
    private boolean coverMode;


    public EpisodeCoverAdapter() {
        // Stable ids make RecyclerView match rows by epid across updates, so epids must be unique
        // within the list.
        setHasStableIds(true);
        episodes = new ArrayList<>();
    }

    @Override
    public void setEpisodes(List episodes, int keyword) {
        // Clearing first means a null or empty argument leaves the adapter empty.
        this.episodes.clear();
        if (episodes != null && !episodes.isEmpty()) {
            this.episodes.addAll(episodes);
        }

        this.keyword = keyword;
    }

    @Override
    public void onDownloadEntriesChanged(LongSparseArray2 downloadEntries) {
        // Keeps the caller's map by reference; later changes to it show up on the next bind.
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
        this.coverMode = wideLayout;
    }

    /**
     * Has no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public BangumiUniformEpisode getEpisode(int position) {
        return episodes.get(position);
    }

    public CoverViewHolder createHolder(ViewGroup parent, int viewType) {

        return CoverViewHolder.create(parent, coverMode);

    }

    public void bindEpisode(CoverViewHolder holder, int position) {
        BangumiUniformEpisode episode = getEpisode(position);
        // The tag is set before the null check, so a recycled view never keeps the tag of an
        // earlier episode.
        holder.itemView.setTag(episode);

        if (episode != null) {
            boolean selected = episode.epid == selectedEpid;
            Context context = holder.itemView.getContext();

            // Colors are chosen in priority order: selected beats already-played, which beats
            // plain. Only the plain branch can show the playing marker, and only outside preview
            // for the playing epid. A selected episode that is also playing therefore gets a pink
            // title and no marker.
            if (selected) {
                holder.titleView.setTextColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.daynight_color_theme_pink));
                holder.badge2View.setVisibility(View.GONE);
            } else if (episode.alreadyShowPlayed) {
                holder.titleView.setTextColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.daynight_color_text_supplementary_light));
                holder.badge2View.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.daynight_color_text_title));

                if (!isPreview && episode.epid == playingEpid) {
                    holder.badge2View.setVisibility(View.VISIBLE);
                } else {
                    holder.badge2View.setVisibility(View.GONE);
                }
            }

            // The load is reported to ImageLoadMonitor through its listener.
            ImageLoader.getInstance().loadImageWithListener(episode.cover, holder.coverView, ImageLoadMonitor.INSTANCE);

            // The darkening overlay goes with the release date, and it is cleared when there is
            // none so a recycled cover does not keep it.
            if (TextUtils.isEmpty(episode.releaseDate)) {
                holder.playTimeView.setVisibility(View.GONE);
                holder.coverView.getHierarchy().setOverlayImage(null);
            } else {
                holder.playTimeView.setVisibility(View.VISIBLE);
                holder.playTimeView.setText(episode.releaseDate);
                holder.coverView.getHierarchy().setOverlayImage(android.support.v4.content.ContextCompat.getDrawable(holder.itemView.getContext(), ResourceIds2.Drawable2.bangumi_shape_rect_grad_black_alpha60_trans));
            }

            // A space is added only after a non-empty title. "EP1" and "Pilot" give "EP1 Pilot",
            // an empty title gives "Pilot", and both empty give "".
            String title = TextUtils.isEmpty(episode.title) ? "" : episode.title + " ";
            String longTitle = TextUtils.isEmpty(episode.longTitle) ? "" : episode.longTitle;
            holder.titleView.setText(title.concat(longTitle));

            holder.itemView.setSelected(selected);
            // A text badge hides the playing marker even if the earlier branch showed it. Without
            // a badge, the view is made INVISIBLE, so it still takes its layout space.
            if (!TextUtils.isEmpty(episode.badge)) {
                holder.vipBadgeView.setVisibility(View.VISIBLE);
                holder.vipBadgeView.setBadgeType(episode.badgeType);
                holder.vipBadgeView.setText(episode.badge);
                holder.badge2View.setVisibility(View.GONE);
            } else {
                holder.vipBadgeView.setVisibility(View.INVISIBLE);
            }
            // The download icon is drawn last, after all the text state above.
            bindExtra(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisode((CoverViewHolder) holder, position);
    }

    @Override
    public void onReset() {
        episodes.clear();
        // After the reset, getSelectedPosition reports -1 unless some episode has epid -1.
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
    public int getSelectedPosition() {
        // Does a linear scan and returns the first episode whose epid matches, or -1 when none
        // does.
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

    @Override
    public void bindExtra(RecyclerView.ViewHolder holder, int position) {
        // Position -1 (RecyclerView.NO_POSITION) is skipped so that getEpisode is never called
        // with it; holders of other types are ignored.
        if (!(holder instanceof CoverViewHolder) || position == -1) {
            return;
        }
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        BangumiUniformEpisode episode = getEpisode(position);
        if (episode == null) return;

        // The entry is null when no map has been given or the epid has no entry. A return of -1
        // from getDownloadStateIcon hides the icon.
        VideoDownloadEntry<?> entry = downloadEntries == null ? null : downloadEntries.get(episode.epid);
        Context context = viewHolder.itemView.getContext();

        // Download state icon; redrawn only when the state changed or it was hidden
        int badgeType = BangumiHelper.getDownloadStateIcon(entry);
        if (badgeType == -1) {
            viewHolder.cacheBadge.setVisibility(View.GONE);
        } else if (viewHolder.badgeType != badgeType || viewHolder.cacheBadge.getVisibility() != View.VISIBLE) {
            viewHolder.cacheBadge.setImageDrawable(ColorResolver.getDrawable(context, badgeType));
            viewHolder.cacheBadge.setVisibility(View.VISIBLE);
            // Remembering the drawn type in the holder lets later binds skip reloading the same
            // drawable.
            viewHolder.badgeType = badgeType;
        }
    }

    /**
     * Holds the views of one cover card, looked up once when the card is created, and listens for
     * clicks on the whole card.
     */
    public static class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout indicatorView;
        public TextView titleView;
        public TextView playTimeView;
        public ScalableImageView coverView;
        public BadgeTextView vipBadgeView;
        public ImageView cacheBadge;
        public View badge2View;
        /**
         * The last download icon drawn into cacheBadge; it starts at -1, so the first real icon is
         * always drawn.
         */
        public int badgeType = -1;

        public CoverViewHolder(View itemView, boolean wideLayout) {
            super(itemView);
            indicatorView = (FrameLayout) itemView.findViewById(ResourceIds2.Id.indicator);
            titleView = (TextView) itemView.findViewById(ResourceIds2.Id.title);
            playTimeView = (TextView) itemView.findViewById(ResourceIds2.Id.playTime);
            cacheBadge = (ImageView) itemView.findViewById(ResourceIds2.Id.cache_badge);
            coverView = (ScalableImageView) itemView.findViewById(ResourceIds2.Id.coverIV);
            badge2View = itemView.findViewById(ResourceIds2.Id.badge2);
            vipBadgeView = (BadgeTextView) itemView.findViewById(ResourceIds2.Id.vip_badge);
            // The badge2 view may be absent from the layout, so the rounded background is applied
            // only when it is found.
            if (badge2View != null) {
                ColorResolver.setBackground(badge2View, createCornerBackground(itemView.getContext()));
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Builds a rectangle with corners from the corner_radius dimension, filled with the
         * theme's secondary color.
         */
        static GradientDrawable createCornerBackground(Context context) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(context.getResources().getDimensionPixelOffset(ResourceIds2.Dimen.corner_radius));
            background.setColor(ThemeUtils.getThemedColor(context, ResourceIds2.ColorIds.theme_color_secondary));
            return background;
        }

        public static CoverViewHolder create(ViewGroup parent, boolean coverMode) {
            // Passing attachToRoot false takes layout params from the parent and leaves attaching
            // the view to RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceIds2.LayoutIds.bangumi_item_detail_episode_cover_item, parent, false);
            return new CoverViewHolder(v, coverMode);
        }

        @Override
        public void onClick(View v) {
            // findActivity resolves the view's context to an activity. The click is dropped unless
            // that activity implements DetailClickHandler, and the view is passed with the string
            // "0".
            Activity activity = ThemeUtils.findActivity(v.getContext());
            if (activity instanceof DetailClickHandler) {
                ((DetailClickHandler) activity).onItemClick(v, String.valueOf(0));
            }
        }
    }
}
