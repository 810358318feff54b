/*
 * Shows related games as single text rows with the search keyword highlighted in each row. The
 * owner passes a keyword and a result list to updateGames. The adapter copies the list into its
 * own, builds one group sized from it, and binds each row from the game at that position. Each
 * bound row combines the game's two name fields and highlights the keyword in them.
 */
package com.bilibili.biligame.ui.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ItemAdapter2;
import app.player.BaseLoadingAdapter;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.GameStatusUtils;
import app.player.ListUtils;
import app.player.R;
import app.player.SearchHighlighter;

import com.bilibili.biligame.api.BiligameSimpleGame;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索相关游戏适配器
 */

public class RelationGameAdapter extends BaseLoadingAdapter {
    private String keyword = "";
    private List<BiligameSimpleGame> games = new ArrayList<>();

    public void updateGames(String keyword, List<BiligameSimpleGame> games) {
        this.keyword = keyword;
        // The list is cleared and refilled rather than replaced by the caller's reference, so a
        // null or empty input leaves zero rows and later changes to the caller's list do not reach
        // the adapter.
        this.games.clear();
        if (!ListUtils.isListEmpty(games)) {
            this.games.addAll(games);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // The group is sized from games.size(), so it only matches the data after updateGames has
        // filled the list.
        builder.addGroup(games.size(), 0);
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return RelationViewHolder.create(parent, this);
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View itemView) {
        // position indexes games directly, so it has to agree with the single group built in
        // configureAdapter.
        if (holder instanceof RelationViewHolder) {
            ((RelationViewHolder) holder).bind(games.get(position), keyword);
        }
    }

    public static class RelationViewHolder extends CallbackViewHolder {
        TextView label;
        public static RelationViewHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.biligame_item_search_relation, parent, false);
            return new RelationViewHolder(v, callback);
        }

        private RelationViewHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            // The inflated row layout's root is itself the TextView, so the item view is cast
            // directly.
            label = (TextView) itemView;
        }

        void bind(BiligameSimpleGame item, String keyword) {
            // The game name and expanded name are combined first, so the keyword is highlighted
            // wherever it appears in the resulting text.
            String source = GameStatusUtils.joinNonEmpty(item.gameName,  item.expandedName);
            CharSequence result = SearchHighlighter.highlightMatch(source, keyword,
                    Color.parseColor("#f8f8ff"));
            label.setText(result);
        }
    }
}
