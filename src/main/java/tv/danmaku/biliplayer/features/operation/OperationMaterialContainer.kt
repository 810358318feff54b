/*
 * Shows the materials list from the activity's view model as clickable item views and writes a
 * clicked item back as the selected material. It observes the list while attached to a window,
 * with the activity as lifecycle owner, and stops on detach. Each update rebuilds every child,
 * with spacing and maximum width chosen by orientation.
 */
package tv.danmaku.biliplayer.features.operation

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import player.PlayerResources
import app.player.DensityUtils
import app.player.SystemUiHelper
import tv.danmaku.biliplayer.view.MaterialItemView
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class OperationMaterialContainer : LinearLayout, Observer<List<PlayerUgcVideo.OperationMaterialData>>, View.OnClickListener {
  constructor(context: Context) : super(context)
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

  override fun onChanged(it: List<PlayerUgcVideo.OperationMaterialData>?) {
    setMaterials(it)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Only a FragmentActivity context can serve as lifecycle owner; any other context never
    // observes.
    if (context is FragmentActivity) {
      PlayerUgcVideoViewModel.getViewModel(context as Activity)?.materials?.observe(context as LifecycleOwner, this)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if (context is FragmentActivity) {
      PlayerUgcVideoViewModel.getViewModel(context as Activity)?.materials?.removeObserver(this)
    }
  }

  fun setMaterials(list: List<PlayerUgcVideo.OperationMaterialData>?) {
    // Old views go first, so a null or empty list leaves the container empty.
    removeAllViews()
    if (list == null || list.isEmpty()) {
      //nothing to do
      return
    }
    val normalHeight = DensityUtils.scaleByDensity(context, 26f).toInt()
    val paramsNormal = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, normalHeight)
    val maxSize: Int
    // Horizontal rows use a 12 dp left margin and fit two items: with 36 px padding and 1080 px
    // usable width, (1080 − 108) / 2 = 486 px each.
    if (orientation == LinearLayout.HORIZONTAL) {
      val padding = DensityUtils.scaleByDensity(context, 12f).toInt()
      paramsNormal.leftMargin = padding
      // Horizontal layout needs the context to be an Activity for this cast.
      val size = SystemUiHelper.getUsableScreenSize(context as Activity)
      maxSize = (size.x - padding * 3) / 2
    } else {
      // Vertical stacks use an 8 dp top gap and a fixed maximum width.
      paramsNormal.topMargin = DensityUtils.scaleByDensity(context, 8f).toInt()
      maxSize = DensityUtils.scaleByDensity(context, 235f).toInt()
    }
    for (item in list) {
      // Types 1 to 3 map to default icons; any other type gets none.
      val defaultIcon = getDefaultIcon(item.type)
      val view = MaterialItemView(context)
      // Items without a name or url are skipped, matching the adapter's filter.
      if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.url)) {
        view.loadIcon(item.icon, defaultIcon)
        view.setText(item.name ?: "")
        // The item is kept in the tag so onClick can recover it.
        view.setTag(item)
        var contentBgColor: Int? = null
        try {
          contentBgColor = Color.parseColor(item.bgColor)
          // Keeps the RGB bits and forces alpha to 0x33, so "#FF0000" becomes 0x33FF0000.
          contentBgColor = (contentBgColor!! and 0xffffff) or 0x33000000
        } catch (e: Exception) {
          // an unparsable color leaves the background color unset
        }

        view.setBackgroundStyle(item.bgPic, contentBgColor)
        view.setOnClickListener(this)
        addView(view, paramsNormal)
        // The maximum width is applied after the view is added.
        view.setMaxWidth(maxSize)
      }
    }
  }

  @DrawableRes
  private fun getDefaultIcon(type: Int): Int? {
    when (type) {
      1 -> return PlayerResources.drawable.ic_operation_default_activity
      2 -> return PlayerResources.drawable.ic_operation_default_music
      3 -> return PlayerResources.drawable.ic_operation_default_effect
    }
    return null
  }

  /**
   * Setting the selected material wakes the adapter's observer, which opens the url and reports
   * the click.
   */
  override fun onClick(v: View?) {
    val tag = v?.tag
    if (context is FragmentActivity && tag is PlayerUgcVideo.OperationMaterialData) {
      PlayerUgcVideoViewModel.getViewModel(context as Activity)?.material?.value = tag
    }
  }
}
