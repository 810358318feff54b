/*
 * Shows recommended strategies as cards in a grouped list. setStrategies stores the list and calls
 * refresh(), and buildGroups declares one group sized to the list with view type 1001.
 * newItemViewHolder inflates a card for that type, and bindView fills the card at the given
 * position. Each card's tag holds the strategy id, and its mask and select-icon views are
 * package-visible so the hosting screen can toggle a selection on them.
 */
package com.bilibili.biligame.ui.strategy.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ItemAdapter2;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.GameStatusUtils;
import app.player.R;

import com.bilibili.biligame.api.BiligameRecommendStrategy;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendStrategyAdapter extends GroupedAdapter {

    /**
     * The caller's list itself is kept, not a copy.
     */
    private List<BiligameRecommendStrategy> strategies = new ArrayList<>();

    public void setStrategies(List<BiligameRecommendStrategy> strategies) {
        // A null list is ignored and the previous strategies stay shown.
        if (strategies == null) {
            return;
        }
        this.strategies = strategies;
        refresh();
    }

    @Override
    protected void buildGroups(GroupBuilder section) {
        // An empty list adds no group, so nothing is shown. Otherwise, for example, 5 strategies
        // make one group of 5 items of type 1001.
        if (!strategies.isEmpty()) {
            section.addGroup(strategies.size(), 1001);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        // 1001 is the same code buildGroups gives the group. Other types get no holder.
        if (viewType == 1001) {
            return RecommendStrategyViewHolder.create(parent, this);
        }
        return null;
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        // The position is passed straight to bind, which uses it as the list index with no offset.
        if (holder instanceof RecommendStrategyViewHolder) {
            ((RecommendStrategyViewHolder) holder).bind(position, strategies);
        }
    }

    static class RecommendStrategyViewHolder extends CallbackViewHolder {

        private StaticImageView coverImage;
        private TextView gameNameText;
        private TextView subscribeCountText;
        View maskView;
        ImageView selectIcon;

        public RecommendStrategyViewHolder(View v, ItemAdapter2 adapter) {
            super(v, adapter);

            this.coverImage = (StaticImageView) v.findViewById(R.id.biligame_item_recommend_strategy_ic);
            this.gameNameText = (TextView) v.findViewById(R.id.biligame_item_recommend_strategy_tv_game_name);
            this.subscribeCountText = (TextView) v.findViewById(R.id.biligame_item_recommend_strategy_tv_subscribe_count);
            this.selectIcon = (ImageView) v.findViewById(R.id.biligame_item_recommend_strategy_iv_select);
            this.maskView = v.findViewById(R.id.biligame_item_recommend_strategy_view_mask);
        }

        public static RecommendStrategyViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.biligame_item_reommend_strategy_card, parent, false);

            RecommendStrategyViewHolder vh = new RecommendStrategyViewHolder(v, adapter);
            return vh;
        }

        public void bind(int pos, List<BiligameRecommendStrategy> strategies) {
            BiligameRecommendStrategy strategy = strategies.get(pos);
            // The cover address is the biligame_http string resource followed by the strategy's
            // gameIcon.
            String icon = coverImage.getContext().getString(R.string.biligame_http) + strategy.gameIcon;
            ImageLoader.getInstance().loadImage(icon, coverImage);

            // Name and expanded name are combined by GameStatusUtils.joinNonEmpty.
            String gameNames = GameStatusUtils.joinNonEmpty(strategy.gameName, strategy.expandedName);
            gameNameText.setText(gameNames);
            // The count is followed by the biligame_subscribe string; for example, 12 becomes "12"
            // plus that suffix.
            String subscribeCount = String.valueOf(strategy.subscribeCount) + subscribeCountText.getContext().getString(R.string.biligame_subscribe);
            subscribeCountText.setText(subscribeCount);
            // The tag is read back as a String by StrategyRecommendActivity's click listener when
            // the card is tapped.
            itemView.setTag(strategy.strategyId);
        }
    }
}
