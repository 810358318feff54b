/*
 * Creates a new, empty HashMap of Long keys to Boolean values on each invocation.
 */
package com.bilibili.column.ui.detail

object ReadOnlyArticlesInit : () -> HashMap<Long, Boolean> {
    override fun invoke(): HashMap<Long, Boolean> {
        return HashMap()
    }
}
