/*
 * Show, hide and refresh contract for a panel holding an interactive node.
 */
package tv.danmaku.biliplayer.features.interact

interface InteractPanel {
  val isShowing: Boolean
  fun show()
  fun hide()
  fun refreshInteractNode()
}
