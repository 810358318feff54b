/*
 * Binds an ad danmaku to its views in two stages. bind(DanmakuItem) takes the AdDanmakuBean tagged
 * on the item, tints the background view with the bean's color, then passes the bean to the
 * subclass's abstract bind. Subclasses supply the background and content views and fill them
 * through bindText and bindImage, which hide empty content and scale it to 83% in small mode. Call
 * setSmallMode before bind, or the sizes are not scaled.
 */
package tv.danmaku.videoplayer.core.danmaku.biliad

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.player.DanmakuItem

import com.bilibili.base.BiliContext

import master.flame.danmaku.danmaku.model.android.ViewDanmaku

import tv.danmaku.android.log.BLog

abstract class AdDanmakuViewHolder(val itemView: View) : ViewDanmaku.ViewHolder(itemView) {
  private var smallMode: Boolean = false
  abstract fun getBackgroundView(): View
  abstract fun getContentView(): View

  fun setSmallMode(smallMode: Boolean) {
    this.smallMode = smallMode
  }

  fun bind(item: DanmakuItem?) {
    if (item == null)
      return

    // The tag may be missing; the background is then tinted with the fallback color, but the
    // subclass bind is skipped.
    val adDanmakuBean = item.getTag(AdDanmakuBean.AD_DANMAKU) as AdDanmakuBean?

    val color = try {
      // A null or unparsable color string throws and is caught, so the fixed fallback color is
      // used instead.
      Color.parseColor(adDanmakuBean?.convertedDanmakuColor)
    } catch (e: Exception) {
      Color.parseColor("#CC000000")
    }

    val bgDrawable = getBackgroundView().background

    if (bgDrawable != null) {
      val colorList = ColorStateList.valueOf(color)
      val nextDrawable = tintDrawable(bgDrawable, colorList)
      getBackgroundView().setBackgroundColor(color)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        getBackgroundView().background = nextDrawable
      } else {
        getBackgroundView().setBackgroundDrawable(nextDrawable)
      }
    }

    if (adDanmakuBean != null)
      bind(adDanmakuBean)
  }

  private fun tintDrawable(drawable: Drawable, color: ColorStateList): Drawable {
    val drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable)
    android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, color)
    return drawable
  }

  protected fun bindText(textView: TextView, text: String?, size: Float) {
    if (TextUtils.isEmpty(text)) {
      textView.visibility = View.GONE
    } else {
      textView.setTextSize(
              TypedValue.COMPLEX_UNIT_DIP, if (smallMode) size * 0.83f else size)
      textView.text = text
      textView.visibility = View.VISIBLE
    }
  }

  protected fun bindImage(imageView: ImageView, imageBitmap: Bitmap?, size: Int) {
    if (imageBitmap != null) {
      // Size is in dp: 20 at density 2 gives 40 px, or 33 in small mode (33.2 truncated). The view
      // must already have layout params.
      var dp = dpToPx(size.toFloat())
      if (smallMode)
      dp = (dp * 0.83f).toInt()
      val params = imageView.layoutParams
      params.width = dp
      params.height = dp
      imageView.setImageBitmap(imageBitmap)
      imageView.layoutParams = params
      imageView.visibility = View.VISIBLE
    } else {
      imageView.visibility = View.GONE
    }
  }

  protected abstract fun bind(adDanmakuBean: AdDanmakuBean)

  fun dpToPx(dp: Float): Int {
    try {
      val context = BiliContext.getApplication() ?: return 0
      val scale = context.resources.displayMetrics.density
      // Adds 0.5 before truncating to round: 10 dp at density 2.75 is 27.5 and becomes 28. Returns
      // 0 if no application is available or an exception is logged.
      return (dp * scale + 0.5f).toInt()
    } catch (e: Exception) {
      BLog.e(e.message)
    }

    return 0
  }
}
