/*
 * Simulates a tap on the picture button, and does nothing when that button is null.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

class ImageClickAction(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.picButton?.performClick()
    }
}
