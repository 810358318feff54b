/*
 * Adds a first-shown notice, sent by RecommendAdapter, to the item click callback.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2

interface OnItemBindListener : OnItemClickListener {
    fun onItemBound(item: NorraRiaRecommendListV2.RecommendItem, position: Int)
}
