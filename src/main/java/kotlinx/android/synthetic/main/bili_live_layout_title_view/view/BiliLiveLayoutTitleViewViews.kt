package kotlinx.android.synthetic.main.bili_live_layout_title_view.view

import android.view.View
import android.widget.TextView
import tv.danmaku.bili.R

/*
 * The views of layout bili_live_layout_title_view that its view holders read by id name, as the
 * Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val View.title: TextView
    get() = findViewById(R.id.title)
