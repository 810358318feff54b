/*
 * Extension helpers read flags from a PlayerAdapter's playerParams and return false when the
 * params or any nested field is null; dpToPx gives 0 when there is no application context.
 */
@file:JvmName("PlayerHelperKt")

package tv.danmaku.biliplayer.features.helper

import com.bilibili.base.BiliContext

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.ParamsBundle

fun PlayerAdapter.isBackgroundMusicEnabled(): Boolean {
  return this.playerParams?.let { params ->
    val pvEnableBgd: Boolean = ParamsBundle.fromParams(params)
      .getValue(
        "bundle_key_player_params_controller_enable_background_music",
        false
      )
    return pvEnableBgd
  } ?: false
}
fun PlayerAdapter.hasActiveVideoView(): Boolean {
  return this.playerParams?.run { videoParams?.hasDashResource() == true } ?: false
}

fun PlayerAdapter.isAdPlaying(): Boolean {
  return this.playerParams?.run {
    videoParams?.run {
      resolveParams?.mAdParams?.isPlaying() == true
    }
  } ?: false
}
/**
 * Adds 0.5 before truncating so the result rounds to nearest: 10dp at density 2.75 gives 27.5 +
 * 0.5 = 28.0, so 28.
 */
fun dpToPx(dp: Float): Int = BiliContext.getApplication()?.resources?.displayMetrics?.let { metrics ->
  val density = metrics.density
  (dp * density + 0.5f).toInt()
} ?: 0
