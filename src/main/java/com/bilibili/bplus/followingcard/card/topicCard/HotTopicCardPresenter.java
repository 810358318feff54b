/*
 * Presenter for the hot-topic card. On each bind it fills the card's RecyclerView with a
 * HotTopicAdapter that shows at most eight topics in a horizontal row. The adapter is created once
 * per view and reused through setData on later binds. The "more" entry hands control to the
 * hosting fragment through TopicListListener. A sourceType of 28 changes the more-button text and
 * adds extra show and click events.
 */
package com.bilibili.bplus.followingcard.card.topicCard;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BaseCardDelegate;
import app.player.FollowingCardFragment;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 动态页-热门话题
 * 也用在“我的话题”页热门话题
 */
public class HotTopicCardPresenter extends BaseCardDelegate<HotTopic> {

    /**
     * Stays 0 when the one-argument constructor is used, which turns off all the 28-specific text
     * and events.
     */
    private int sourceType;//列表来源类型

    public HotTopicCardPresenter(FollowingCardFragment context) {
        super(context);
    }

    public HotTopicCardPresenter(FollowingCardFragment context,int sourceType) {
        super(context);
        this.sourceType = sourceType;
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<HotTopic>> list) {
        return CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.layout_following_card_follow_hot_topic);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<HotTopic> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        RecyclerView recyclerView = (RecyclerView) holder.findView(FollowingCardR.FollowingId.list);
        HotTopic info = card.cardInfo;
        //我的话题页（来源类型28），替换下hotTopic
        if(sourceType == 28 && context!=null){
            holder.setText(FollowingCardR.FollowingId.to_all,context.getString(FollowingCardR.string.following_found_more_topic));
        }

        holder.setVisible(FollowingCardR.FollowingId.card_divider, !card.hideDivider);
        holder.setOnClick(FollowingCardR.FollowingId.to_all, (v) -> {
            ((TopicListListener) fragment).onMoreClick();
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_hot_topiclist")
                    .followingCard(null)
                    .build());

            if(sourceType == 28){
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_mytopic_hot_topic_more")
                        .build());
            }

        });

        HotTopicAdapter adapter = (HotTopicAdapter) recyclerView.getAdapter();
        // Caps the row at eight topics: 12 topics give indices 0 to 7, while 5 topics give all 5.
        // subList returns a view backed by info.list, not a copy.
        List<TopicInfo> list = info.list.subList(0, Math.min(info.list.size(), 8));
        // A new adapter and horizontal layout manager are set only when none exists or the
        // existing one is empty. Otherwise the holder is being rebound, and the existing adapter
        // gets the new list.
        if (adapter == null || recyclerView.getAdapter().getItemCount() <= 0) {

            recyclerView.setAdapter(new HotTopicAdapter(context, list, sourceType));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            adapter.setData(list);
            // Resets the horizontal scroll so a rebound row does not keep the previous card's
            // offset.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void onViewAttached(@NonNull CardViewHolder holder) {
        super.onViewAttached(holder);

        // Reported on every attach, so the same card scrolled back into view reports again.
        if(sourceType == 28){
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_mytopic_hot_topic_show")
                    .build());
        }

    }
}
