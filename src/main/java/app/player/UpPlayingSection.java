/*
 * Shows a card section of games that up players are playing, in a horizontally scrolling grid.
 * setGames sets the row count from the list size before handing the list to the nested adapter.
 * refreshPlayingCount triggers a partial rebind that refreshes only an item's action button
 * through the "button" payload. The nested holders reuse the up-playing list's view holder with a
 * discover-specific layout.
 */
package app.player;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameUpPlayingGame;

import java.util.List;

public class UpPlayingSection extends BaseSectionHolder {

    private UpPlayingAdapter adapter;
    private GridLayoutManager layoutManager;

    @Override
    public void bind(Object data) {
        setGames((List<BiligameUpPlayingGame>) data);
    }

    public static UpPlayingSection create(@NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new UpPlayingSection(LayoutInflater.from(parent.getContext()), parent, callback);
    }

    private UpPlayingSection(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);

        itemView.setBackgroundResource(AppResources6.DrawableIds.biligame_bg_card_square);

        layoutManager = new GridLayoutManager(parent.getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UpPlayingAdapter(inflater);
        // Nested items report to the outer callback's listener.
        adapter.setListener(getCallback().listener);
        recyclerView.setAdapter(adapter);

        groupTitle.setText(AppResources6.StringIds.biligame_toolbar_title_up_playing_game);
    }

    public void refreshPlayingCount(int count) {
        // The argument is used as the adapter position to refresh, and the non-empty payload
        // routes the rebind to updateAction instead of a full bind.
        adapter.notifyItemChanged(count, "button");
    }

    public void setGames(List<BiligameUpPlayingGame> games) {
        int total = games == null ? 0 : games.size();
        // One game or none uses a single row, and two or more use two rows; for example, five
        // games fill two rows of three columns with the last cell empty.
        layoutManager.setSpanCount(total > 1 ? 2 : 1);
        adapter.setItems(games);
    }

    public static class UpPlayingItemHolder extends
            UpPlayingGameFragment.UpPlayingViewHolder {

        private UpPlayingItemHolder(ViewGroup parent, @LayoutRes int layoutRes,
                                    ItemAdapter2 callback) {
            super(parent, layoutRes, callback);
        }

        private void updateAction(BiligameUpPlayingGame game) {
            // The button is bound with the game and with the download info looked up by the game's
            // Android package name.
            actionButton.bind(game, getDownloadInfo(game.androidPkgName));
        }
    }

    private static class UpPlayingAdapter extends BaseItemAdapter<BiligameUpPlayingGame> {

        private UpPlayingAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return new UpPlayingItemHolder(parent,
                    AppResources6.LayoutIds.biligame_game_list_item_up_playing_discover, this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position,
                                     @NonNull List payloads) {
            // With no payload the full item bind runs; with any payload only the action button is
            // refreshed, and the rest of the row stays as it was.
            if (payloads.isEmpty()) {
                bindItemViewHolder((CallbackViewHolder) holder, position);
            } else {
                if (holder instanceof UpPlayingItemHolder) {
                    BiligameUpPlayingGame game = items.get(position);
                    ((UpPlayingItemHolder) holder).updateAction(game);
                }
            }
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View view) {
            if (holder instanceof UpPlayingItemHolder) {
                ((UpPlayingItemHolder) holder).bind(items.get(position));
            }
        }
    }
}
