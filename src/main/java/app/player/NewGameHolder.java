/*
 * Shows newly recommended games as a section of icon-and-title items. setupViews sets the section
 * title and attaches a NewGameAdapter that uses the outer callback's listener. bindGames passes
 * the list to that adapter, which builds one NewGameItemHolder per game.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class NewGameHolder extends BaseSectionHolder {
    private NewGameAdapter gameAdapter;

    @Override
    public void bind(Object data) {
        // An unchecked cast: a list of another element type fails only when an item holder casts
        // its element.
        bindGames((List<BiligameHotGame>) data);
    }

    public NewGameHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                         @NonNull ItemAdapter2 callback) {
        super(inflater, parent, callback);
    }

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);
        groupTitle.setText(AppResources6.StringIds.biligame_toolbar_title_new_game_recommend);
        gameAdapter = new NewGameAdapter(inflater);
        gameAdapter.setListener(getCallback().listener);
        recyclerView.setAdapter(gameAdapter);
    }

    /**
     * Replaces the adapter's whole item list.
     */
    public void bindGames(List<BiligameHotGame> items) {
        gameAdapter.setItems(items);
    }

    private static class NewGameAdapter extends BaseItemAdapter<BiligameHotGame> {

        private NewGameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return NewGameItemHolder.create(inflater, parent, this);
        }
    }


    public static class NewGameItemHolder extends CallbackViewHolder implements Bindable {
        private StaticImageView iconView;
        private TextView titleView;

        @Override
        public void bind(Object data) {
            bindGame((BiligameHotGame) data);
        }

        /**
         * Unlike the other item holders, create is public, so code outside this adapter can also
         * build these items.
         */
        public static NewGameItemHolder create(LayoutInflater inflater, ViewGroup parent,
                                               ItemAdapter2 callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_featured_new_game, parent, false);
            return new NewGameItemHolder(itemView, callback);
        }

        private NewGameItemHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            iconView = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
            titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.title);
        }

        public void bindGame(BiligameHotGame item) {
            GameImageLoader.loadImage(item.icon, iconView);
            // getDisplayTitle chooses the shown title from the game, without the gameBaseId 49
            // special case used in the recommend and featured cards.
            titleView.setText(GameStatusUtils.getDisplayTitle(item));
            itemView.setTag(item);
        }
    }

}
