/*
 * Sets view margins side by side and sets child clipping on every ancestor of a view up to its
 * root.
 */
package com.bilibili.bplus.followingcard.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    @JvmStatic
    fun View.setMargins(marginRect: Rect) {
        // Copying into MarginRect means a -1 in the Rect also keeps that side's margin.
        val marginRect = MarginRect().copyFrom(marginRect)
        setMargins(marginRect)
    }

    /**
     * A side set to -1 keeps its current margin.
     */
    @JvmStatic
    fun View.setMargins(marginRect: MarginRect) {
        val params = layoutParams
        // Params without margins are left unchanged.
        if (params is ViewGroup.MarginLayoutParams) {
            params.topMargin = if (marginRect.top != -1) marginRect.top else params.topMargin
            params.bottomMargin = if (marginRect.bottom != -1) marginRect.bottom else params.bottomMargin
            params.leftMargin = if (marginRect.left != -1) marginRect.left else params.leftMargin
            params.rightMargin = if (marginRect.right != -1) marginRect.right else params.rightMargin
            // Reassigning the params makes the view request a new layout with the changed margins.
            layoutParams = params
        }
    }

    @JvmStatic
    fun setClipChildrenUpToRoot(view: View, clipChildren: Boolean) {
        var group: ViewGroup = view.parent as ViewGroup
        val rootGroup = view.rootView as ViewGroup
        // The loop stops at the root, so the root is set after it; the view itself is not changed.
        while (group != rootGroup) {
            group.clipChildren = clipChildren
            group = group.parent as ViewGroup
        }
        rootGroup.clipChildren = clipChildren
    }

}
