/*
 * Holds four margins, each -1 until set; ViewUtils.setMargins keeps a side's current margin when
 * its value is -1, and copyFrom fills all four from a Rect.
 */
package com.bilibili.bplus.followingcard.helper

import android.graphics.Rect

class MarginRect {
    var left = -1
    var top = -1
    var right = -1
    var bottom = -1
        private set

    fun copyFrom(marginRect: Rect): MarginRect {
        this.left = marginRect.left
        this.top = marginRect.top
        this.right = marginRect.right
        this.bottom = marginRect.bottom
        return this
    }
}
