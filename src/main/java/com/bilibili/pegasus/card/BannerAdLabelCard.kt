package com.bilibili.pegasus.card

import android.view.View
import com.bilibili.pegasus.api.modelv2.BannerItem
import com.bilibili.pegasus.card.base.ImageBannerHolder
import tv.danmaku.bili.R

/** A banner page: the banner's image, with the ad label on an ad. */
class BannerAdLabelCard(item: BannerItem) : ImageBannerHolder<BannerItem?>(item) {

    override fun getLayoutId(): Int = R.layout.bili_pegasus_banner_item_ad_label

    override fun bindView(view: View) {
        view.findViewById<View>(R.id.ad_label).visibility = if (theBanner?.isAd == true) View.VISIBLE else View.GONE
        loadImage(view)
    }

    override fun getTypeName(): String = theBanner?.image.orEmpty()
}
