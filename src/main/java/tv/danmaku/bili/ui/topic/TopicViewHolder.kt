package tv.danmaku.bili.ui.topic

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.router.Router
import com.facebook.drawee.view.SimpleDraweeView
import tv.danmaku.bili.ui.topic.api.BiliTopic

/** A topic or an activity of the list: its cover and title; a tap opens its page. */
internal open class TopicViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_app_item_topic, parent, false)) {
    private val cover: SimpleDraweeView = itemView.findViewById(R.id.cover)
    private val title: TextView = itemView.findViewById(R.id.title)

    fun bind(topic: BiliTopic) {
        cover.setImageURI(topic.cover)
        title.text = topic.title
        itemView.setOnClickListener { Router.global().with(it.context).open(topic.link) }
    }
}

/** A row of the topic list. */
internal class QualityVipViewHolder(parent: ViewGroup) : TopicViewHolder(parent)

/** A row of the activity list. */
internal class ActivityViewHolder(parent: ViewGroup) : TopicViewHolder(parent)
