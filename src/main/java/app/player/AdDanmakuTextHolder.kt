/*
 * Inflates the text-only ad danmaku layout and fills it from an AdDanmakuBean. The views are found
 * once at construction, and bind writes the title and tag via bindText and the advertiser logo via
 * bindImage. No subtitle or cover is bound.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuViewHolder

class AdDanmakuTextHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  private val background: View = itemView.findViewById(R.id.background)

  /**
   * Uses fr_close, like the image-text holder.
   */
  private val close: View = itemView.findViewById(R.id.fr_close)

  private val tag: TextView = itemView.findViewById(R.id.tv_tag)

  private val upIcon: ImageView = itemView.findViewById(R.id.iv_up_icon)

  private val title: TextView = itemView.findViewById(R.id.tv_title)

  override fun getBackgroundView(): View {
    return background
  }

  /**
   * The close container is returned as the content view.
   */
  override fun getContentView(): View {
    return close
  }

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    bindText(title, adDanmakuBean.danmuTitle, 15f)
    bindText(tag, adDanmakuBean.adTag, 10f)
    // The logo goes through bindImage with an integer argument of 20, where the image-text holder
    // passes 25.
    bindImage(upIcon, adDanmakuBean.bitmapAdverLogo, 20)
  }

  companion object {

    fun create(context: Context): AdDanmakuViewHolder {
      val rootView = View.inflate(context, R.layout.layout_ad_danmaku_ogv_text, null)
      return AdDanmakuTextHolder(rootView)
    }
  }
}
