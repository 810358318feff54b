/*
 * Provides a paywall-style overlay that covers the player, swallows every touch, and shows a
 * title, a tip, an action button, a back icon and an optional replay entry. Instances must come
 * from create(), which inflates the layout, binds the child views and records the screen mode;
 * otherwise the lateinit fields stay unset, and setters, show() or a configuration change would
 * throw. Taps on the four child views go through onClick to one ClickListener. show() and hide()
 * toggle the root visibility, and the back icon is recomputed from orientation and screen mode on
 * each show and each configuration change.
 */
package tv.danmaku.biliplayer.features.pay

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.support.annotation.NonNull
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.R
import app.player.SystemUiHelper
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

class PlayerUgcPayLayout : FrameLayout, android.view.View.OnClickListener {
    companion object {

        /**
         * Inflates without attaching, so the caller must add the returned view to the container
         * itself; the cast requires the layout's root element to be this class. findViews runs
         * here, before any setter or show() can be used.
         */
        fun create(@NonNull context: Context, container: ViewGroup, screenMode: PlayerScreenMode): PlayerUgcPayLayout {
            val view = LayoutInflater.from(context).inflate(R.layout.bili_player_layout_ugc_pay, container, false) as PlayerUgcPayLayout
            view.isClickable = true

            view.findViews()
            view.mScreenMode = screenMode
            return view
        }
    }



    interface ClickListener {
        fun onButtonClick()
        fun onBackClick()
        fun onTipClick()
        fun onReplayClick()
    }

    /**
     * Consumes every touch, together with isClickable, so gestures never fall through to the
     * player beneath while the overlay is visible.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean{
        return true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    private lateinit var mTitle: TextView
    private lateinit var mBtn: TextView
    private lateinit var mTip: TextView
    private lateinit var mBack: ImageView
    private lateinit var mReplay: TextView
    private var listener: ClickListener? = null


    /**
     * Set only in create(); read when deciding whether the back icon is visible.
     */
    private lateinit var mScreenMode: PlayerScreenMode

    /**
     * Back visibility is refreshed on every change; system UI is hidden only when the new
     * orientation is landscape and the view's context is an Activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateBackVisibility()
        if (null != newConfig && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (context is Activity) {
                SystemUiHelper.hideSystemUi(context as Activity)
            }
        }
    }

    fun setTitle(@NonNull s: String?): PlayerUgcPayLayout {
        mTitle.text = s
        return this
    }

    fun setTip(@NonNull s: String?): PlayerUgcPayLayout {
        mTip.text = s
        return this
    }

    /**
     * Matches the clicked view by identity; with no listener set, taps are ignored.
     */
    override fun onClick(v: android.view.View?) {
        if (v == mBtn) {
            if (null != listener) {
                listener!!.onButtonClick()
            }
        } else if (v == mBack) {
            if (listener != null) {
                listener!!.onBackClick()
            }
        } else if (v == mTip) {
            if (listener != null) {
                listener!!.onTipClick()
            }
        } else if (v == mReplay) {
            if (listener != null) {
                listener!!.onReplayClick()
            }
        }
    }

    /**
     * Example: in portrait with VERTICAL_FULLSCREEN the icon is VISIBLE, in portrait with any
     * other mode it is GONE, and in landscape it is VISIBLE regardless of mode.
     */
    private fun updateBackVisibility() {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val visible = landscape || isVerticalFullscreen()
        mBack.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun isVerticalFullscreen() : Boolean {
        return mScreenMode == PlayerScreenMode.VERTICAL_FULLSCREEN
    }

    private fun findViews() {
        mTitle = findViewById(R.id.title)
        mBtn = findViewById(R.id.btn)
        mTip = findViewById(R.id.tip)
        mBack = findViewById(R.id.back)
        mReplay = findViewById(R.id.replay)
        mBtn.setOnClickListener(this)
        mTip.setOnClickListener(this)
        mBack.setOnClickListener(this)
        mReplay.setOnClickListener(this)
    }

    /**
     * The replay entry is shown or removed on each call, so callers must pass the flag every time
     * they show the overlay.
     */
    fun show(showReplay: Boolean) {
        updateBackVisibility()
        this.visibility = android.view.View.VISIBLE
        mReplay.visibility = if (showReplay) android.view.View.VISIBLE else android.view.View.GONE
    }

    fun hide() {
        this.visibility = android.view.View.GONE
    }

    /**
     * Only VISIBLE counts; INVISIBLE reports false just like GONE.
     */
    fun isShowing(): Boolean {
        return this.visibility == android.view.View.VISIBLE
    }

    fun setClickListener(listener: ClickListener?): PlayerUgcPayLayout {
        this.listener = listener
        return this
    }
}
