/*
 * A full-size black overlay that takes every touch, so the player beneath cannot be used while it
 * is visible. Create it through create(), which records the screen mode. The back button is shown
 * only in landscape or vertical fullscreen, and the rule is rechecked on show() and on each
 * configuration change. Back clicks are forwarded to the single listener given to setListener.
 */
package com.bilibili.multitypeplayer.player.video.adapters.support

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.AudioResources
import app.player.SystemUiHelper
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

class NotSupportLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(
  context, attrs, defStyleAttr
), View.OnClickListener {


  /**
   * Returning true consumes all touches, including those the inflated children don't handle.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    //为了占位底下布局的触摸操作，给予返回值
    return true
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    updateBackVisibility()
    // Entering landscape also hides the system UI, but only when the context is an Activity.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (context is Activity) {
        SystemUiHelper.hideSystemUi(context as Activity)
      }
    }
  }

  private fun initView() {
    mBackBtn = findViewById(AudioResources.IdRes2.back)
    mBackBtn?.setOnClickListener(this)
  }

  fun show() {
    // Rechecked on each show because the orientation may have changed while the overlay was
    // hidden.
    updateBackVisibility()
    visibility = VISIBLE
  }

  fun hide() {
    visibility = GONE
  }

  val isShowing: Boolean
    get() = visibility == VISIBLE

  private fun updateBackVisibility() {
    val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val isVerticalFullScreen = isVerticalFullscreen
    // For example, portrait with VERTICAL_FULLSCREEN shows the button, while portrait in any other
    // mode hides it.
    val canBack = isLandscape || isVerticalFullScreen
    mBackBtn?.visibility = if (canBack) VISIBLE else GONE
  }

  private val isVerticalFullscreen: Boolean
    private get() = PlayerScreenMode.VERTICAL_FULLSCREEN == mScreenMode

  /**
   * Set only by create(); when the view is constructed directly it stays null, so vertical
   * fullscreen reads false.
   */
  private var mScreenMode: PlayerScreenMode? = null

  override fun onClick(v: View?) {
    // Only back-button clicks are forwarded, and they are dropped when no listener is set.
    if (v === mBackBtn) {
      if (mListener != null) {
        mListener!!.onBackClick()
      }
    }
  }

  private var mListener: OnBackClickListener? = null
  private var mBackBtn: ImageView? = null
  /**
   * Returns this so it can be chained after create(), as the adapter does.
   */
  fun setListener(listener: OnBackClickListener): NotSupportLayout {
    mListener = listener
    return this
  }

  interface OnBackClickListener {
    fun onBackClick()
  }

  init {
    //加载布局
    val inflater = LayoutInflater.from(context)
    // Inflating happens before initView so that findViewById can find the back button.
    inflater.inflate(AudioResources.LayoutRes2.music_layout_video_player_not_support, this, true)
    //设置背景色
    setBackgroundResource(AudioResources.AppColorRes2.black)
    //设置默认可点击，防止下方布局拦截事件
    isClickable = true
    initView()
  }

  companion object {
    fun create(
      context: Context,
      screenMode: PlayerScreenMode
    ): NotSupportLayout {
      val layout =
        NotSupportLayout(context)
      layout.mScreenMode = screenMode
      return layout
    }
  }
}
