/*
 * Adapter for the horizontal games row inside the strategy list: one cover item per game, followed
 * by a single trailing "more" item. GroupedAdapter lays the items out through buildGroups,
 * newItemViewHolder creates the holders by view type, and bindView fills them. The tags set here
 * are read by the fragment's click listeners.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.biligame.api.BiligameStrategyGame;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class SubscribeGameAdapter extends GroupedAdapter {
    private List<BiligameStrategyGame> games;

    /**
     * A null list leaves games null; buildGroups then adds no group, so the row has no items.
     */
    public SubscribeGameAdapter(List<BiligameStrategyGame> games) {
        super();
        if (games != null) {
            this.games = games;
        }
    }

    @Override
    protected void buildGroups(GroupBuilder builder) {
        if (games != null) {
            int itemCount = games.size();
            if (itemCount > 0) {
                // 3001: game item, 3000: trailing "more" item
                builder.addGroupWithFooter(itemCount, 3001, 3000);
            }
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3001) {
            return GameHolder.create(parent, this);
        } else if (viewType == 3000) {
            return MoreHolder.create(parent, this);
        }
        // Any other view type returns no holder.
        return null;
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        if (holder instanceof GameHolder) {
            ((GameHolder) holder).bindGame(position, games);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bindMore();
        }
    }

    static class GameHolder extends CallbackViewHolder {
        StaticImageView coverImage;

        public GameHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            // The inflated item view is itself the image, so no lookup by id is needed.
            coverImage = (StaticImageView) itemView;
        }

        public static GameHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.biligame_item_strategy_subscribe_game, parent, false);
            return new GameHolder(view, adapter);
        }

        public void bindGame(int position, List<BiligameStrategyGame> games) {
            final BiligameStrategyGame game = games.get(position);
            GameImageLoader.loadImage(game.coverImage, coverImage);
            // Stores strategyId as the tag; the fragment's click listener casts it back to long to
            // open the strategy.
            coverImage.setTag(game.strategyId);
        }

    }

    static class MoreHolder extends CallbackViewHolder {
        ImageView moreIcon;

        public MoreHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            moreIcon = (ImageView) itemView.findViewById(R.id.biligame_strategy_ic_subscribe_more);
        }

        public static MoreHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.biligame_item_strategy_subscribe_more, parent, false);
            return new MoreHolder(view, adapter);
        }

        public void bindMore() {
            // Only sets the fixed drawable; the more item has no per-position data.
            ImageLoader.getInstance().setPlaceholder(R.drawable.biligame_strategy_subscribe_game_more, moreIcon);
        }
    }

}
