package kotlinx.android.synthetic.main.bili_live_item_my_attention_avatar.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.R

/*
 * The views of layout bili_live_item_my_attention_avatar that its view reads by id name, as the
 * Kotlin Android Extensions plugin (which Maven lacks) would give them.
 */

val View.face: ImageView
    get() = findViewById(R.id.face)

val View.authentication: ImageView
    get() = findViewById(R.id.authentication)

val View.name: TextView
    get() = findViewById(R.id.name)

val View.area: TextView
    get() = findViewById(R.id.area)
