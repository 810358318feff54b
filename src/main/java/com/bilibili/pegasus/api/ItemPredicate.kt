package com.bilibili.pegasus.api

/**
 * Single-method check on whether an item meets a condition.
 */
interface ItemPredicate<T> {
    fun test(item: T): Boolean
}
