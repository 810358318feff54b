/*
 * Pairs a topic header card with its position in the card list.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView

import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicNewTypeHeaderCard

class TopicHeaderItem(val posi: Int, val data: TopicNewTypeHeaderCard) {
}
