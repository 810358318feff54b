package com.bilibili.bangumi.ui.page.hotrecommend.dialog

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiRouter
import app.player.ResourceIds2
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem
import com.bilibili.lib.image.ScalableImageView

/**
 * The recommend dialog for a list of activities (items that aren't seasons): the first item's
 * poster and title; a tap on the poster opens the item's link, the close button closes it (for
 * today when "don't show again" is checked).
 */
class ActivitiesRecommendDialog : BaseRecommendDialog() {

    override fun getLayoutId2(): Int = ResourceIds2.LayoutIds.bangumi_fragment_activities_recommend_dialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefix = if (getTabType() == 1) "pgc.bangumi-tab" else "pgc.cinema-tab"
        view.findViewById<TextView>(ResourceIds2.Id.tv_title).text = item?.title ?: detail?.title
        val poster = view.findViewById<ScalableImageView>(ResourceIds2.Id.iv_poster)
        item?.cover?.let { poster.setImageURI(Uri.parse(it)) }
        poster.setOnClickListener {
            reportClick("$prefix.pop.pic.click")
            item?.link?.let { link -> BangumiRouter.openUri(context, link) }
            dismissAllowingStateLoss()
        }
        val noShow = view.findViewById<CheckBox>(ResourceIds2.Id.cb_no_show)
        view.findViewById<ImageView>(ResourceIds2.Id.btn_close).setOnClickListener {
            PreferenceStore.put("recommend_show_time", if (noShow.isChecked) System.currentTimeMillis() else 0L)
            reportClickWithType("$prefix.pop.close.click", if (noShow.isChecked) 1 else 0)
            dismissAllowingStateLoss()
        }
        reportShow("$prefix.pop.0.show")
    }

    companion object {
        @JvmStatic
        fun newInstance(detail: RecommendDetail, tabType: Int): BaseRecommendDialog {
            val fragment = ActivitiesRecommendDialog()
            fragment.setTabType(tabType)
            fragment.setDetail(detail)
            fragment.setItem(detail.items?.firstOrNull() ?: RecommendDetailItem())
            return fragment
        }
    }
}
