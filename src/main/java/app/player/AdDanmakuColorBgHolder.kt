/*
 * Inflates the colored-background ad danmaku layout and fills it from an AdDanmakuBean. create
 * builds the view and holder, the fields look up their child views once at construction, and bind
 * writes the title, tag and advertiser logo into them.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuViewHolder

class AdDanmakuColorBgHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  private val background: View = itemView.findViewById(R.id.background)

  private val close: View = itemView.findViewById(R.id.iv_close)

  private val tag: TextView = itemView.findViewById(R.id.tv_tag)

  private val upIcon: ImageView = itemView.findViewById(R.id.iv_up_icon)

  private val title: TextView = itemView.findViewById(R.id.tv_title)

  override fun getBackgroundView(): View {
    return background
  }

  /**
   * The close view, not the background, is what the parent class receives as the content view.
   */
  override fun getContentView(): View {
    return close
  }

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    bindText(title, adDanmakuBean.danmuTitle, 16f)
    bindText(tag, adDanmakuBean.adTag, 9f)

    // The logo bypasses the parent's helper and is assigned straight from the bean.
    upIcon.setImageBitmap(adDanmakuBean.bitmapAdverLogo)
  }

  companion object {

    fun create(context: Context): AdDanmakuViewHolder {
      // A null parent means the inflated root is not attached to any container here.
      val rootView = View.inflate(context, R.layout.layout_ad_danmaku_view_text_color_bg, null)
      return AdDanmakuColorBgHolder(rootView)
    }
  }
}
