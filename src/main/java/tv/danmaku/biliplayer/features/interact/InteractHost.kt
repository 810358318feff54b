/*
 * Contract for a host supplying a title, an interaction flag, a bubble anchor and a switcher.
 */
package tv.danmaku.biliplayer.features.interact

import android.view.View

interface InteractHost {
  val curTitle: String
  val isBangumiInteraction: Boolean
  fun setBubbleAnchorView(actionView: View?)
  fun showInteractSwitcher()
}
