/*
 * Inflates the fixed-background ad danmaku layout and fills it from an AdDanmakuBean. The views
 * are looked up once at construction, and bind copies the title, tag and advertiser logo into
 * them. The code matches the colored-background holder and differs only in the layout resource.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuViewHolder

class AdDanmakuFixedBgHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  private val background: View = itemView.findViewById(R.id.background)

  private val close: View = itemView.findViewById(R.id.iv_close)

  private val tag: TextView = itemView.findViewById(R.id.tv_tag)

  private val upIcon: ImageView = itemView.findViewById(R.id.iv_up_icon)

  private val title: TextView = itemView.findViewById(R.id.tv_title)

  override fun getBackgroundView(): View {
    return background
  }

  /**
   * The close icon, not the title, is handed to the parent class as the content view.
   */
  override fun getContentView(): View {
    return close
  }

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    bindText(title, adDanmakuBean.danmuTitle, 16f)
    bindText(tag, adDanmakuBean.adTag, 9f)

    // The logo is set directly rather than through a parent helper.
    upIcon.setImageBitmap(adDanmakuBean.bitmapAdverLogo)
  }

  companion object {

    fun create(context: Context): AdDanmakuViewHolder {
      // Only this layout id separates the holder from the colored-background one.
      val rootView = View.inflate(context, R.layout.layout_ad_danmaku_view_text_fixed_bg, null)
      return AdDanmakuFixedBgHolder(rootView)
    }
  }
}
