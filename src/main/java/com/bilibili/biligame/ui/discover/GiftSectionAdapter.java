/*
 * Shows one game's gift summary as a single list item: `setData` stores a non-null summary and
 * rebuilds, `configureAdapter` adds one group only when data exists, and `GiftAllViewHolder` fills
 * in the game header. The holder points its nested RecyclerView at the shared `GiftDetailAdapter`
 * and passes it the summary and its gift list. `filter` sends a keyword to that same nested
 * adapter.
 */
package com.bilibili.biligame.ui.discover;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.R;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.GroupedAdapter;
import app.player.BaseLoadingAdapter;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameGift;
import com.bilibili.biligame.api.BiligameGiftGameSummary;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class GiftSectionAdapter extends BaseLoadingAdapter {
    /**
     * Sole view type; `createItemViewHolder` returns null for any other.
     */
    private final int holderType = 1002;

    private BiligameGiftGameSummary discoverData;

    /**
     * One nested adapter instance, reused by every bind and targeted by `filter`.
     */
    public GiftDetailAdapter adapter = new GiftDetailAdapter();

    public void setData(BiligameGiftGameSummary data) {
        // Null is ignored, so the last summary stays shown.
        if (null != data) {
            this.discoverData = data;
            refresh();
        }
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        if (null != discoverData) {
            builder.addGroup(1, holderType);
        }
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (holderType == viewType) {
            return new GiftAllViewHolder(parent, this);
        }
        return null;
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View v) {
        if (holder instanceof GiftAllViewHolder) {
            ((GiftAllViewHolder) holder).bind(discoverData);
        }
    }

    public void filter(String keyword) {
        if (null != adapter) {
            adapter.markReceived(keyword);
        }
    }

    public class GiftAllViewHolder extends CallbackViewHolder {
        StaticImageView icon = itemView.findViewById(R.id.biligame_item_discover_gift_all_icon);
        TextView gameName = itemView.findViewById(R.id.biligame_item_discover_gift_all_game);
        TextView gameCount = itemView.findViewById(R.id.biligame_item_discover_gift_game_all_count);
        RecyclerView gameList = itemView.findViewById(R.id.biligame_item_discover_gift_all_list);

        private GiftAllViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.biligame_discover_gift_all_item, parent, false), adapter);
        }

        /**
         * A summary with no gifts leaves the views as they are, with no tag, header or list
         * update.
         */
        public void bind(BiligameGiftGameSummary data) {
            List<BiligameGift> list = data.giftList;
            if (null == list || list.size() == 0) {
                return;
            }
            // The view's tag carries the summary for code that reads it from the item view.
            itemView.setTag(data);
            GameImageLoader.loadImage(data.gameIcon, icon);
            gameName.setText(GameStatusUtils.joinNonEmpty(data.gameName, data.expandedName));
            gameCount.setText(String.valueOf(data.giftCount));

            // A new vertical layout manager is created on every bind and replaces the old one.
            LinearLayoutManager layoutManager = new LinearLayoutManager(gameList.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            gameList.setLayoutManager(layoutManager);
            gameList.setAdapter(GiftSectionAdapter.this.adapter);
            // The summary is set on the shared adapter before its gifts, so the adapter already
            // has it when the gift list arrives.
            GiftSectionAdapter.this.adapter.giftData = data;
            GiftSectionAdapter.this.adapter.setGifts(data.giftList);
        }
    }
}
