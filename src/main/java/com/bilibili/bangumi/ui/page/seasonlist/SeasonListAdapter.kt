/*
 * Shows season previews as sections, each a header followed by up to three bangumi cards.
 * addPreviews collects the previews, and onSectionsChanged turns them into section sizes in the
 * same order, so a section index from the base adapter can index previews directly. Binding turns
 * each position into a section and an offset within it. Each holder gets one click listener, which
 * reads the view tag when clicked and opens either a season page or a detail screen.
 */
package com.bilibili.bangumi.ui.page.seasonlist

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.player.BangumiCardViewHolder
import app.player.BangumiRouter
import app.player.PageKeys
import app.player.SectionAdapter
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiSeasonListPrevious

class SeasonListAdapter : SectionAdapter() {

    private val previews: ArrayList<BangumiSeasonListPrevious> = ArrayList()

    /**
     * Appends and does not replace, so passing the same list twice registers its sections twice; a
     * null or empty list changes nothing.
     */
    fun addPreviews(list: ArrayList<BangumiSeasonListPrevious>?) {
        if (list != null && list.isNotEmpty()) {
            previews.addAll(list)
        }
    }

    override fun onSectionsChanged() {
        // Every season section shows at most three cards below its header.
        val sizes = ArrayList<Int>(previews.size)
        previews.forEach {
            // A null bangumis list gives an empty section; for example, five entries are capped to
            // 3, while two stay 2.
            val size = it.bangumis?.size ?: 0
            sizes.add(if (size <= 3) size else 3)
        }
        // Sections are added in the same order as previews, which is what lets getSectionIndex be
        // used as an index into previews during binding.
        sizes.forEach { addSection(it, TYPE_CARD, TYPE_HEADER) }
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            TYPE_HEADER -> SeasonHeaderHolder(parent)
            TYPE_CARD -> BangumiCardViewHolder(parent)

            else -> {
                null
            }
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder,
                                position: Int,
                                itemView: View) {

        // Each header binds the preview of the section it heads.
        if (holder is SeasonHeaderHolder) {
            val sectionIndex = getSectionIndex(position)
            holder.bind(previews[sectionIndex])
        }

        if (holder is BangumiCardViewHolder) {

            // Positions outside the counted range are ignored instead of being resolved to a
            // section.
            if (position <= -1) {
                return
            }

            if (position >= countPositions()) {
                return
            }

            val sectionIndex = getSectionIndex(position)
            val positionInSection = getPositionInSection(position)
            val preview: BangumiSeasonListPrevious = previews[sectionIndex]
            // positionInSection indexes into the preview's bangumis, whose section size was capped
            // at three.
            holder.bindData(preview.bangumis[positionInSection], TYPE_CARD, false)
        }
    }

    override fun initViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.let {
            // The listener keeps the holder rather than the data, so each click acts on whatever
            // tag the view holds after its latest bind.
            it.setOnClickListener(ItemClickListener(holder))
        }
    }

    private class ItemClickListener internal constructor(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {

            if (holder is SeasonHeaderHolder) {
                val preview = v.tag
                if (preview is BangumiSeasonListPrevious) {
                    BangumiRouter.openUri(holder.itemView.context, preview.scheme)
                }
            } else if (holder is BangumiCardViewHolder) {
                val preview = v.tag
                // Only acts when the card's tag holds a BangumiBrief; any other tag, or no tag,
                // leaves the click unhandled.
                if (preview is BangumiBrief) {

                    BangumiRouter.startDetailActivity(holder.itemView.context,
                            preview.seasonId,
                            9, PageKeys.bangumiHome)
                }
            }


        }
    }

    companion object {
        /**
         * The fragment's span lookup compares item types against TYPE_CARD to decide how wide a
         * cell is.
         */
        internal val TYPE_HEADER = 100
        internal val TYPE_CARD = 101
    }
}
