/*
 * Backs a grid of episode cells for one season. setSeason copies the season's episodes into a
 * local list and caches the values every row needs: the current episode id, the newest episode id,
 * the finished flag, the season type, and whether any episode has a long title. Each bind passes
 * those values to the row's view holder. A row's colour and badge depend on whether it is the
 * current episode, already played, or the newest episode of an unfinished season. Clicking a row
 * forwards the row view to the hosting activity when that activity is a DetailClickHandler.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import app.player.CallbackViewHolder;
import app.player.ColorResolver;
import app.player.ItemAdapter2;
import app.player.ResourceIds2;
import app.player.ThemeUtils;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends ItemAdapter2 {
    private List<BangumiUniformEpisode> episodes;
    private long currentEpId;
    private boolean isFinished;
    private long seasonId;
    private boolean hasLongTitles;
    private int seasonType;

    public EpisodeListAdapter() {
        setHasStableIds(true);
        this.episodes = new ArrayList<>();
    }

    /**
     * Rebuilds the list from scratch; a null season leaves it empty with both ids at -1. The
     * seasonId field receives BangumiSeasonHelper.getNewestEpId, and bindEpisode compares it with
     * episode ids to place the new-episode badge. Nothing is notified here, so the caller must
     * refresh the view afterwards.
     */
    public void setSeason(BangumiUniformSeason s, long currentEpId) {
        episodes.clear();
        this.seasonId = -1;
        this.currentEpId = -1;
        if (s != null) {
            this.seasonId = BangumiSeasonHelper.getNewestEpId(s);
            this.currentEpId = currentEpId;
            this.isFinished = BangumiSeasonHelper.isPublishFinished(s);
            seasonType = s.seasonType;
            if (!BangumiSeasonHelper.hasNoEpisodes(s)) {
                hasLongTitles = false;
                for (BangumiUniformEpisode episode : s.episodes) {
                    // A single episode with a long title that isn't blank after trimming switches
                    // every row to the two-line layout. A title made only of spaces counts as
                    // absent.
                    if (!TextUtils.isEmpty(episode.longTitle) && !TextUtils.isEmpty(episode.longTitle.trim())) {
                        hasLongTitles = true;
                    }
                    episodes.add(episode);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(parent, this, seasonType);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        if (holder instanceof EpisodeViewHolder) {
            BangumiUniformEpisode episode = episodes.get(holder.getAdapterPosition());
            ((EpisodeViewHolder) holder).seasonType = seasonType;
            ((EpisodeViewHolder) holder).bindEpisode(episode, isFinished, seasonId, currentEpId, hasLongTitles);
        }
    }

    static class EpisodeViewHolder extends CallbackViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView indexTitleView;
        private FrameLayout container;
        private FrameLayout indicator;
        private View badgeView;
        private ImageView badgeImage;
        private TextView badgeText;
        private LinearLayout titleLayout;
        private int seasonType;

        public EpisodeViewHolder(View itemView, ItemAdapter2 adapter, int seasonType) {
            super(itemView, adapter);
            container = (FrameLayout) itemView.findViewById(ResourceIds2.id.contianer);
            indicator = (FrameLayout) itemView.findViewById(ResourceIds2.id.indicator);
            titleView = (TextView) itemView.findViewById(ResourceIds2.id.title);
            indexTitleView = (TextView) itemView.findViewById(ResourceIds2.id.index_title);
            badgeImage = (ImageView) itemView.findViewById(ResourceIds2.id.badge1);
            badgeView = itemView.findViewById(ResourceIds2.id.badge2);
            badgeText = (TextView) itemView.findViewById(ResourceIds2.id.badge);
            titleLayout = (LinearLayout) itemView.findViewById(ResourceIds2.id.title_layout);
            this.seasonType = seasonType;

            itemView.setOnClickListener(this);
        }

        public EpisodeViewHolder(ViewGroup parent, ItemAdapter2 adapter, int seasonType) {
            this(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.layout.bangumi_item_episode_list, parent, false), adapter, seasonType);
        }

        /**
         * Lays out one cell. With long titles, the index is formatted through
         * BangumiHelper.formatEpisodeIndex, aligned left, and the long title is shown below it.
         * Otherwise the raw title is centred alone. Colour priority is current episode first, then
         * already played, then default.
         */
        public void bindEpisode(BangumiUniformEpisode episode, boolean isFinished, long seasonId, long currentEpId, boolean hasLongTitles) {
            // Reset on every bind so a recycled row always starts full width with wrapped height.
            indicator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            indexTitleView.setVisibility(hasLongTitles ? View.VISIBLE : View.GONE);
            titleLayout.setGravity(hasLongTitles ? Gravity.LEFT : Gravity.CENTER);

            itemView.setTag(episode);

            CharSequence index = hasLongTitles ? BangumiHelper.formatEpisodeIndex(episode.title, seasonType, true) : episode.title;
            titleView.setText(index);
            indexTitleView.setText(episode.longTitle);

            boolean currentEp = episode.epid == currentEpId;
            final Context context = itemView.getContext();
            if (currentEp) {
                titleView.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds2.color.theme_color_secondary));
                indexTitleView.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds2.color.theme_color_secondary));

                badgeView.setVisibility(View.GONE);
            } else if (episode.alreadyShowPlayed) {
                titleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrResId(context, android.R.attr.textColorTertiary)));
                indexTitleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrResId(context, android.R.attr.textColorTertiary)));
                badgeView.setVisibility(View.GONE);
            } else {
                titleView.setTextColor(ColorResolver.getColor(context, ThemeUtils.resolveAttrResId(context, android.R.attr.textColorPrimary)));
                indexTitleView.setTextColor(ColorResolver.getColor(context, ResourceIds2.color.gray_dark));

                // The new badge can appear only on the newest episode while the season is
                // unfinished; the current and already-played branches above always hide it.
                if (!isFinished && episode.epid == seasonId) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
            // Selected state lets state-list backgrounds highlight the current episode.
            itemView.setSelected(currentEp);

            // When setBadgeFromEpisode returns true, badgeView is hidden even if the branch above
            // made it visible.
            if (BangumiBadgeBinder.setBadgeFromEpisode(badgeText, episode)) {
                badgeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row view, which carries its episode as its tag, is passed on together with the
            // fixed string "0". Nothing happens when the context's activity isn't a
            // DetailClickHandler.
            Activity activity = ThemeUtils.findActivity(v.getContext());
            if (activity instanceof DetailClickHandler) {
                ((DetailClickHandler) activity).onItemClick(v, 0 + "");
            }
        }
    }

    /**
     * Scans the list in order for the episode whose epid equals the current episode id. It returns
     * -1 when none matches, including after setSeason(null).
     */
    public int indexOfCurrentEpisode() {
        int size = episodes.size();
        for (int i = 0; i < size; i++) {
            if (episodes.get(i).epid == currentEpId) {
                return i;
            }
        }
        return -1;
    }
}
