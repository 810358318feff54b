package com.bilibili.pegasus.card

import android.view.View
import android.widget.TextView
import com.bilibili.pegasus.api.modelv2.BannerItem
import com.bilibili.pegasus.card.base.ImageBannerHolder
import tv.danmaku.bili.R

/** A banner page: the banner's image with its title. */
class BannerAdInfoCard(item: BannerItem) : ImageBannerHolder<BannerItem?>(item) {

    override fun getLayoutId(): Int = R.layout.bili_pegasus_banner_item_ad_info

    override fun bindView(view: View) {
        view.findViewById<TextView>(R.id.title).text = theBanner?.title
        loadImage(view)
    }

    override fun getTypeName(): String = theBanner?.image.orEmpty()
}
