/*
 * Immutable pairing of a topic name with its dynamic count.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean

data class SearchDynamicCountCard(
        val topicName: String,
        val dynamicCount: Int)
