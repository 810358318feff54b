package com.bilibili.pegasus.card

import com.bilibili.pegasus.api.modelv2.BannerListItem
import com.bilibili.pegasus.card.base.BaseCard

/**
 * Banner card
 */
abstract class BannerCard : BaseCard<BannerViewHolder, BannerListItem>()
