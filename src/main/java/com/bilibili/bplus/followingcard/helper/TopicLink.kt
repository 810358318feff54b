/*
 * Looks up a topic's link, which is returned only when the topic is flagged as an activity with
 * isActivity equal to 1.
 */
package com.bilibili.bplus.followingcard.helper

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo

fun List<TopicInfo>.getTopicLink(name: String): String? {

    for (i in this) {
        if (name == i.name) {
            if (i.isActivity == 1) {
                // An empty link becomes null here.
                return if (!i.topicLink.isNullOrEmpty()) {
                    i.topicLink
                } else {
                    null
                }
            }
            // only the first topic with a matching name is considered
            return null
        }
    }

    return null
}

fun TopicInfo.getActivityTopicLink(): String? {
    return if (this.isActivity == 1) {
        // Unlike getTopicLink, an empty link is returned as it is.
        return this.topicLink
    } else {
        null
    }
}
