package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.player.R

/**
 * The PK panel's loading state: a spinner with the loading text while its content loads, then,
 * on a failure, a picture and a message in their place.
 */
class LiveStreamingLoadingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val image = ImageView(context)
    private val text = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progress)
        addView(image)
        addView(text)
    }

    fun showLoading() {
        visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        image.visibility = View.GONE
        text.setText(R.string.live_streaming_loading_desc)
    }

    /** The picture at the given size in px; the message in textColor when one is given. */
    fun showFail(@DrawableRes imageRes: Int, @StringRes textRes: Int, textColor: Int?, width: Int, height: Int) {
        visibility = View.VISIBLE
        progress.visibility = View.GONE
        image.visibility = View.VISIBLE
        image.setImageResource(imageRes)
        image.layoutParams = LayoutParams(width, height)
        text.setText(textRes)
        textColor?.let { text.setTextColor(it) }
    }
}
