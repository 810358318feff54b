package com.bilibili.pegasus.api

import com.bilibili.pegasus.api.model.BasicIndexItem

abstract class ExemptionInvalidator : AudioTrackWrapper() {
    /**
     * Null is ignored. This only ever clears validateData: an item is invalidated when it matches
     * and is not exempt.
     */
    final override fun apply(data: BasicIndexItem?) {
        if (data != null && matches(data) && !isExempt(data)) {
            data.validateData = false
        }
    }

    /**
     * 判断是否符合过滤条件
     *
     * @param data 当前数据
     * @return true：禁止使用，false：允许使用
     */
    abstract fun matches(data: BasicIndexItem): Boolean
    /**
     * 判断是否免除此次过滤
     *
     * @param data 当前数据
     * @return true：免除此次过滤，false：不免除
     */
    abstract fun isExempt(data: BasicIndexItem): Boolean
}
