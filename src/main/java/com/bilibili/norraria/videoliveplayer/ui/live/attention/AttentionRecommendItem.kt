/*
 * Wraps one LiveAttention record as a list item, passing abtest through to AttentionItemBase.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttention

class AttentionRecommendItem(val data: LiveAttention, abtest: Int) : AttentionItemBase(abtest = abtest) {
}
