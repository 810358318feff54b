/*
 * Shows hot topics in a RecyclerView, one row per topic, with the name in '#' marks and a follow
 * button. Tapping a row opens the topic and reports a click event and page info. Tapping the
 * button on a topic not yet followed marks it followed at once and redraws the row. It then calls
 * the subscribe API and corrects the flag if that call fails. addTopics appends to the same list
 * and redraws everything.
 */
package com.bilibili.bplus.following.topic.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.AppResources8;
import app.player.ToastUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.TopicRouter;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class HotTopicAdapter extends RecyclerView.Adapter{
    /**
     * Never null after construction. A non-null list is kept by reference, so addTopics also grows
     * the caller's list.
     */
    private List<TopicInfo> topics;


    public HotTopicAdapter(List<TopicInfo> list) {
        if (list == null) {
            topics = new ArrayList<>();
        } else {
            this.topics = list;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds HotTopicViewHolder.
        bindHolder((HotTopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotTopicViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HotTopicViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources8.LayoutRes2.item_hot_topic, parent, false));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Every row is redrawn, not only the new ones.
     */
    public void addTopics(List<TopicInfo> list) {
        topics.addAll(list);
        notifyDataSetChanged();
    }

    public void bindHolder(HotTopicViewHolder holder, int position) {
        holder.bind(topics.get(position));
    }

    /**
     * Always true here. The follow tap checks it, so an override returning false turns follow taps
     * into no-ops.
     */
    public boolean isFollowEnabled() {
        return true;
    }

    class HotTopicViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView focusView;

        public HotTopicViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_name);
            focusView = (TextView) itemView.findViewById(AppResources8.ViewIds.txt_focus);
        }

        public void bind(final TopicInfo item) {
            nameView.setText("#" + item.name + "#");
            if (item.isFocus()) {
                focusView.setText(AppResources8.StringRes2.followed);
            } else {
                focusView.setText(FollowingTextUtils.getFollowButtonText());
            }
            // Followed topics get the second-light text color. Others get the secondary theme
            // color.
            focusView.setTextColor(itemView.getContext().getResources().getColor(item.isFocus() ?
                    AppResources8.ColorRes.theme_color_text_second_light : AppResources8.ColorRes.theme_color_secondary));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicRouter.openTopicInfo(v.getContext(), item);
                    com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("dt_hot_topiclist_click")
                                    .followingCard(null)
                                    .build());
                    com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_topic_page").setPageTabRefMsg("", "", item.name).setJumpFrom("16"));
                }
            });
            focusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only acts when following is enabled and the topic is not yet followed, so
                    // repeat taps send no second request.
                    if (isFollowEnabled() && !item.isFocus()) {
                        // Optimistic: the row shows "followed" before the server answers.
                        item.isFocus = 1;
                        notifyItemChanged(getAdapterPosition()); //optimistic update
                        FollowingNetApi.subscribeUser(focusView.getContext(), item.id, new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(@Nullable Void data) {
                            }

                            @Override
                            public void onError(Throwable t) {
                                // The flag is reset first and then decided. An API error with code
                                // 16030 restores followed without a toast. Any other API error
                                // shows its message and stays unfollowed. A non-API error stays
                                // unfollowed with no toast.
                                item.isFocus = 0;
                                if (t instanceof BiliApiException) {
                                    if (((BiliApiException) t).mCode == 16030) {
                                        item.isFocus = 1;
                                    } else {
                                        ToastUtils.showShort(itemView.getContext(), t.getMessage().toString());
                                    }
                                }
                                // The row is found by item rather than by holder position, because
                                // the list may have changed while the request ran. If the item is
                                // gone (-1), no redraw is made.
                                int index = topics.indexOf(item);
                                if (index >= 0) {
                                    notifyItemChanged(index);
                                }
                            }
                        });
                        // Reported as soon as the request is sent, whatever its outcome.
                        com.bilibili.bplus.followingcard.trace.FollowingTraceReporter.reportDynamicEvent(
                                FollowDynamicEvent.Builder.eventId("dt_hot_topiclist_follow")
                                        .followingCard(null)
                                        .build());
                    }
                }
            });
        }
    }
}
