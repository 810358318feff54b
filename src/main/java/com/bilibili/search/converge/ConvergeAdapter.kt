/*
 * Base adapter that holds its host only weakly, so view holders can reach it while it lives.
 */
package com.bilibili.search.converge

import android.support.v7.widget.RecyclerView
import java.lang.ref.WeakReference

abstract class ConvergeAdapter<T : ConvergeViewHolder>(f: ConvergeHost) : RecyclerView.Adapter<T>() {
    internal val fragment: WeakReference<ConvergeHost?> = WeakReference(f)
}
