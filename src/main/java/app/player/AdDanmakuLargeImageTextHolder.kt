/*
 * Inflates the large image-and-text ad danmaku layout and fills it from an AdDanmakuBean. The
 * child views are found once when the holder is built, and bind copies the title, description and
 * tag through bindText. It then assigns the advertiser logo and the cover bitmaps directly. Apart
 * from the layout resource, the code matches the small holder.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuViewHolder

class AdDanmakuLargeImageTextHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  private val background: View = itemView.findViewById(R.id.background)

  private val close: View = itemView.findViewById(R.id.iv_close)

  private val tag: TextView = itemView.findViewById(R.id.tv_tag)

  private val upIcon: ImageView = itemView.findViewById(R.id.iv_up_icon)

  private val title: TextView = itemView.findViewById(R.id.tv_title)

  /**
   * The subtitle is filled from the bean's desc field, not from a separate subtitle field.
   */
  private val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)

  private val cover: ImageView = itemView.findViewById(R.id.iv_cover)

  override fun getBackgroundView(): View {
    return background
  }

  /**
   * The close icon is returned as the content view.
   */
  override fun getContentView(): View {
    return close
  }

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    bindText(title, adDanmakuBean.danmuTitle, 15f)
    bindText(subtitle, adDanmakuBean.desc, 10f)
    bindText(tag, adDanmakuBean.adTag, 9f)

    // Both images skip bindImage here, unlike the image-text holder.
    upIcon.setImageBitmap(adDanmakuBean.bitmapAdverLogo)
    cover.setImageBitmap(adDanmakuBean.bitmapCover)
  }

  companion object {

    fun create(context: Context): AdDanmakuViewHolder {
      // The only difference from the small variant is this layout id.
      val rootView = View.inflate(context, R.layout.layout_ad_danmaku_view_image_text_large, null)
      return AdDanmakuLargeImageTextHolder(rootView)
    }
  }
}
