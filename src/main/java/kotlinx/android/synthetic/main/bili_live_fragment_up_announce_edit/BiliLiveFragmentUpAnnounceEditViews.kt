package kotlinx.android.synthetic.main.bili_live_fragment_up_announce_edit

import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import tv.danmaku.bili.R

/*
 * The views of layout bili_live_fragment_up_announce_edit that its fragment reads by id name, as
 * the Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val Fragment.announce_edit: EditText
    get() = view!!.findViewById(R.id.announce_edit)

val Fragment.announce_text_count: TextView
    get() = view!!.findViewById(R.id.announce_text_count)

val Fragment.announce_edit_tip: View
    get() = view!!.findViewById(R.id.announce_edit_tip)

val Fragment.announce_current_text: TextView
    get() = view!!.findViewById(R.id.announce_current_text)

val Fragment.announce_clear: View
    get() = view!!.findViewById(R.id.announce_clear)
