package tv.danmaku.biliplayer.features.watermark.icp

/**
 * Supplies IcpWatermark with a state compared to its show window and a showing flag.
 */
interface IcpTimer {
    val isShowing: Boolean
    val state: Int

}
