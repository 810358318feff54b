/*
 * A callback that does nothing, for places that require a permission-denied action where nothing
 * should happen.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
