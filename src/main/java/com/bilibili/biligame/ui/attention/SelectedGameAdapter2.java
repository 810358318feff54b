/*
 * Lists selected games in a single grouped section, each row showing an icon and a title with the
 * delete icon hidden. setGames replaces the contents, appendGames adds to them and clearGames
 * empties them. Each of these calls refresh, which rebuilds the group through buildGroups. Rows
 * are bound by position against the adapter's own games list.
 */
package com.bilibili.biligame.ui.attention;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;

import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedGameAdapter2 extends GroupedAdapter {

    List<BiligameMainGame> games = new ArrayList<>();

    SelectedGameAdapter2() {
    }

    void appendGames(List<BiligameMainGame> games) {
        if (games != null) {
            // There is no duplicate check, so appending the same game twice shows two rows.
            this.games.addAll(games);
            refresh();
        }
    }

    void setGames(List<BiligameMainGame> games) {
        if (games != null) {
            this.games.clear();
            // Copies the elements into the adapter's own list, so later changes to the caller's
            // list do not affect it.
            this.games.addAll(games);
            refresh();
        }
    }

    public void clearGames() {
        games.clear();
        refresh();
    }

    @Override
    protected void buildGroups(GroupedAdapter.GroupBuilder builder) {
        if (games != null && games.size() > 0) {
            // One group of view type 1 holds every game; an empty list adds no group.
            builder.addGroup(games.size(), 1);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is inflated whatever the view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_item_selected_game, parent, false);
        return new SelectedGameHolder(view, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        // Positions past the end of games leave the holder unbound.
        if (games.size() > position) {
            ((SelectedGameHolder) holder).bind(position, games.get(position));
        }
    }

    /**
     * An inner, non-static class, so bind can read the enclosing adapter's games list.
     */
    public class SelectedGameHolder extends CallbackViewHolder {

        View background;
        StaticImageView icon;
        TextView titleText;
        ImageView deleteIcon;

        public SelectedGameHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);

            background = itemView.findViewById(AppResources6.IdRes2.background);
            icon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.icon);
            titleText = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
            deleteIcon = (ImageView) itemView.findViewById(AppResources6.IdRes2.delete);
        }

        private void bind(int position, final BiligameMainGame game) {
            itemView.setTag(game);
            deleteIcon.setVisibility(View.GONE);
            // The icon and title are read from games at position; the game argument is used only
            // as the tag.
            GameImageLoader.loadImage(games.get(position).icon, icon);
            // The title is gameName, or title when gameName is empty, joined with expandedName by
            // joinNonEmpty.
            titleText.setText(GameStatusUtils.joinNonEmpty(TextUtils.isEmpty(games.get(position).gameName) ? games.get(position).title : games.get(position).gameName, games.get(position).expandedName));
        }
    }
}
