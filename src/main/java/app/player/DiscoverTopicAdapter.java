/*
 * Adapter and holder for a list of topics. Each row shows a topic's cover image, title, game count
 * and description, and carries the topic as the tag of its item view.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.lib.image.drawee.StaticImageView;

public class DiscoverTopicAdapter extends BaseListAdapter {
    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createTopicHolder(parent, viewType);
    }

    public TopicHolder createTopicHolder(ViewGroup parent, int viewType) {
        return TopicHolder.create(parent, this);
    }

    public static class TopicHolder extends ItemViewHolder {

        TextView titleView;
        StaticImageView coverView;
        TextView gameCountView;
        TextView descView;

        /**
         * The list adapter calls this with the raw item; the cast requires that item to be a
         * BiligameDiscoverTopic.
         */
        @Override
        public void bindItem(Object data) {
            bind((BiligameDiscoverTopic) data);
        }

        public static TopicHolder create(@NonNull ViewGroup parent, @NonNull ItemAdapter2 callback) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources6.LayoutIds.biligame_item_game_topic_list, parent, false);
            return new TopicHolder(view, callback);
        }

        private TopicHolder(View view, ItemAdapter2 callback) {
            super(view, callback);
            titleView = (TextView) view.findViewById(AppResources6.Ids.tv_topic_title);
            coverView = (StaticImageView) view.findViewById(AppResources6.Ids.iv_topic_cover);
            gameCountView = (TextView) view.findViewById(AppResources6.Ids.tv_game_count);
            descView = (TextView) view.findViewById(AppResources6.Ids.tv_topic_des);
        }

        public void bind(BiligameDiscoverTopic topic) {
            GameImageLoader.loadImage(topic.image, coverView);
            titleView.setText(topic.title);
            // The game count is formatted into a string resource, so the words around the number
            // come from resources.
            gameCountView.setText(gameCountView.getResources().getString(AppResources6.StringIds.biligame_strategy_topic_count, topic.gameCount));
            descView.setText(topic.description);
            // The tag lets a row click listener, such as the one TopicListFragment attaches, read
            // which topic was tapped.
            itemView.setTag(topic);
        }
    }
}
