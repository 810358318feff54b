/*
 * Maps an ad danmaku type code to a newly inflated view holder, using the parent only for its
 * context. A null parent yields null. Every code outside the six listed falls back to
 * NoneAdDanmakuViewHolder, so a non-null parent always gets a non-null holder.
 */
package tv.danmaku.videoplayer.core.danmaku.biliad

import android.view.ViewGroup

import app.player.AdDanmakuColorBgHolder
import app.player.AdDanmakuFixedBgHolder
import app.player.AdDanmakuImageTextHolder
import app.player.AdDanmakuLargeImageTextHolder
import app.player.AdDanmakuSmallImageTextHolder
import app.player.AdDanmakuTextHolder

object AdDanmakuHolderFactory {

  @JvmStatic
  fun create(parent: ViewGroup?, type: Int): AdDanmakuViewHolder? {
    if (parent == null)
      return null

    val context = parent.context
    return when (type) {
      21 ->  AdDanmakuImageTextHolder.create(context)
      22 ->  AdDanmakuTextHolder.create(context)
      23 ->  AdDanmakuColorBgHolder.create(context)
      24 ->  AdDanmakuFixedBgHolder.create(context)
      29 ->  AdDanmakuLargeImageTextHolder.create(context)
      30 ->  AdDanmakuSmallImageTextHolder.create(context)

      else ->  NoneAdDanmakuViewHolder.create(context)
    }
  }
}
