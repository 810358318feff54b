/*
 * Contract for reacting to a publish panel being shown, hidden, cancelled or reset, and to an item
 * of type T being picked.
 */
package com.bilibili.bplus.following.publish.behavior

interface PublishActionListener<T> {
    fun onShow()

    fun onHide()

    fun onCancel()

    fun onReset()

    fun onItemSelected(item: T)
}
