package kotlinx.android.synthetic.main.bili_live_layout_attention_sort_filter.view

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import app.player.R

/*
 * The views of layout bili_live_layout_attention_sort_filter that its view reads by id name, as the
 * Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val View.filter: TextView
    get() = findViewById(R.id.filter)

val View.filter_menu: RadioGroup
    get() = findViewById(R.id.filter_menu)

val View.mask: View
    get() = findViewById(R.id.mask)

val View.triangle: ImageView
    get() = findViewById(R.id.triangle)

val View.scrollView: HorizontalScrollView
    get() = findViewById(R.id.scrollView)

val View.sort_menu: RadioGroup
    get() = findViewById(R.id.sort_menu)
