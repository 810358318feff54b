/*
 * CardLikeButton passes the like state held before the click toggles it.
 */
package com.bilibili.pegasus.widgets

interface CardLikeListener {
    fun onLikeChanged(isChecked: Boolean)
}
