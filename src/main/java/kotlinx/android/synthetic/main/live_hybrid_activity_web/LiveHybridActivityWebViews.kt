package kotlinx.android.synthetic.main.live_hybrid_activity_web

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.norraria.norraria.liveweb.widget.LiveWebToolBar
import common.R

/*
 * The views of layout live_hybrid_activity_web that its activity reads by id name, as the Kotlin
 * Android Extensions plugin (which Maven lacks) would give them.
 */

val Activity.nav_top_bar: LiveWebToolBar
    get() = findViewById(R.id.nav_top_bar)

val Activity.content_frame: FrameLayout
    get() = findViewById(R.id.content_frame)

val Activity.error_placeholder: FrameLayout
    get() = findViewById(R.id.error_placeholder)

val Activity.retry_btn: View
    get() = findViewById(R.id.retry_btn)
