/*
 * Fills a topic card with a title, an image and a horizontal nested list of the topic's games. The
 * constructor builds the nested RecyclerView once: it shares a recycled view pool passed in by the
 * caller and hands the outer callback's listener to a private TopicGameAdapter. bindContent gives
 * that adapter the topic title and game list. Each TopicGameHolder can later read the title back
 * through its callback.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameHomeContentElement;
import com.bilibili.biligame.api.TopicGame;
import com.bilibili.lib.image.drawee.StaticImageView;

public class FeaturedTopicHolder extends CallbackViewHolder implements Bindable {
    public TextView titleView;
    private StaticImageView topicImage;
    private TopicGameAdapter gameAdapter;
    public View arrowView;

    public FeaturedTopicHolder(@NonNull LayoutInflater inflater, ViewGroup parent,
                               ItemAdapter2 callback, RecyclerView.RecycledViewPool recycledViewPool) {
        super(inflater.inflate(AppResources6.LayoutIds.biligame_item_featured_topic_card,
            parent, false), callback);
        titleView = (TextView) itemView.findViewById(AppResources6.IdRes2.biligame_topic_title);
        topicImage = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.biliagme_topic_image);
        arrowView = itemView.findViewById(AppResources6.IdRes2.biligame_topic_arrow);
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(AppResources6.IdRes2.biligame_topic_group);
        // Sharing the pool lets the nested lists of several topic cards reuse each other's game
        // item views.
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
            LinearLayoutManager.HORIZONTAL, false));
        gameAdapter = new TopicGameAdapter(inflater);
        // getCallback() is read right after super, so the callback passed in must not be null, or
        // its listener field throws here.
        gameAdapter.setListener(getCallback().listener);
        recyclerView.setAdapter(gameAdapter);
    }

    @Override
    public void bind(Object data) {
        bindContent((BiligameHomeContentElement) data);
    }

    public void bindContent(BiligameHomeContentElement item) {
        titleView.setText(item.title);
        GameImageLoader.loadImage(item.image, topicImage);
        // The title is stored on the adapter before the items are set, so getTitle in any game
        // holder already returns the current topic's title.
        gameAdapter.setTitle(item.title);
        gameAdapter.setItems(item.games);
        itemView.setTag(item);
        // The arrow view is tagged with the same element as the root, so code that receives only
        // the arrow can still reach the topic.
        arrowView.setTag(item);
    }

    private static class TopicGameAdapter extends BaseItemAdapter<TopicGame> {

        /**
         * The topic title for the current binding, read by TopicGameHolder.getTitle; it is null
         * until setTitle is first called.
         */
        private String title;

        private TopicGameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            // Uses the parent's context rather than the inflater passed to the constructor.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources6.LayoutIds.biligame_item_featured_topic_game, parent, false);
            return new TopicGameHolder(itemView, this);
        }
    }


    public static class TopicGameHolder extends CallbackViewHolder implements Bindable {

        public StaticImageView coverImage;

        private TopicGameHolder(View v, ItemAdapter2 gameAdapter) {
            super(v, gameAdapter);
            coverImage = (StaticImageView) v.findViewById(AppResources6.IdRes2.image);
        }
        /**
         * Returns null whenever the holder's callback is not a TopicGameAdapter.
         */
        public String getTitle(){
            if(getCallback() instanceof TopicGameAdapter){
                return ((TopicGameAdapter)getCallback()).title;
            }
            return null;
        }

        public void bindGame(TopicGame item) {
            GameImageLoader.loadImage(item.image, coverImage);
            itemView.setTag(item);
        }

        @Override
        public void bind(Object data) {
            bindGame((TopicGame) data);
        }
    }


}
