package kotlinx.android.synthetic.main.live_item_grid_up_video.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.R

/*
 * The views of layout live_item_grid_up_video that its view holders read by id name, as the
 * Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val View.cover: ImageView
    get() = findViewById(R.id.cover)

val View.title: TextView
    get() = findViewById(R.id.title)

val View.views: TextView
    get() = findViewById(R.id.views)

val View.danmakus: TextView
    get() = findViewById(R.id.danmakus)

val View.duration: TextView
    get() = findViewById(R.id.duration)
