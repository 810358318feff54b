/*
 * Returning true consumes every long click, so no further long-press handling runs.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.view.View

internal object LongClickBlocker : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
