/*
 * Marks feed models that can supply an optional footer hot-word entrance.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.HotWordEntranceItem

interface HasFooterEntrance {
    fun getFooterEntrance(): HotWordEntranceItem?
}
