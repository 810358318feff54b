/*
 * Shows a list of cards as clickable tags in a flow layout of at most three lines, and acts as its
 * own exposure reporter. bindTags drops the previous tags and their exposure registrations, stores
 * the list, then inflates and registers one tag per non-null card under its list index. The
 * exposure callbacks look cards up by that index in the stored list and flag each one, so a card
 * is reported as shown only once. Clicks read the card back from the tapped view's tag.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.EventReporter2
import app.player.ParamsBuilder
import app.player.R
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import java.lang.ref.WeakReference
import tv.danmaku.bili.widget.TagFlowLayout

class TagFlowViewHolder private constructor(view: View, navigator: HomeEntranceAdapter, private val pageKey: String?) : RecyclerView.ViewHolder(view), IExposureReporter {

    companion object Factory {
        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, pageKey: String?): TagFlowViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return TagFlowViewHolder(view, adapter, pageKey)
        }

        @JvmField
        val layoutId = R.layout.bangumi_item_home_flow
    }

    private val tagFlowLayout: TagFlowLayout = view.findViewById(R.id.tagFL) as TagFlowLayout
    /**
     * Holds the tag views registered on the last bind, so they can be unregistered before the next
     * bind.
     */
    private val exposureViews = ArrayList<WeakReference<View>>()
    private var cards: List<CommonCard>? = null

    /**
     * Each tag view carries its card as its tag, set in bindTags; a view without one is ignored.
     */
    private val tagClickListener = View.OnClickListener {
        val card = it.tag as CommonCard?
        if (card == null) {
            return@OnClickListener
        }
        navigator.reportAction(card.link)
        SuggestWordReporter.reportSuggestWordClick(pageKey, card.moduleId ?: "", card.moduleType, card.itemId.toString(), card.title ?: "", card.link ?: "")
    }

    fun bindTags(t: List<CommonCard>?) {
        for (tagView in exposureViews) {
            ExposureHelper.unregisterExposure(pageKey ?: "", tagView.get() ?: return)
        }
        exposureViews.clear()
        tagFlowLayout.removeAllTags()
        cards = t
        tagFlowLayout.setMaxLines(3)
        // The index counts skipped null entries too, so it always equals the card's position in
        // cards, which the exposure callbacks rely on.
        t?.forEachIndexed { index, card ->
            if (card != null) {
                val tagView = LayoutInflater.from(tagFlowLayout.context)
                        .inflate(R.layout.bangumi_item_home_flow_tag, tagFlowLayout, false)
                val tagText = tagView.findViewById<TintTextView>(R.id.tagTV)
                tagText.text = card.title
                tagView.tag = card
                tagView.setOnClickListener(tagClickListener)
                ExposureHelper.registerExposure(pageKey ?: "", tagFlowLayout, tagView, this, null, null, index)
                exposureViews.add(WeakReference(tagView))
                tagFlowLayout.addTag(tagView)
            }
        }
    }

    /**
     * Returns false for an index outside the list or for a card already reported.
     */
    override fun shouldReportExposure(index: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
        val card = cards?.getOrNull(index) ?: return false
        return !card.isExposureReported
    }

    fun markExposureReported(index: Int, type: IExposureReporter.ReporterCheckerType) {
        cards?.getOrNull(index)?.isExposureReported = true
    }

    /**
     * Marks the card after sending the show event, so later checks through shouldReportExposure
     * skip it.
     */
    override fun reportExposure(index: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
        val card = cards?.getOrNull(index) ?: return
        EventReporter2.reportShow(false, "pgc." + pageKey + ".sug.all.show", ParamsBuilder.newBuilder()
                .put("module_id", card.moduleId ?: "")
                .put("module_type", card.moduleType)
                .put("item_id", card.itemId.toString())
                .put("title", card.title ?: "")
                .getParams())
        markExposureReported(index, type)
    }
}
