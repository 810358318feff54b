/*
 * Single-method contract for reloading content; SquareFragment implements refresh by calling its
 * onRefresh.
 */
package com.bilibili.pegasus.channel.square

interface Refreshable {
    fun refresh()
}
