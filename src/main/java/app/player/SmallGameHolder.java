/*
 * Section holder that shows a horizontal row of small games under a title and a visible subtitle;
 * each item shows an icon, a name and a play count. bind receives the game list and forwards it to
 * an inner GameAdapter. That adapter builds a GameItemHolder for each item and binds it through
 * Bindable. The inner adapter is created during the superclass constructor, through setupViews,
 * and gets the listener from this holder's callback.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameDiscoverGame;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class SmallGameHolder extends BaseSectionHolder {
    /**
     * Assigned in setupViews, which runs in the superclass constructor. It must keep no
     * initializer, or that initializer would overwrite the assignment.
     */
    private GameAdapter adapter;

    @Override
    public void bind(Object object) {
        // Unchecked cast: the bound object must be a List of BiligameDiscoverGame.
        setGames((List<BiligameDiscoverGame>) object);
    }

    public SmallGameHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 adapter,
                           boolean fromDiscover) {
        super(inflater, parent, adapter);
        // Outside the discover case, the title row gets a fixed height from the biligame_dip_40
        // dimension.
        if (!fromDiscover) {
            if (groupTitle.getLayoutParams() != null) {
                groupTitle.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_40);
            }
        }
    }

    @Override
    protected void setupViews(@NonNull LayoutInflater inflater) {
        super.setupViews(inflater);
        itemView.setBackgroundResource(AppResources6.DrawableRes2.biligame_bg_card_square);
        adapter = new GameAdapter(inflater);
        // The inner adapter receives the listener from this holder's callback, so the inner items
        // report to the same listener.
        adapter.setListener(getCallback().listener);
        recyclerView.setAdapter(adapter);
        // The view is inflated against the parent, so its params follow the parent's type. The top
        // margin is set only when those params support margins.
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, itemView.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_16), 0, 0);
        }
        groupSubTitle.setVisibility(View.VISIBLE);
        groupTitle.setText(AppResources6.StringIds.biligame_small_game_title);
    }

    public void setGames(List<BiligameDiscoverGame> list) {
        adapter.setItems(list);
    }

    public void setTitleAndSubTitle(String title, String subTitle) {
        // An empty title falls back to the default small-game title. The subtitle is set as given,
        // even if it is empty.
        if (!TextUtils.isEmpty(title)) {
            groupTitle.setText(title);
        } else {
            groupTitle.setText(AppResources6.StringIds.biligame_small_game_title);
        }
        groupSubTitle.setText(subTitle);
    }

    private static class GameAdapter extends BaseItemAdapter<BiligameDiscoverGame> {

        private GameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored, so every item uses the same small game layout.
            return GameItemHolder.create(inflater, parent, this);
        }
    }

    public static class GameItemHolder extends CallbackViewHolder implements Bindable {
        private StaticImageView icon;
        private TextView title;
        private TextView desc;

        @Override
        public void bind(Object object) {
            bindGame((BiligameDiscoverGame) object);
        }

        public static GameItemHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 adapter) {
            View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_group_game_small, parent, false);
            return new GameItemHolder(view, adapter);
        }

        private GameItemHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            icon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_icon);
            title = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_name);
            desc = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_desc);
        }

        public void bindGame(BiligameDiscoverGame game) {
            GameImageLoader.loadImage(game.icon, icon);
            title.setText(GameStatusUtils.joinNonEmpty(game.title, game.expandedName));
            desc.setText(GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum));
            // The row's tag holds the bound game, for code that reads it back from the view.
            itemView.setTag(game);
        }
    }
}
