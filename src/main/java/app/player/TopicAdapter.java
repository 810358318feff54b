/*
 * Shows each string of a BiliCommentTopic as one item in the panel's horizontal topic list and
 * reports taps through CommentInputPanel.TopicClickListener. Each holder captures the listener
 * when it is created. It stores the raw topic as its view tag, so a tap passes the unformatted
 * string while the item displays it through the topic_fmt format.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.model.BiliCommentTopic;

class TopicAdapter extends RecyclerView.Adapter {
    private CommentInputPanel.TopicClickListener clickListener;
    private BiliCommentTopic topics;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createTopicViewHolder, so this cast holds.
        bindViewHolder((TopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        return TopicViewHolder.create(parent, clickListener);
    }

    public void bindViewHolder(TopicViewHolder holder, int position) {
        holder.bind(getTopic(position));
    }

    @Override
    public int getItemCount() {
        // Null data or a null list both count as empty, so setTopics(null) clears the list.
        if (topics == null || topics.topics == null) {
            return 0;
        }
        return topics.topics.size();
    }

    /**
     * Called only for positions below getItemCount, where both topics and its list exist.
     */
    public String getTopic(int position) {
        return topics.topics.get(position);
    }

    public void setTopics(BiliCommentTopic topics) {
        this.topics = topics;
        // Rebinds every item rather than posting per-item change events.
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the new listener.
     */
    public void setClickListener(CommentInputPanel.TopicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CommentInputPanel.TopicClickListener clickListener;
        private TextView topicText;

        public TopicViewHolder(View itemView, CommentInputPanel.TopicClickListener listener) {
            super(itemView);
            // The item layout's root view must be a TextView.
            topicText = (TextView) itemView;
            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(String topic) {
            topicText.setText(itemView.getResources().getString(R.string.topic_fmt, topic));
            itemView.setTag(topic);
        }

        public static TopicViewHolder create(ViewGroup parent,
                                             CommentInputPanel.TopicClickListener clickListener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.bili_app_list_item_comment2_topic, parent, false);
            return new TopicViewHolder(itemView, clickListener);
        }

        @Override
        public void onClick(View v) {
            Object tag = itemView.getTag();
            // Ignores taps when no listener is set or when bind has not yet stored a tag.
            if (clickListener != null && tag instanceof String) {
                clickListener.onTopicSelected((String) tag);
            }
        }
    }
}
