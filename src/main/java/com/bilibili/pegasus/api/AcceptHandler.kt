/*
 * Template for item handlers: apply skips null items and calls handle only when accepts returns
 * true, so subclasses supply just the check and the work.
 */
package com.bilibili.pegasus.api

import com.bilibili.pegasus.api.model.BasicIndexItem

abstract class AcceptHandler : AudioTrackWrapper() {
    final override fun apply(data: BasicIndexItem?) {
        if (data == null) {
            return
        }

        if (accepts(data)) {
            handle(data)
        }
    }

    /**
     * 判断是否需要处理
     *
     * @param data 当前数据
     * @return true：需要处理，false：跳过
     */
    abstract fun accepts(data: BasicIndexItem): Boolean

    /**
     * 处理过程
     *
     * @param data 当前数据
     */
    abstract fun handle(data: BasicIndexItem)
}
