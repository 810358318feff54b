/*
 * Lists a title's seasons as a row of joined segments and highlights the one whose id equals
 * currentSeasonId. getItemViewType picks first, middle or last from the position, and
 * newItemViewHolder turns that into a SeasonHolder subclass whose drawables fit that end of the
 * row. bindView then passes each item and its selected state to bindSeason. An unselected
 * indicator carries its season as a view tag, which recycleHolder clears when the view is
 * recycled.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;
import player.R;
import app.player.ThemeUtils;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.magicasakura.widgets.TintFrameLayout;

import java.util.List;

public class BangumiSeasonAdapter extends ItemAdapter2 {

    /**
     * Kept as passed in, not copied, so clearSeasons also empties the caller's list.
     */
    private List<BangumiUniformSeason> seasons;
    private String currentSeasonId;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routes recycling through recycleHolder, so the indicator tag is cleared on top of the
        // base class's own handling.
        recycleHolder((CallbackViewHolder) holder);
    }

    public BangumiSeasonAdapter(List<BangumiUniformSeason> seasons, String currentSeasonId) {
        this.seasons = seasons;
        this.currentSeasonId = currentSeasonId;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_season_item, parent, false);
        // view types: 1 = first, 3 = last, anything else = middle
        if (viewType == 1) {
            return new FirstSeasonHolder(view, this);
        } else if (viewType == 3) {
            return new LastSeasonHolder(view, this);
        }
        return new MiddleSeasonHolder(view, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        BangumiUniformSeason item = seasons.get(position);
        if (holder instanceof SeasonHolder) {
            SeasonHolder h = (SeasonHolder) holder;
            // Selection compares seasonId with equals, so no item may have a null seasonId.
            h.bindSeason(item, item.seasonId.equals(currentSeasonId));
            // Every bound holder gets a reference to the current season, whatever its own
            // position. When no id matches, the field keeps whatever it held before; with
            // duplicate ids, the last match wins.
            for (BangumiUniformSeason s : seasons) {
                if (s.seasonId.equals(currentSeasonId)) {
                    h.currentSeason = s;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-item list shows a single first segment. Two items
        // give types 1 and 3, and five give 1, 2, 2, 2, 3.
        if (position == 0) {
            return 1;
        } else if (position == seasons.size() - 1) {
            return 3;
        }
        return 2;
    }

    public void recycleHolder(CallbackViewHolder holder) {
        // Base recycling runs first; the tag is cleared afterwards so a reused view does not still
        // point at an old season.
        super.onViewRecycled(holder);
        if (holder instanceof SeasonHolder) {
            ((SeasonHolder) holder).indicatorView.setTag(null);
        }
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    /**
     * Falls back to 0 when no season matches, which a caller cannot tell apart from the first
     * season being current.
     */
    public int findCurrentSeasonPosition() {
        for (int i = 0, size = seasons.size(); i < size; i++) {
            if (seasons.get(i).seasonId.equals(currentSeasonId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only stores the id; the adapter must be notified to rebind before the new selection shows.
     */
    public void setCurrentSeasonId(String currentSeasonId) {
        this.currentSeasonId = currentSeasonId;
    }

    public void clearSeasons() {
        // The count is taken before clearing, because getItemCount reads the list and would return
        // 0 afterwards, leaving nothing to report as removed.
        int pos = getItemCount();
        seasons.clear();
        notifyItemRangeRemoved(0, pos);
    }

    /**
     * Holder shared by the three row positions; subclasses supply only the drawable resources for
     * their end of the row.
     */
    public static abstract class SeasonHolder extends CallbackViewHolder {

        public TintFrameLayout indicatorView;
        TextView titleView;
        View badgeView;
        public BangumiUniformSeason currentSeason;

        public SeasonHolder(View itemView, ItemAdapter2 host) {
            super(itemView, host);
            titleView = (TextView) BangumiHelper.findView(itemView, R.id.title);
            indicatorView = (TintFrameLayout) BangumiHelper.findView(itemView, R.id.indicator);
            badgeView = BangumiHelper.findView(itemView, R.id.badge);
            // Called from the constructor, so a subclass's resource getters run before its own
            // constructor body and must not depend on its fields.
            indicatorView.setBackgroundResource(getBackgroundRes());
            // The MULTIPLY tint applies the selector color over the background.
            indicatorView.setBackgroundTintList(R.color.bangumi_selector_detail_season_item, PorterDuff.Mode.MULTIPLY);
        }

        /**
         * A null item leaves the view as it was.
         */
        protected void bindSeason(BangumiUniformSeason item, boolean current) {
            if (item == null)
                return;
            titleView.setText(item.seasonTitle);
            int themeColor;
            Context context = itemView.getContext();
            // The current season gets the secondary theme color and the selected indicator, and
            // its indicator tag is dropped. Its isNew is cleared on the model itself, so its badge
            // stays hidden even after another season is selected.
            if (current) {
                themeColor = ThemeUtils.getThemeColor(context, R.color.theme_color_secondary);
                indicatorView.setForegroundResource(getSelectedIndicatorRes());
                indicatorView.setTag(null);
                titleView.setTextColor(themeColor);
                if (item != null) {
                    item.isNew = false;
                }
                badgeView.setVisibility(View.GONE);
            } else {
                // Other seasons use the primary text color and keep their item as the indicator's
                // tag; their badge shows only while isNew is true.
                themeColor = ThemeUtils.getThemeAttrColor(context, android.R.attr.textColorPrimary);
                indicatorView.setForegroundResource(getUnselectedIndicatorRes());
                indicatorView.setTag(item);
                titleView.setTextColor(themeColor);
                if (item != null && item.isNew) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Applied once, in the constructor.
         */
        protected abstract int getBackgroundRes();

        protected abstract int getSelectedIndicatorRes();

        protected abstract int getUnselectedIndicatorRes();
    }

    /**
     * Used for position 0.
     */
    static class FirstSeasonHolder extends SeasonHolder {
        public FirstSeasonHolder(View itemView, ItemAdapter2 host) {
            super(itemView, host);
        }

        @Override
        protected int getBackgroundRes() {
            return R.drawable.bangumi_detail_ic_season_first;
        }

        @Override
        protected int getSelectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_first;
        }

        @Override
        protected int getUnselectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_first_unselect;
        }
    }

    /**
     * Used for every position between the first and the last.
     */
    static class MiddleSeasonHolder extends SeasonHolder {
        public MiddleSeasonHolder(View itemView, ItemAdapter2 host) {
            super(itemView, host);
        }

        @Override
        protected int getBackgroundRes() {
            return R.drawable.bangumi_detail_ic_season_middle;
        }

        @Override
        protected int getSelectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_mid;
        }

        @Override
        protected int getUnselectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_mid_unselect;
        }
    }

    /**
     * Used for the final position when the list has more than one item.
     */
    static class LastSeasonHolder extends SeasonHolder {
        public LastSeasonHolder(View itemView, ItemAdapter2 host) {
            super(itemView, host);
        }

        @Override
        protected int getBackgroundRes() {
            return R.drawable.bangumi_detail_ic_season_last;
        }

        @Override
        protected int getSelectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_last;
        }

        @Override
        protected int getUnselectedIndicatorRes() {
            return R.drawable.selector_bangumi_season_indicator_last_unselect;
        }
    }
}
