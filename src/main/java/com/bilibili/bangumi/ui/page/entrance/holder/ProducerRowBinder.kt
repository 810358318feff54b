/*
 * Fills a LinearLayout with one inflated producer item per non-null list entry, sizing every item
 * to share the screen width, and skips the work when the same list is bound again.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.BangumiHelper
import app.player.ImageHolderBinding
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.ui.page.entrance.EntranceView

object ProducerRowBinder {
  @JvmStatic
  fun bindProducers(
    view: LinearLayout,
    list: ArrayList<Producer?>?,
    navigator: EntranceView,
    position: Int,
    newPageName: String
  ) {
    // The list already bound is kept in the tag, so the same list is not rebuilt.
    val bindCache = view.tag
    // The check uses the list's equals, so an equal list also counts as already bound; a null or
    // empty list leaves the current children in place.
    if (list.isNullOrEmpty() || bindCache != null && bindCache == list) {
      return
    }

    view.tag = list
    view.removeAllViews()

    val context = view.context
    val inflater = LayoutInflater.from(context)

    val count = list.size
    // Screen width minus 12dp on each side and 8dp per gap, divided by count (nulls included);
    // e.g. 1080px at 3x density with 3 items gives (1080-72-48)/3 = 320px.
    val width =
      ((BangumiHelper.getScreenWidth(context) - BangumiHelper.dpToPx(context, 12.0f) * 2 - BangumiHelper.dpToPx(context, 8.0f) * (count - 1)) / count).toInt()
    // Keeps a 2.4:1 ratio, so 320px wide gives 133px high.
    val height = (width / 2.4).toInt()

    var i = 0
    val len = list.size
    while (i < len) {
      val producer = list[i]
      if (producer != null) {
        val binding: ImageHolderBinding = DataBindingUtil.inflate<ImageHolderBinding>(
          inflater,
          ResourceIds2.LayoutIds.bangumi_item_home_producer,
          view,
          false
        )

        binding.holder = ProducerItemViewModel(producer, i, navigator, position, newPageName)
        val layout = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        layout.width = width
        layout.height = height
        // Gap between items, none before the first one.
        layout.leftMargin =
          if (1 > i || len - 1 < i) 0 else BangumiHelper.dpToPx(context, 8.0f.toFloat())
            .toInt()
        binding.root.layoutParams = layout
        view.addView(binding.root)
      }
      i++
    }
  }
}
