/*
 * Shows the PK theme header: a theme title, a ready label and a countdown view inflated from a
 * layout resource. setStage switches which of these are visible according to a numeric stage.
 * startCountdown and getCountdownView give callers access to the countdown child. Every child
 * reference is looked up once in init, so the layout must contain all four ids.
 */
package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import res.LiveStringRes.IdIds
import res.LiveStringRes.Layouts
import res.LiveStringRes.LiveStrings
import com.bilibili.norraria.pkwidget.widget.BibiCountdownView
import tv.danmaku.android.log.BLog

class PkThemeLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var tvThemeContent: TextView
    private lateinit var tvReady: TextView
    private lateinit var countdownView: BibiCountdownView
    private lateinit var mTvEscape: TextView

    init {
        initViews()
    }

    constructor(context: Context) : this(context, null)

    private fun initViews() {
        View.inflate(context, Layouts.layout_pk_theme, this)

        tvThemeContent = findViewById(IdIds.tv_theme_content)
        tvReady = findViewById(IdIds.tv_ready)
        countdownView = findViewById<View>(IdIds.countdown_view) as BibiCountdownView
        mTvEscape = findViewById(IdIds.tv_escape)
    }

    /**
     * Zero or negative durations are ignored, so the countdown view is left as it was.
     */
    fun startCountdown(countdown: Long) {
        if (countdown > 0) {
            countdownView.startCountdown(countdown)
        }
    }

    fun setThemeContent(title: String?) {
        // A null or empty title falls back to the default theme text resource.
        if (title == null || title.isEmpty()) {
            tvThemeContent.text = resources.getString(LiveStrings.default_theme_content)
        } else {
            tvThemeContent.text = title
        }
    }

    /**
     * Exposes the inflated countdown child so that callers can work with it directly.
     */
    val getCountdownView: BibiCountdownView
        get() = countdownView

    fun setStage(status: Int) {
        BLog.i(TAG, "stage = $status")
        // Stage 1 shows the theme, ready label and countdown, and stages 2 and 3 drop the ready
        // label. Stage 4 keeps only the countdown visible. Any other value leaves visibility
        // unchanged, and mTvEscape is never touched here.
        when (status) {
            1 ->
                showReadyState()
            2,
            3 -> showPlayingState()
            4 ->
                hideAllExceptCountdown()
        }
    }

    private fun showReadyState() {  // 显示主题、准备状态和倒计时
        tvThemeContent.visibility = View.VISIBLE
        tvReady.visibility = View.VISIBLE
        countdownView.visibility = View.VISIBLE
    }

    private fun showPlayingState() {   // 只显示主题，以及倒计时
        tvThemeContent.visibility = View.VISIBLE
        tvReady.visibility = View.GONE
        countdownView.visibility = View.VISIBLE
    }

    private fun hideAllExceptCountdown() {  // 显示倒计时，其他隐藏
        tvThemeContent.visibility = View.GONE
        tvReady.visibility = View.GONE
        countdownView.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "PkThemeLayout"
    }
}
