/*
 * Fills a header container with coloured topic tags and an "all topics" link, and reports events
 * for shows and clicks. The card delegate reads a list of TopicInfo from the card and hands it to
 * the shared companion routine. That routine can also be called from elsewhere. There, the isToast
 * flag picks the page tab that click events report, and a callback runs after each tap. Each call
 * clears and rebuilds the tags, so calling it again with a new list replaces the old tags instead
 * of adding to them.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import app.player.CardRouter
import app.player.TrackSource
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo
import com.bilibili.bplus.followingcard.helper.TopicRouter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.TopicTagView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import tv.danmaku.bili.widget.FlowLayout

class TopicAllHeaderCard(cardContext: FollowingCardFragment?) : BaseCardDelegate<Any>(cardContext) {

    /**
     * cardInfo is cast unchecked to List<TopicInfo>?; a null card or null info skips binding and
     * leaves whatever tags were built before, and isToast is false here so clicks report the
     * "head" tab.
     */
    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        (card?.cardInfo as List<TopicInfo>?)?.let { topicList ->
            showTopics(false, context, holder.itemView as ViewGroup, topicList)
        }
    }

    override fun onViewAttached(holder: CardViewHolder) {
        super.onViewAttached(holder)

        // The show event fires on every attach, so a card scrolled off and back on screen reports
        // again.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                .Builder("dt_mytopic_topic_show")
                .build())
    }

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<Any>>?): CardViewHolder {
        return CardViewHolder.create(context, parent, R.layout.item_following_topicnew_header_all_topic)
    }

    companion object {

        /**
         * Tag backgrounds cycle through these by index; with four colours, the fifth topic (index
         * 4) gets bg1 again.
         */
        val bgColors = arrayOf(
                R.color.following_topic_new_colors_bg1,
                R.color.following_topic_new_colors_bg2,
                R.color.following_topic_new_colors_bg3,
                R.color.following_topic_new_colors_bg4
        )

        /**
         * 刷新主题列表
         * @param isToast 为true时按toast上报，否则按header上报
         */
        @JvmStatic
        fun showTopics(isToast: Boolean, context: Context, parent: ViewGroup, topicList: List<TopicInfo>) = showTopicsWithCallback(isToast, context, parent, topicList) { true }

        /**
         * 刷新主题列表
         * @param isToast 为true时按toast上报，否则按header上报
         * @param clickCallBack 点击话题或全部话题之后调用
         */
        @JvmStatic
        fun showTopicsWithCallback(isToast: Boolean, context: Context, parent: ViewGroup, topicList: List<TopicInfo>, clickCallBack: () -> Boolean) {
            // The parent must contain R.id.content and R.id.tv_all_topic; clearing content first
            // is what makes repeated calls replace the tags.
            val content = parent.findViewById<FrameLayout>(R.id.content)
            content.removeAllViews()

            // Only the FlowLayout from this inner layout is used; it is filled below and then
            // placed into content.
            val viewHolder = CardViewHolder.create(context, parent, R.layout.item_following_topicnew_inner_flow_all_topic)

            val flowLayout = viewHolder.findView<FlowLayout>(R.id.flowLayout)
            flowLayout.removeAllViews()
            topicList.forEachIndexed { index, topicInfo ->
                val topicView = LayoutInflater.from(context).inflate(R.layout.item_following_topicnew_header_item_topic, flowLayout, false) as TopicTagView
                topicView.setMaxWidth_(108f)
                topicView.setRealText(topicInfo.name)
                // The TopicInfo is kept in the tag so the listener reads the topic bound to this
                // view.
                topicView.tag = topicInfo
                // On tap the page info is reported first, then the topic opens, then the callback
                // runs, and the click event is reported last; the callback's Boolean result is
                // ignored.
                topicView.setOnClickListener {
                    val info = it.tag as TopicInfo

                    FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo("dt_topic_page")
                            .setPageTabRefMsg("", "", info.name)
                            .setJumpFrom("29"))

                    TopicRouter.openTopicInfo(topicView.context, info, TrackSource.FROM_MY_TOPIC)

                    clickCallBack()

                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder("dt_mytopic_topic_click")
                            .pageTab(if (isToast) "toast" else "head")
                            .args(info.name)
                            .build())
                }

                // For example, index 6 gives 6 % 4 = 2, which is bg3.
                val colorResId = bgColors[index % bgColors.size]
                // The item layout's background must be a GradientDrawable, or this cast throws.
                val shapeDrawable = topicView.background as GradientDrawable
                shapeDrawable.setColor(ContextCompat.getColor(context, colorResId))
                flowLayout.addView(topicView)
            }
            content.addView(flowLayout)

            // The listener is replaced on each call; here the callback runs after navigation and
            // the event report, which is a different order from the tag clicks.
            parent.findViewById<View>(R.id.tv_all_topic).setOnClickListener {
                CardRouter.openFollowingTopicList(it.context)

                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder("dt_mytopic_all_click")
                        .pageTab(if (isToast) "toast" else "head")
                        .build())

                clickCallBack()
            }
        }
    }
}
