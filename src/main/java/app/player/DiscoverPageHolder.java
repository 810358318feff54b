/*
 * Shows one discover section as a card with a title, a subtitle and a horizontal list of games.
 * The section holder builds a nested adapter whose holder kind is fixed by the itemType passed at
 * creation, uses a RecycledViewPool supplied by the caller, and forwards the outer callback's
 * listener to the nested items. Binding a page pushes its games into the nested adapter and fills
 * the header. Each game holder tags its view with its game, and a spacing decoration widens the
 * gaps at both ends of the row.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameDiscoverGame;
import com.bilibili.biligame.api.BiligameDiscoverPage;
import com.bilibili.lib.image.drawee.StaticImageView;

public class DiscoverPageHolder extends BaseSectionHolder {

    private BiligameDiscoverPage page;
    private GameAdapter adapter;

    @Override
    public void bind(Object data) {
        bind((BiligameDiscoverPage) data);
    }

    public static DiscoverPageHolder create(@NonNull ViewGroup parent,
                                            @NonNull ItemAdapter2 callback,
                                            int itemType,
                                            @NonNull RecyclerView.RecycledViewPool viewPool) {
        return new DiscoverPageHolder(LayoutInflater.from(parent.getContext()), parent, callback, itemType, viewPool);
    }

    private DiscoverPageHolder(@NonNull LayoutInflater inflater,
                               @NonNull ViewGroup parent,
                               @NonNull ItemAdapter2 callback,
                               int itemType,
                               @NonNull RecyclerView.RecycledViewPool viewPool) {
        super(inflater, parent, callback);

        // The nested adapter takes its listener from the outer callback, so clicks on game rows
        // reach the same listener as the outer list.
        this.adapter = new GameAdapter(inflater, itemType);
        this.adapter.setListener(getCallback().listener);
        this.recyclerView.setAdapter(adapter);
        // The pool comes from the caller, so several section holders can reuse each other's game
        // item views.
        recyclerView.setRecycledViewPool(viewPool);
        itemView.setBackgroundResource(AppResources6.DrawableIds.biligame_bg_card_square);
        groupSubTitle.setVisibility(View.VISIBLE);

        recyclerView.addItemDecoration(new GameSpacingDecoration(itemView.getContext()));
    }

    public BiligameDiscoverPage getPage() {
        return page;
    }

    /**
     * A null page leaves the adapter and header untouched but is still stored, so getPage then
     * returns null.
     */
    public void bind(BiligameDiscoverPage page) {
        if (page != null) {
            adapter.setDisplayType(page.type);
            adapter.setItems(page.gameList);
            // An empty name with type 3 uses a fixed title string; an empty name with any other
            // type leaves the title with whatever text it already had.
            if (!TextUtils.isEmpty(page.name)) {
                groupTitle.setText(page.name);
            } else if (page.type == 3) {
                // 小游戏
                groupTitle.setText(AppResources6.StringIds.biligame_small_game_title);
            }

            groupSubTitle.setText(page.subTitle);

            // The page travels as the arrow's tag, so code handling a tap on the arrow can read
            // which page it belongs to.
            arrowText.setTag(page);
        }
        this.page = page;
    }

    /**
     * Gives every game item the same spacing on both sides, and the wider edge spacing at the
     * outer ends of the row.
     */
    private class GameSpacingDecoration extends RecyclerView.ItemDecoration {

        private int itemSpacing;
        private int edgeSpacing;

        private GameSpacingDecoration(Context context) {
            this.itemSpacing = context.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_6);
            this.edgeSpacing = context.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_8);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);

            // Example with three items: position 0 gets edge left and item right, position 1 gets
            // item spacing on both sides, and position 2 gets item left and edge right. A single
            // item gets edge spacing on both sides.
            outRect.left = itemSpacing;
            outRect.right = outRect.left;
            if (position == 0) {
                outRect.left = edgeSpacing;
            }

            if (position == state.getItemCount() - 1) {
                outRect.right = edgeSpacing;
            }
        }
    }

    /**
     * Nested adapter for a section's games; every position reports the same view type, the
     * itemType given at construction.
     */
    private static class GameAdapter extends BaseItemAdapter<BiligameDiscoverGame> {

        private int itemType;

        private int displayType;

        private GameAdapter(LayoutInflater inflater, int itemType) {
            super(inflater);

            this.itemType = itemType;
        }

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        @Override
        public int getItemViewType(int position) {
            return itemType;
        }

        /**
         * The view type picks the holder: 2 gives a game with its test description, 3 gives a game
         * with its play count, and any other value gives a plain game holder. All three inflate
         * the same item layout.
         */
        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                // 展示类型是测试课预约，item 展示游戏名和测试描述信息
                return TestGameHolder.createTest(inflater, parent, this);
            } else if (viewType == 3){
                // 展示类型是小游戏，item 展示游戏名和游玩人数
                return PlayedGameHolder.createPlayed(inflater, parent, this);
            }
            return GameHolder.create(inflater, parent, this);
        }
    }

    /**
     * Game holder that also fills the description line with a formatted play count.
     */
    private static class PlayedGameHolder extends GameHolder {

        @Override
        public void bind(Object data) {
            bind((BiligameDiscoverGame) data);
        }

        public static PlayedGameHolder createPlayed(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_discover_game, parent, false);
            return new PlayedGameHolder(itemView, callback);
        }

        private PlayedGameHolder(View view, ItemAdapter2 callback) {
            super(view, callback);
            // The description line is made visible once here, because every bind of this holder
            // fills it.
            descView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(BiligameDiscoverGame game) {
            super.bind(game);
            descView.setText(GameStatusUtils.formatPlayCount(itemView.getContext(), game.playedNum));
        }
    }

    /**
     * Game holder that also fills the description line with the game's test title.
     */
    private static class TestGameHolder extends GameHolder {

        @Override
        public void bind(Object data) {
            bind((BiligameDiscoverGame) data);
        }

        public static TestGameHolder createTest(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_discover_game, parent, false);
            return new TestGameHolder(itemView, callback);
        }

        private TestGameHolder(View view, ItemAdapter2 callback) {
            super(view, callback);
            descView.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(BiligameDiscoverGame game) {
            super.bind(game);
            descView.setText(game.testTitle);
        }
    }

    /**
     * Binds one game's icon and display name and tags the item view with the game; the subclasses
     * add the description line.
     */
    public static class GameHolder extends CallbackViewHolder implements Bindable {

        private StaticImageView iconView;
        TextView nameView;
        TextView descView;

        @Override
        public void bind(Object data) {
            bind((BiligameDiscoverGame) data);
        }

        public static GameHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
            View itemView = inflater.inflate(AppResources6.LayoutIds.biligame_item_discover_game, parent, false);
            return new GameHolder(itemView, callback);
        }

        private GameHolder(View view, ItemAdapter2 callback) {
            super(view, callback);
            iconView = (StaticImageView) view.findViewById(AppResources6.Ids.iv_game_icon);
            nameView = (TextView) view.findViewById(AppResources6.Ids.tv_game_name);
            descView = (TextView) view.findViewById(AppResources6.Ids.tv_game_desc);
        }

        public void bind(BiligameDiscoverGame game) {
            GameImageLoader.loadImage(game.icon, iconView);
            String gameName = game.title;
            // A game with base id 49 shows a name taken from a string resource instead of its
            // title.
            if (game.gameBaseId == 49) {
                gameName = nameView.getContext().getString(AppResources6.StringIds.biligame_fgo_special_name);
            }
            nameView.setText(GameStatusUtils.joinNonEmpty(gameName, game.expandedName));

            // The tag lets click handling recover the bound game from the view.
            itemView.setTag(game);
        }
    }
}
