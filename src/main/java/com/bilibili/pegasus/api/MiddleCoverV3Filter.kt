/*
 * Matches only MiddleCoverV3Item cards and marks one exempt when its uri is neither null nor
 * empty.
 */
package com.bilibili.pegasus.api

import android.text.TextUtils
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.MiddleCoverV3Item

class MiddleCoverV3Filter : ExemptionInvalidator() {
    override fun matches(data: BasicIndexItem): Boolean {
        return data is MiddleCoverV3Item
    }

    override fun isExempt(data: BasicIndexItem): Boolean {
        return !TextUtils.isEmpty(data.uri)
    }
}
