/*
 * Contract for toast wrappers: show, cancel, positioning, view access and text snapshots.
 */
package app.player

import android.view.View

interface ToastController2 {
    fun cancel()

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int)

    fun show()

    fun takeSnapshot(): ToastContent

    fun getView(): View
}
