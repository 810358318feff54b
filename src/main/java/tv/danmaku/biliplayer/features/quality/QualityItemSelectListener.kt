/*
 * Callback for a tapped quality row, given its state and list position.
 */
package tv.danmaku.biliplayer.features.quality

interface QualityItemSelectListener {
    fun onItemSelected(item: QualityState, position: Int)
}
