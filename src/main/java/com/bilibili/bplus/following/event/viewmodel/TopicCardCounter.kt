/*
 * Counts a topic's cards, skipping those of type -11024; a null card list counts as zero.
 */
package com.bilibili.bplus.following.event.viewmodel

import com.bilibili.bplus.following.event.model.FollowingEventTopic

/**
 * 简单工具类来统计当前话题列表的卡片数量
 *
 */
object TopicCardCounter {

    @JvmStatic
    fun countCards(topic: FollowingEventTopic): Int {
        return countVisibleCards(topic)
    }

    // 类型为 -11024 的卡片不计入
    private fun countVisibleCards(topic: FollowingEventTopic): Int {
        var count = 0
        topic.cards?.forEach {
            if (it.cardType != -11024) {
                count++
            }
        }
        return count
    }
}
