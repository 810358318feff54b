/*
 * Adapter for a horizontal strip of hot topics, where each item is a TopicInfo bound as a cover
 * image and a name label over a round placeholder. Clicks are wired in createHolder through the
 * index listener. A tap on a topic with a name opens its topic page, reports a click event and a
 * page-info event, and marks a sub-page for duration tracking. sourceType comes from the creating
 * presenter, and the value 28 adds one more click event carrying the topic name.
 */
package com.bilibili.bplus.followingcard.card.topicCard;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;
import com.bilibili.bplus.followingcard.helper.TopicRouter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.widget.AllDayImageView;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter2;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 动态页热门话题
 */
public class HotTopicAdapter extends BaseCardAdapter2 {

    private final Context context;
    private int[] topicColors;
    /**
     * Passed through from the presenter, and in this class compared only against 28 in the click
     * handler.
     */
    private int sourceType;//列表来源类型

    public HotTopicAdapter(Context context, List<TopicInfo> list, int sourceType) {
        super(context, list);
        this.context = context;
        this.sourceType = sourceType;
        topicColors = context.getResources().getIntArray(FollowingCardR.ChatGroupDetailView.following_hot_topic);
    }

    @Override
    protected void bindItem(CardViewHolder holder, int position ,Object item) {
        // The cast assumes the adapter's list holds TopicInfo objects, which both the constructor
        // and the presenter's setData call supply.
        bindTopicInfo(holder,position, (TopicInfo) item);
    }

    @Override
    public int getLayoutId() {
        return FollowingCardR.FollowingLayout.item_following_card_hot_topic_thumbnail;
    }

    @Override
    public CardViewHolder createHolder(ViewGroup parent, int viewType) {
        CardViewHolder holder = super.createHolder(parent, viewType);
        // The listener looks the item up by position when the click happens rather than capturing
        // it, so the handler follows the adapter's current data.
        setIndexListener((position) -> {
            TopicInfo topicInfo = (TopicInfo) getItem(position);
            // Items with an empty name are not clickable, matching bindTopicInfo, which shows
            // them blank.
            if (topicInfo != null && !TextUtils.isEmpty(topicInfo.name)) {
                TopicRouter.openTopicInfo(context, topicInfo, "hot-topic");
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_hot_topic_click")
                        .pageTab().status().msg(String.valueOf(position+1)).build());//位置从1开始上报
                FollowingTraceReporter.reportPageInfo(
                        new FollowingReportPageInfo("dt_topic_page").setPageTabRefMsg("", "", topicInfo.name).setJumpFrom("11"));
                FollowingDuration.INSTANCE.onSubPage();

                //我的话题 卡片跳转（来源类型28）
                if(sourceType == 28){
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_mytopic_hot_topic_click")
                            .args(topicInfo.name).build());
                }
            }
        });
        return holder;
    }

    protected void bindTopicInfo(CardViewHolder holder, int position, TopicInfo item) {
        // A null item or one with no name clears the reused view's cover and name.
        if (item == null || TextUtils.isEmpty(item.name)) {
            holder.setImageUrl(FollowingCardR.FollowingId.folllowing_topic_cover, "", FollowingCardR.FollowingDrawable.bg_placeholder_round5_rect)
                    .setText(FollowingCardR.FollowingId.folllowing_tv_topic, "");
            return;
        }

        // A topic without pic loads an empty URL with the same placeholder drawable.
        holder.setImageUrl(FollowingCardR.FollowingId.folllowing_topic_cover, item.pic != null ? item.pic.image_src : "", FollowingCardR.FollowingDrawable.bg_placeholder_round5_rect)
                .setText(FollowingCardR.FollowingId.folllowing_tv_topic, item.name);
        ((AllDayImageView) holder.findView(FollowingCardR.FollowingId.folllowing_topic_cover)).setOverlayImage(context.getResources().getDrawable(FollowingCardR.FollowingDrawable.fg_white_gradient));

    }
}
