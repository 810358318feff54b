package kotlinx.android.synthetic.main.bili_app_fragment_live_room_history_v3

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import tv.danmaku.bili.R

/*
 * The views of layout bili_app_fragment_live_room_history_v3 that its fragment reads by id name,
 * as the Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val Fragment.recycler: RecyclerView
    get() = view!!.findViewById(R.id.recycler)

val Fragment.desc_layout: View
    get() = view!!.findViewById(R.id.desc_layout)

val Fragment.login_btn: View
    get() = view!!.findViewById(R.id.login_btn)
