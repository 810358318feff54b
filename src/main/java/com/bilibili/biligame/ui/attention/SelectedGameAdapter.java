/*
 * Keeps an ordered list of games and shows them as one group through GroupedAdapter, rebuilding
 * the groups after every change. addGame rejects duplicates by gameBaseId and caps the list at 20,
 * and removeAt keeps at least one game. A long press on a row's background hands that holder to
 * the ItemTouchHelper to start a drag.
 */
package com.bilibili.biligame.ui.attention;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.ItemAdapter2;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ToastUtils;

import app.player.ItemTouchHelper;

import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedGameAdapter extends GroupedAdapter {
    SelectedGameAdapter() {}

    @Override
    protected void buildGroups(GroupBuilder builder) {
        if (selectedGames != null && selectedGames.size() > 0) {
            // An empty list adds no group, so nothing is shown; otherwise one group is sized to
            // the list.
            builder.addGroup(selectedGames.size(), 1);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_item_selected_game, parent, false);
        return new SelectedGameHolder(view, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int itemType, View itemView) {
        // itemType serves as the index into selectedGames; an index past the end leaves the holder
        // unbound.
        if (selectedGames.size() > itemType) {
            ((SelectedGameHolder) holder).bindGame(itemType, selectedGames.get(itemType));
            ((SelectedGameHolder) holder).background.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.startDrag(holder);
                }
                // Returning false leaves the long press unconsumed after the drag has started.
                return false;
            });
        }
    }

    void removeAt(Context context, int index) {
        // With one game or fewer, the removal is refused with a toast, so this method never drops
        // the list below one entry.
        if (selectedGames.size() <= 1) {
            ToastUtils.showLong(context, context.getString(AppResources6.StringIds.biligame_add_selected_min_tips));
        } else {
            selectedGames.remove(index);
            // rebuild runs before the notification, so the grouped counts already match the
            // shortened list.
            rebuild(false);
            notifyItemRemoved(index);
        }
    }

    void addGame(Context context, BiligameMainGame game, boolean showOnTop) {
        if (game != null) {
            if (containsGame(game)) {
                ToastUtils.showLong(context, context.getString(AppResources6.StringIds.biligame_add_selected_exist_tips));
            } else if (selectedGames.size() >= 20) {
                ToastUtils.showLong(context, context.getString(AppResources6.StringIds.biligame_add_selected_max_tips));
            } else {
                if (showOnTop) {
                    selectedGames.add(0, game);
                } else {
                    selectedGames.add(game);
                }
                rebuild(false);
                notifyItemInserted(showOnTop ? 0 : selectedGames.size());
            }
        }
    }

    private boolean containsGame(BiligameMainGame game) {
        // Creates the list if it is null before scanning, so addGame can rely on it afterwards.
        if (selectedGames == null) {
            selectedGames = new ArrayList<>();
        }
        for (BiligameMainGame gameInfo : selectedGames) {
            // Duplicates are judged by gameBaseId, not object identity, so two different objects
            // for the same game count as one.
            if (gameInfo.gameBaseId == game.gameBaseId) {
                return true;
            }
        }
        return false;
    }

    private ItemTouchHelper longClickListener;
    /**
     * Package-visible, so other classes in the package can read or change it; within this file
     * only removeAt and addGame change it.
     */
    List<BiligameMainGame> selectedGames = new ArrayList<>();

    void setLongClickListener(ItemTouchHelper helper) {
        this.longClickListener = helper;
    }

    public class SelectedGameHolder extends CallbackViewHolder {

        View background;
        View backgroundDrag;
        StaticImageView icon;
        TextView title;
        ImageView delete;


        public SelectedGameHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            background = itemView.findViewById(AppResources6.IdRes2.background);
            backgroundDrag = itemView.findViewById(AppResources6.IdRes2.background_drag);
            icon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.icon);
            title = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
            delete = (ImageView) itemView.findViewById(AppResources6.IdRes2.delete);
        }

        private void bindGame(int index, BiligameMainGame game) {
            // Reads the entry at index from selectedGames rather than the game argument. The title
            // is gameName, or title when gameName is empty, joined with expandedName by
            // GameStatusUtils.joinNonEmpty.
            GameImageLoader.loadImage(selectedGames.get(index).icon, icon);
            title.setText(GameStatusUtils.joinNonEmpty(TextUtils.isEmpty(selectedGames.get(index).gameName) ?
                            selectedGames.get(index).title :
                            selectedGames.get(index).gameName
                    , selectedGames.get(index).expandedName));
            itemView.setTag(game);
        }
    }
}
