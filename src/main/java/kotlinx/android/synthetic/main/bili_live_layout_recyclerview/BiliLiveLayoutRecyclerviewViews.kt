package kotlinx.android.synthetic.main.bili_live_layout_recyclerview

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import tv.danmaku.bili.R

/*
 * The views of layout bili_live_layout_recyclerview that its fragment reads by id name, as the
 * Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val Fragment.recycler: RecyclerView
    get() = view!!.findViewById(R.id.recycler)
