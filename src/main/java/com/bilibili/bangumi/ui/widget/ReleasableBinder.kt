/*
 * Ties a Releasable to a view holder's row: detaching the row from the window calls pause and
 * attaching calls resume.
 */
package com.bilibili.bangumi.ui.widget

import android.support.v7.widget.RecyclerView
import android.view.View

fun RecyclerView.ViewHolder.bindReleasable(releasable: Releasable) {
    // Each call adds another listener, so binding twice runs pause and resume twice.
    itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View?) {
            releasable.pause()
        }

        override fun onViewAttachedToWindow(v: View?) {
            releasable.resume()
        }

    })
}
