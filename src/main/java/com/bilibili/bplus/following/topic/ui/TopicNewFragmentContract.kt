/*
 * Host activities implement this to receive topic lists loaded by MyTopicFragment.
 */
package com.bilibili.bplus.following.topic.ui

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo

public interface TopicNewFragmentContract {
    fun onTopicsLoaded(topics: ArrayList<TopicInfo>)
}
