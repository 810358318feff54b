/*
 * Blocks playback when the player params mark the media as non-free, third-party, or needing a
 * login while the account is logged out. When the view is created and again when playback is
 * prepared, it stops playback, hides buffering and controllers, and schedules an activity-back
 * event after 200 ms. It also overlays a NotSupportLayout in the controller container. The overlay
 * reference is shared state: it is built lazily, shown whenever supportPlay is false, and thrown
 * away on a screen-mode change so it is rebuilt for the new mode. While the overlay shows,
 * controllers are hidden again as soon as they appear.
 */
package com.bilibili.multitypeplayer.player.video.adapters.support

import android.os.Bundle
import android.view.View
import app.player.AudioResources
import app.player.EventHub
import app.player.PlayerContext2
import app.player.ToastUtils
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.ijk.media.player.IMediaPlayer

class MTNotsupportVideoAdapter(
  playerController: PlayerContext2
) : PlayerAdapter(playerController), EventHub.EventListener {

  override fun onViewCreated(
    view: View?,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    showDialog()
    addFakeBackIfMatch()
  }

  override fun onAttached() {
    super.onAttached()
    // Subscribes to the show-controls event so that onEvent below receives it.
    registerEvent(
        this,
        EVENT_DEMAND_PLAYER_EVENT_SHOW_CONTROL_MEDIA_CONTROLLERS
    )
  }

  override fun onPrepared(mp: IMediaPlayer?) {
    super.onPrepared(mp)
    showDialog()
    addFakeBackIfMatch()
  }

  override fun onMediaControllersShow() {
    super.onMediaControllersShow()
    // Undoes any controller show while the blocking overlay is visible, so playback controls
    // cannot be used on unsupported media.
    if (mNotSupportLayout != null && mNotSupportLayout!!.isShowing) {
      hideMediaControllers()
    }
  }

  override fun onMediaControllersHide() {
    super.onMediaControllersHide()
    // Re-runs the support check after controllers hide, so the overlay comes back for unsupported
    // media.
    addFakeBackIfMatch()
  }

  override fun onPlayerScreenModeChanged(
    oldMode: PlayerScreenMode?,
    newMode: PlayerScreenMode?
  ) {
    // The overlay's back-button rule depends on the screen mode it was created with, so a visible
    // overlay is discarded and rebuilt with currentScreenMode instead of being reused.
    super.onPlayerScreenModeChanged(oldMode, newMode)
    val container = controllerContainer
    if (mNotSupportLayout != null && mNotSupportLayout!!.isShowing) {
      mNotSupportLayout!!.hide()
      // Removes the overlay only if it is still a child, since removeView is given the overlay
      // itself.
      if (container != null && container.indexOfChild(mNotSupportLayout) != -1) {
        container.removeView(mNotSupportLayout)
      }
      mNotSupportLayout = null
      addFakeBackIfMatch()
    }
  }

  override fun onEvent(
    event: String,
    vararg datas: Any
  ) {
    if (EVENT_DEMAND_PLAYER_EVENT_SHOW_CONTROL_MEDIA_CONTROLLERS == event) {
      showMediaControllers()
    }
  }

  /**
   * Only hides the overlay; the view stays in the container.
   */
  override fun onRelease() {
    if (mNotSupportLayout != null) {
      mNotSupportLayout!!.hide()
    }
  }

  /**
   * For example, with free=true, third-party=false, need-login=true and a logged-out account,
   * supportPlay is false. Playback stops, a back event carrying the link is fed after 200 ms, a
   * login toast shows, a finish event follows after 200 ms, and danmaku is switched off. Supported
   * media skip all of this.
   */
  private fun showDialog() {
    // Read before the check so the delayed back event can carry it.
    val link = paramsAccessor.getValue("multitypemedia_link", "") as String
    if (!supportPlay()) {
      stopPlayback()
      hideBufferingView()
      hideMediaControllers()
      if (!supportPlay()) {
        postDelay(
            Runnable { feedExtraEvent(EVENT_ACTIVITY_BACK, link) },
            200
        )
      }
      // The toast and finish event need a context; when it is null, only the back event is
      // scheduled.
      if (needLogin() && context != null) {
        val account = BiliAccount.get(context)
        if (!account.isLoggedIn) {
          ToastUtils.showShort(context, context?.getString(AudioResources.StringRes2.music_toast_need_login))
          postDelay(
              Runnable { feedExtraEvent(EVENT_ACTIVITY_FINISH, "") },
              200
          )
        }
      }
      // Posts false with the danmaku visibility toggle event.
      postEvent("BasePlayerEventToggleDanmakuVisibility",false)

    }
  }

  private fun supportPlay(): Boolean {
    // Missing params default to playable: free is true, third-party is false, and need-login is
    // false.
    val freeUGC = paramsAccessor.getValue(KEY_MULTITYPEPLAYER_FREE, true) as Boolean
    val isThirdPartySource = paramsAccessor.getValue(KEY_MULTITYPETHIRD_PART_SOURCE, false) as Boolean
    if (!freeUGC || isThirdPartySource) return false // 非免费ugc投稿，第三方视频源
    if (needLogin()) { // 需要登录的稿件
      if (!needLogin()) {
        return false
      }
      val account = BiliAccount.get(context)
      if (!account.isLoggedIn) { // 账号未登录
        return false
      }
    }
    return true
  }

  /**
   * False unless the params explicitly set the need-login key.
   */
  private fun needLogin(): Boolean {
    return paramsAccessor.getValue(KEY_MULTITYPEPLAYER_NEED_LOGIN, false) as Boolean
  }

  /**
   * Does nothing for playable media, so an overlay that is already shown is left as it is.
   */
  fun addFakeBackIfMatch() {
    if (!supportPlay()) {
      addNotsupportLayout()
    }
  }

  private fun addNotsupportLayout() {
    if (mNotSupportLayout == null) {
      // If the context is null, initialisation returns early and the field stays null, so the safe
      // call below shows nothing.
      initNotSupportLayout()
    }
    mNotSupportLayout?.show()
  }

  /**
   * Builds the overlay with the current screen mode and makes its back button post a request for
   * portrait playing. The overlay is added hidden at full width and height (-1 for both), and
   * controllerContainer must be non-null here or the !! throws.
   */
  private fun initNotSupportLayout() {
    if (context == null) {
      return
    }
    val container = controllerContainer
    mNotSupportLayout = NotSupportLayout.Companion.create(context!!, currentScreenMode)
        .setListener(object : NotSupportLayout.OnBackClickListener {
          override fun onBackClick() {
            postEvent(
                EVENT_PLAYER_CONTROLS_REQUEST_PORTRAIT_PLAYING)
          }
        })
    mNotSupportLayout?.hide()
    container!!.addView(mNotSupportLayout, -1, -1)
  }


  /**
   * Wraps playerParams again on each access rather than caching a bundle.
   */
  private val paramsAccessor: ParamsBundle
    get() = ParamsBundle.fromParams(playerParams)

  /**
   * Null until first needed and again after each screen-mode change.
   */
  private var mNotSupportLayout: NotSupportLayout? = null

  companion object {
    const val KEY_MULTITYPEPLAYER_NEED_LOGIN = "multitypeplayer_need_loagin"
    const val KEY_MULTITYPEPLAYER_FREE = "multitypeplayer_free"
    const val KEY_MULTITYPETHIRD_PART_SOURCE = "multitypethird_part_source"
    const val KEY_MULTITYPEMEDIA_LINK = "multitypemedia_link"

    // event
    const val EVENT_DEMAND_PLAYER_EVENT_SHOW_CONTROL_MEDIA_CONTROLLERS = "DemandPlayerEventShowControl"
    const val EVENT_PLAYER_CONTROLS_REQUEST_PORTRAIT_PLAYING = "BasePlayerEventRequestPortraitPlaying"
    const val EVENT_ACTIVITY_BACK = 5002
    const val EVENT_ACTIVITY_FINISH = 5004
  }

}
