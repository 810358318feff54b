/*
 * Binds a one-topic header that shows a formatted title and an update count, and opens the topic
 * by name and link when tapped. The click listener is set once, when the holder is created. It
 * finds the current topic through tv_tag's tag, which bindTopic sets, so a tap only works after a
 * bind. The companion is named CardViewBinder so that other lists can create and bind the same
 * view without the delegate.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.content.Context
import android.view.ViewGroup
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import app.player.TrackSource
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicNewTypeHeaderCard
import com.bilibili.bplus.followingcard.helper.TopicRouter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog

class TopicCardFactory(cardContext: FollowingCardFragment?) : BaseCardDelegate<TopicNewTypeHeaderCard>(cardContext) {

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<TopicNewTypeHeaderCard>>?): CardViewHolder {
        // Uses the parent's context, not the delegate's.
        return CardViewBinder.createHolder(parent.context, parent)
    }

    override fun onBindViewHolder(card: FollowingCard<TopicNewTypeHeaderCard>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        card?.cardInfo?.let {
            CardViewBinder.bindTopic(holder.itemView as ViewGroup, it)
        }
    }

    companion object CardViewBinder {
        @JvmStatic
        fun createHolder(context: Context, parent: ViewGroup): CardViewHolder {
            var viewHolder = CardViewHolder.create(context, parent, R.layout.item_following_topicnew_type_header)

            // A single listener serves every later bind of this holder, because it reads the topic
            // from the tag at tap time.
            viewHolder.itemView.setOnClickListener {
                val tv = viewHolder.findView<TintTextView>(R.id.tv_tag)
                // If the tag is null or of another type, the cast throws; the exception is caught
                // and logged, and nothing is reported or opened.
                try {
                    val topicName = tv.tag as TopicNewTypeHeaderCard

                    FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo("dt_topic_page")
                            .setPageTabRefMsg("", "", topicName.topicName)
                            .setJumpFrom("30"))


                    // The update count goes out as the message and the topic name as the argument.
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder("dt_mytopic_head_click")
                            .msg(topicName.updateNum.toString())
                            .args(topicName.topicName)
                            .build())

                    TopicRouter.openTopicName(tv.context, topicName.topicName, topicName.topicLink, TrackSource.FROM_HEAD)

                } catch (e : Exception){
                    BLog.e(e.message)
                }

            }
            return viewHolder
        }


        fun bindTopic(parent: ViewGroup, topic: TopicNewTypeHeaderCard) {
            val tv = parent.findViewById<TintTextView>(R.id.tv_tag)
            tv.text = tv.context.getString(R.string.following_str_topic).format(topic.topicName)

            // Overwriting the tag on rebind is what keeps the shared listener pointing at the
            // current topic.
            tv.tag = topic // 用tag存储，供点击时读取

            val updateNumTextView = parent.findViewById<TintTextView>(R.id.tv_update_nums)
            // Count to text: 0 gives an empty string, 150 gives the literal "99", and 5 goes
            // through the following_topic_new_update_nums format; negative counts also take the
            // formatted branch.
            val str =
                    if (topic.updateNum == 0) {
                        ""
                    } else if (topic.updateNum > 99) {
                        "99"
                    } else {
                        parent.context.getString(R.string.following_topic_new_update_nums).format(topic.updateNum)
                    }
            updateNumTextView.text = str
        }

    }
}
