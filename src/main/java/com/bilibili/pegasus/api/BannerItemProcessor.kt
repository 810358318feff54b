/*
 * For any item that has a child list, points each child's superItem back at the parent. Banner
 * lists also get each banner's id copied into param as a string, and their hash is stored in
 * PegasusRequests.refreshId.
 */
package com.bilibili.pegasus.api

import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.model.HasChildList
import com.bilibili.pegasus.api.modelv2.BannerItem
import com.bilibili.pegasus.api.modelv2.BannerListItem

class BannerItemProcessor : AcceptHandler() {

    override fun accepts(data: BasicIndexItem): Boolean {
        return data is HasChildList<*>
    }

    override fun handle(data: BasicIndexItem) {
        val parent = data as? HasChildList<*>
        parent?.childList?.forEach { it.superItem = data }

        if (data is BannerListItem) {
            data.bannerItem?.forEach {
                it.param = it.id.toString()
            }
            PegasusRequests.refreshId = data.hash
        }
    }
}
