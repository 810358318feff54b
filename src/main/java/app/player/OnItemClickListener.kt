/*
 * Callback that receives a clicked recommend item and its adapter position.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2

interface OnItemClickListener {
    fun onClick(item: NorraRiaRecommendListV2.RecommendItem, position: Int)
}
