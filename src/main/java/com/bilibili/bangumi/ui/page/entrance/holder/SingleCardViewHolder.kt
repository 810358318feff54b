/*
 * Shows one common card with its cover, title and tag, registers it for exposure reporting, and
 * turns a tap into a works click event plus link navigation. bind stores the card in the item
 * view's tag and onClick reads it back, so a tap acts on the card bound last.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ResourceIds2
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

/**
 * 单张卡片 item
 *
 */
class SingleCardViewHolder private constructor(view: View, private val mAdapter: HomeEntranceAdapter,
                           private val pageName: String?) : RecyclerView.ViewHolder(view), View.OnClickListener {
    /**
     * Looked up once in init from the inflated layout, so the layout must contain these ids.
     */
    private var mTvTitle: TintTextView
    private var mIvCover: ScalableImageView
    private var mTvTag: TintTextView

    init {
        mTvTitle = view.findViewById<TintTextView>(ResourceIds2.Id.tv_title)
        mIvCover = view.findViewById<ScalableImageView>(ResourceIds2.Id.iv_cover)
        mTvTag = view.findViewById<TintTextView>(ResourceIds2.Id.tv_tag)
        view.setOnClickListener(this)
    }

    fun bind(card: CommonCard?, position: Int) {
        // The adapter doubles as the exposure reporter and must implement IExposureReporter; a
        // null page name is registered as empty.
        ExposureHelper.registerExposure(pageName ?: "", itemView, itemView,
            (mAdapter as IExposureReporter), null, null, position)
        itemView.tag = card
        // A null card passes a null cover URL and leaves the title and tag empty.
        ImageLoader.getInstance().loadImageWithListener(card?.cover, mIvCover,
            ImageLoadMonitor as ImageLoadingListener)
        mTvTitle.text = card?.title ?: ""
        mTvTag.text = card?.desc ?: ""
    }

    override fun onClick(v: View?) {
        // A tap before any bind, or after binding null, finds no card and does nothing.
        val card = itemView.tag as? CommonCard
        if (card != null) {
            // The event is named from the card's newPageName, not the pageName this holder was
            // created with.
            OperationReporter.reportOperationClick(card.newPageName, card)
            mAdapter.reportAction(card.link)
        }

    }

    companion object {
        @JvmField
        val LAYOUT_ID = ResourceIds2.LayoutIds.bangumi_item_home_single_card

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter,
                               pageName: String?): SingleCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LAYOUT_ID, parent, false)
            return SingleCardViewHolder(view, adapter, pageName)
        }
    }


}
