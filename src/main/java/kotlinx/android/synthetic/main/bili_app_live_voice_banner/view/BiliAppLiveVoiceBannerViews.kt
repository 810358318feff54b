package kotlinx.android.synthetic.main.bili_app_live_voice_banner.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.R

/*
 * The views of layout bili_app_live_voice_banner that its view reads by id name, as the Kotlin
 * Android Extensions plugin (which Maven lacks) would give them.
 */

val View.icon: ImageView
    get() = findViewById(R.id.icon)

val View.tv_wait: TextView
    get() = findViewById(R.id.tv_wait)
