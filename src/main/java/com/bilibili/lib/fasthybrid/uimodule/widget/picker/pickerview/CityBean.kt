/*
 * Tree node for picker city data: a name, a parent id, child nodes and an id.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview

import android.support.annotation.Keep

@Keep
data class CityBean(
    var fullname: String = "",
    var parentId: Long = 0,
    var children: List<CityBean> = ArrayList(0),
    var id: Long = CUSTOM_ITEM_ID
) {
    companion object {
        /**
         * The default id, so a CityBean built without an explicit id has this sentinel value.
         */
        const val CUSTOM_ITEM_ID = -42294231L
    }
}
