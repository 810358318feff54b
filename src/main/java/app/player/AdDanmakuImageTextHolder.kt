/*
 * Inflates the image-and-text ad danmaku layout and fills it from an AdDanmakuBean. Seven child
 * views are looked up at construction. bind routes every field through the parent's bindText and
 * bindImage helpers: title, subtitle and tag as text, and the cover and advertiser logo as images.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuViewHolder

class AdDanmakuImageTextHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  private val background: View = itemView.findViewById(R.id.background)

  /**
   * The id differs from the iv_close used by the color, fixed and image-size holders.
   */
  private val close: View = itemView.findViewById(R.id.fr_close)

  private val tag: TextView = itemView.findViewById(R.id.tv_tag)

  private val upIcon: ImageView = itemView.findViewById(R.id.iv_up_icon)

  private val title: TextView = itemView.findViewById(R.id.tv_title)

  private val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)

  private val cover: ImageView = itemView.findViewById(R.id.iv_cover)

  override fun getBackgroundView(): View {
    return background
  }

  /**
   * The content view is the close container looked up above.
   */
  override fun getContentView(): View {
    return close
  }

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    bindText(title, adDanmakuBean.danmuTitle, 15f)
    // The subtitle comes from the bean's desc field.
    bindText(subtitle, adDanmakuBean.desc, 12f)
    bindText(tag, adDanmakuBean.adTag, 10f)
    // Unlike the large and small holders, both images go through bindImage, each with its own
    // integer argument.
    bindImage(cover, adDanmakuBean.bitmapCover, 45)
    bindImage(upIcon, adDanmakuBean.bitmapAdverLogo, 25)
  }

  companion object {

    fun create(context: Context): AdDanmakuViewHolder {
      // Inflated with no parent container.
      val rootView = View.inflate(context, R.layout.layout_ad_danmaku_ogv_image_text, null)
      return AdDanmakuImageTextHolder(rootView)
    }
  }
}
