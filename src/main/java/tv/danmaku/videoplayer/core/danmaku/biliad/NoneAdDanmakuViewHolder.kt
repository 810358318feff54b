/*
 * Fallback holder for unrecognized ad types. It inflates a placeholder layout and returns the same
 * content_frame view as both background and content, so the base class tints only that frame. The
 * bean itself is ignored.
 */
package tv.danmaku.videoplayer.core.danmaku.biliad

import android.content.Context
import android.view.View

import app.player.ResourceIds11

class NoneAdDanmakuViewHolder private constructor(itemView: View) : AdDanmakuViewHolder(itemView) {
  override fun getBackgroundView(): View = contentView

  override fun getContentView(): View = contentView

  private val contentView: View = itemView.findViewById(ResourceIds11.Id.content_frame)

  override fun bind(adDanmakuBean: AdDanmakuBean) {
    // Do nothing here
  }

  companion object Factory {
    fun create(context: Context): AdDanmakuViewHolder {
      // Inflated with no parent, so the root layout params in the XML are not applied.
      val view = View.inflate(context, ResourceIds11.Layout2.layout_ad_danmaku_view_none,
              null)
      return NoneAdDanmakuViewHolder(view)
    }
  }
}
