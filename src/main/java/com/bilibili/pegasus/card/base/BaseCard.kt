package com.bilibili.pegasus.card.base

import com.bilibili.bilifeed.card.Card2
import com.bilibili.bilifeed.card.CardViewHolder
import com.bilibili.pegasus.api.model.BasicIndexItem

/**
 * A feed card: one item of the feed and the holder type that shows it. Each card gives its type
 * (one of CardTypes2's) as viewType, and a create(parent) in its companion for CardFactory.
 */
abstract class BaseCard<VH : CardViewHolder<T>, T : BasicIndexItem> : Card2<VH, T>()
