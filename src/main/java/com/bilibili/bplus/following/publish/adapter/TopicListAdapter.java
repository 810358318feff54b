/*
 * Lists topics in a RecyclerView, showing each as "#name#" with an optional "new" badge and an
 * activity badge. The activity badge is gated by a flag passed in with the items. Each row stores
 * its topic entity as the view tag, so one shared click listener can tell which topic was tapped.
 */
package com.bilibili.bplus.following.publish.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.AppResources8.LayoutRes;
import common.AppResources8.ViewIds;

import com.bilibili.bplus.followingcard.net.entity.TopicListInfo;

import java.util.List;

public class TopicListAdapter<T extends TopicListInfo> extends RecyclerView.Adapter {
    private List<T> items;
    private boolean activityEnabled;
    private View.OnClickListener itemClickListener;

    public List<T> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, not a copy. The activity flag applies to every row until
     * the next call.
     */
    public void setItems(List<T> items, boolean activityEnabled) {
        this.items = items;
        this.activityEnabled = activityEnabled;
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_topic_list, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        // A null entry is skipped, so a recycled row keeps its previous content.
        TopicListInfo entity = items.get(position);
        if (entity != null) {
            // For example, a topic named abc is shown as #abc#.
            viewHolder.titleView.setText("#" + entity.topicName() + "#");
            if(entity.isNew()){
                viewHolder.newView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.newView.setVisibility(View.GONE);
            }
            // The activity badge needs both the entity's activity flag and the flag given to
            // setItems.
            if(entity.isActivity() && activityEnabled){
                viewHolder.activityView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.activityView.setVisibility(View.GONE);
            }
            viewHolder.itemView.setTag(entity);
            // With no listener set, a recycled row keeps any listener it was given earlier.
            if(itemClickListener != null){
                viewHolder.itemView.setOnClickListener(itemClickListener);
            }
            viewHolder.titleView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    public void clearItems() {
        // Clears the caller's list in place, because items is the same reference passed to
        // setItems; a null list does nothing and does not notify.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView newView;
        public TextView activityView;

        TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.topic_title);
            newView = (TextView) itemView.findViewById(ViewIds.new_topic);
            activityView = (TextView) itemView.findViewById(ViewIds.topic_activity);
        }
    }
}
