package kotlinx.android.synthetic.main.bili_app_view_top_guard.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.bili.R

/*
 * The views of layout bili_app_view_top_guard that GuardRankView reads by id name, as the Kotlin
 * Android Extensions plugin (which Maven lacks) would give them.
 */

val View.oneTopView: View
    get() = findViewById(R.id.oneTopView)
val View.rhombusOne: ImageView
    get() = findViewById(R.id.rhombusOne)
val View.avatarOne: StaticImageView
    get() = findViewById(R.id.avatarOne)
val View.nickNameOne: TextView
    get() = findViewById(R.id.nickNameOne)
val View.boderOne: ImageView
    get() = findViewById(R.id.boderOne)

val View.twoTopView: View
    get() = findViewById(R.id.twoTopView)
val View.rhombusTwo: ImageView
    get() = findViewById(R.id.rhombusTwo)
val View.avatarTwo: StaticImageView
    get() = findViewById(R.id.avatarTwo)
val View.nickNameTwo: TextView
    get() = findViewById(R.id.nickNameTwo)
val View.boderTwo: ImageView
    get() = findViewById(R.id.boderTwo)

val View.threeTopView: View
    get() = findViewById(R.id.threeTopView)
val View.rhombusThree: ImageView
    get() = findViewById(R.id.rhombusThree)
val View.avatarThree: StaticImageView
    get() = findViewById(R.id.avatarThree)
val View.nickNameThree: TextView
    get() = findViewById(R.id.nickNameThree)
val View.boderThree: ImageView
    get() = findViewById(R.id.boderThree)
