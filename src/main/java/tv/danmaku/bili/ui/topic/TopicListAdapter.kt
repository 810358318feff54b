/*
 * Shows BiliTopic items in a RecyclerView. The view type is fixed at construction, is used for
 * every row and picks the holder class. setTopics swaps in a new list and reports the change,
 * computing a DiffUtil diff only when the old list is non-empty.
 */
package tv.danmaku.bili.ui.topic

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.support.v7.util.DiffUtil
import tv.danmaku.bili.ui.topic.api.BiliTopic

/**
 * 话题或活动中心
 */
internal class TopicListAdapter(private val viewType: Int) : RecyclerView.Adapter<TopicViewHolder>() {
    /**
     * setTopics replaces this list but never mutates it, and the diff callback reads it as the old
     * list before reassignment.
     */
    private var topics: List<BiliTopic> = ArrayList()

    override fun getItemCount(): Int {
        return topics.size
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        // Any view type other than the two known ones makes row creation throw.
        return when (viewType) {
            // topic items
            1111 -> QualityVipViewHolder(parent)
            // activity center items
            1874 -> ActivityViewHolder(parent)
            else -> throw IllegalArgumentException("TopicListAdapter: Error viewType")
        }
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        holder.bind(topics[position])
    }

    fun setTopics(topics: List<BiliTopic>?) {
        if (topics == null) {
            val count = this.topics.size
            this.topics = ArrayList()
            notifyItemRangeRemoved(0, count)
        } else {
            // With the same instance, contents may have changed in place, so no diff is possible
            // and every row is redrawn.
            if (this.topics === topics) {
                notifyDataSetChanged()
                return
            }
            if (this.topics.isEmpty()) {
                this.topics = topics
                notifyDataSetChanged()
                return
            }
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return this@TopicListAdapter.topics.size
                }

                override fun getNewListSize(): Int {
                    return topics.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Items are compared by identity rather than equals, so a newly built object
                    // always counts as a removal plus an insertion, even if its fields match.
                    return this@TopicListAdapter.topics[oldItemPosition] === topics[newItemPosition]
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldTopic = this@TopicListAdapter.topics[oldItemPosition]
                    val newTopic = topics[newItemPosition]
                    return oldTopic.cover == newTopic.cover && oldTopic.title == newTopic.title && oldTopic.link == newTopic.link
                }
            })
            // The list is assigned before dispatching so that bind calls caused by the updates
            // read the new list.
            this.topics = topics
            diff.dispatchUpdatesTo(this)
        }
    }
}
