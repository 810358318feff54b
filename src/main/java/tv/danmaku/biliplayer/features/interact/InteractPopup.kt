/*
 * Shows an interactive-video history panel as a full-screen PopupWindow over the handler's
 * container, built lazily on the first show(). show() locks orientation, displays the window and
 * attaches an InteractProgressTracking view carrying the current interactNode. Tracking callbacks
 * route back to the handler: progress jumps to a plot, stop posts dismiss and login events, and
 * start unlocks orientation and closes the window. Orientation, popup and replay signals all leave
 * as string events through the handler's dispatcher.
 */
package tv.danmaku.biliplayer.features.interact

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.PopupWindow

import app.player.AppResources14
import app.player.InteractProgressTracking
import app.player.PlaybackCallback2

class InteractPopup(
  private val mInteractVideoHandler: InteractVideoHandler
) : InteractPanel {

  /**
   * Passed to the tracking view only in show(), after togglePopup() has built the window, so
   * onStart's dismiss() finds mPopupWindow initialized.
   */
  private val callback = object : PlaybackCallback2 {
    override fun onProgress(cid: Long, pos: Long, duration: Int, type: Int, playSequenceId: Long) {
      mInteractVideoHandler.gotoPlot(cid, pos, duration, type, playSequenceId)
    }

    override fun onStop() {
      mInteractVideoHandler.eventDispatcher.postEvent("DemandPlayerEventDismissAllPopupWindow")
      mInteractVideoHandler.eventDispatcher.postEvent("DemandPlayerEventRequestLogin")
    }

    override fun onStart() {
      mInteractVideoHandler.eventDispatcher.postEvent("BasePlayerEventUnlockOrientation")
      mPopupWindow.dismiss()
    }
  }

  private lateinit var mPopupWindow: PopupWindow
  private lateinit var mProgressTrackingViewContainer: ViewGroup
  private lateinit var mProgressTrackingView: InteractProgressTracking

  /**
   * Reads false until the first show() builds the window; touching the uninitialized lateinit
   * would throw.
   */
  override val isShowing: Boolean
    get() = if (this::mPopupWindow.isInitialized) mPopupWindow.isShowing else false

  override fun show() {
    if (!isShowing) {
      mInteractVideoHandler.eventDispatcher.postEvent("BasePlayerEventLockOrientation")
      // Guarded here so show() only ever reaches togglePopup's build branch, never its dismiss
      // branch.
      if (!this::mPopupWindow.isInitialized) {
        togglePopup()
      }
      mPopupWindow.isFocusable = true
      mPopupWindow.showAtLocation(mInteractVideoHandler.container, Gravity.BOTTOM, 0, 0)
      // Runs on every show() and re-reads interactNode from playerParams each time.
      mProgressTrackingView.attach(
        mProgressTrackingViewContainer,
        callback,
        mInteractVideoHandler.playerParams.videoParams.interactNode
      )
    }
  }

  /**
   * Does nothing before the first show() creates the tracking view; afterwards it pushes the node
   * even while the popup is hidden.
   */
  override fun refreshInteractNode() {
    if (this::mProgressTrackingView.isInitialized) {
      mProgressTrackingView.setInteractNode(mInteractVideoHandler.playerParams.videoParams.interactNode)
    }
  }

  private fun togglePopup() {
    if (!this::mPopupWindow.isInitialized) {
      val contentView = LayoutInflater
        .from(mInteractVideoHandler.context)
        .inflate(
          AppResources14.Layouts.bili_app_layout_interact_histories_graph_v2,
          mInteractVideoHandler.container,
          false
        )
      contentView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          hide()
        }

      })
      contentView.findViewById<View>(AppResources14.Ids.tv_replay).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          mInteractVideoHandler.eventDispatcher.postEvent(
            "DemandPlayerEventOnInteractPlayNode",
            -1L,
            0L,
            1
          )
        }

      })

      mProgressTrackingViewContainer = contentView.findViewById(AppResources14.Ids.fl_progress_tracking_container)
      mProgressTrackingView = InteractProgressTracking()
      // The transparent background with outside touch lets taps beyond the content dismiss the
      // window; INPUT_METHOD_NEEDED with ADJUST_RESIZE lets a soft keyboard resize it.
      mPopupWindow = PopupWindow(MATCH_PARENT, MATCH_PARENT)
      mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      mPopupWindow.animationStyle = AppResources14.Styles.BPlayer_fadePopupAnimation
      mPopupWindow.isOutsideTouchable = true
      mPopupWindow.isFocusable = true
      mPopupWindow.contentView = contentView
      mPopupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
      mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
      // Focus is dropped on dismiss and restored by the next show(). Orientation is unlocked here.
      mPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
        override fun onDismiss() {
          mPopupWindow.isFocusable = false
          mInteractVideoHandler.eventDispatcher.postEvent("BasePlayerEventUnlockOrientation")
        }

      })
    } else {
      mPopupWindow.dismiss()
    }
    // Posted on both branches, so it fires when the window is built and when it is dismissed.
    mInteractVideoHandler.eventDispatcher.postEvent("BasePlayerEventPopupWindow")
  }

  override fun hide() {
    if (isShowing) {
      // Only detaches the tracking view; the window itself stays shown.
      mProgressTrackingView.detach()
    }
  }
}
