/*
 * Binds one AI-converge feed item into a small-cover list row and routes its taps. The card
 * reports the small-cover view type, and its companion inflates the row layout into a holder. On
 * each bind, the holder fetches the fragment's ConvergeViewModel and fills the cover, duration,
 * badge, title, reason and description views. A later click reads the current item and that view
 * model's page data, reports the click, and then opens the item's uri.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.arch.lifecycle.ViewModelProviders
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AppResources4
import app.player.findView
import app.player.setTextOrHide
import app.player.SpmidParamsKt.spmidForType
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.pegasus.api.modelv2.AiConvergeItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.router.PegasusRouter
import com.bilibili.ad.adview.widget.FixedPopupAnchor

class AiConvergeCard : BaseCard<AiConvergeCard.AiConvergeViewHolder, AiConvergeItem>() {

    override val viewType: Int get() = smallCoverType

    class AiConvergeViewHolder(itemView: View) : BaseCardHolder<AiConvergeItem>(itemView) {

        /**
         * Views are looked up on first access only, without locking, so they must be touched from
         * the UI thread that binds and clicks.
         */
        private val mCover: ScalableImageView by lazy(LazyThreadSafetyMode.NONE) { findView<ScalableImageView>(this, AppResources4.IdRes2.cover) }
        private val mDuration: TintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(this, AppResources4.IdRes2.duration) }
        private val mCoverBadge: TagView by lazy(LazyThreadSafetyMode.NONE) { findView<TagView>(this, AppResources4.IdRes2.cover_badge) }
        private val mTitle: TagTintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TagTintTextView>(this, AppResources4.IdRes2.title) }
        private val mRecommendReason: TagTintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TagTintTextView>(this, AppResources4.IdRes2.recommend_reason) }
        private val mDesc: TintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(this, AppResources4.IdRes2.desc) }
        private val mMore: FixedPopupAnchor by lazy(LazyThreadSafetyMode.NONE) { findView<FixedPopupAnchor>(this, AppResources4.IdRes2.more) }
        /**
         * Holds the view model from the latest bind that had a fragment; it stays null until then,
         * so click reports fall back to defaults.
         */
        private var mViewModel: ConvergeViewModel? = null

        init {
            // The listener reads item at click time, so it always acts on the most recently bound
            // item, not the one bound when the holder was created.
            itemView.setOnClickListener {

                // A null or blank uri makes the tap do nothing: no report and no navigation.
                if (!item.uri.isNullOrBlank()) {
                    val uri = Uri.parse(item.uri)
                    val goto = with(PegasusRouter) { uri.getJumpFromType() }
                    val from = actionHelper?.getFromByType(goto)
                    val extra = mutableMapOf<String, String>()
                    when (goto) {
                        // When the jump type is 1, the non-blank cover is passed along in extra;
                        // for any other type, extra stays empty.
                        1 -> {
                            item.cover?.takeIf { it.isNotBlank() }?.let { extra["cover"] = it }
                        }
                    }

                    // Reports the click before navigating; with no view model, it sends page 1,
                    // last page 0 and null title and id.
                    actionHelper?.getTracker()?.reportConvergeClick(
                        item,
                        mViewModel?.currentPage ?: 1,
                        mViewModel?.lastPage ?: 0,
                        mViewModel?.convergeTitle,
                        mViewModel?.convergeId
                    )
                    PegasusRouter.openUri(it.context, uri, from, spmidForType(item.createType), extra, goto)
                }
            }
            // Returning true consumes the long press, so the click listener does not also fire;
            // the extra true argument is the only difference from the more-button call.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(this, mMore, true)
                true
            }
            mMore.setOnClickListener {
                actionHelper?.showThreePointMenu(this, mMore)
            }
        }

        override fun bindData() {
            fragment?.let{
                // Fetching per bind keeps mViewModel tied to the fragment that currently hosts
                // this holder.
                mViewModel = ViewModelProviders.of(it).get(ConvergeViewModel::class.java)
            }
            ImageLoader.getInstance().loadImage(item.cover, mCover)
            mDuration.setTextOrHide(item.coverRightText)
            mCoverBadge.createTagParams().setText(item.coverBadge).display(true)
            // The tag span is drawn only when a style exists and its text is non-blank; for
            // example, a style with blank text still shows the plain title.
            item.topRcmdReasonStyle?.let { style ->
                if (style.text.isNullOrBlank())  {
                    mTitle.setTextOrHide(item.title)
                } else {
                    mTitle.createTagSpan()
                            .setPendingText(item.title)
                            .setText(style.text)
                            .setTextFillColor(style.textColor)
                            .setBackgroundFillColor(style.bgColor)
                            .setBorderFillColor(style.borderColor)
                            .setStrokeWidth(style.bgStyle)
                            .display(true)
                }
            } ?: let { mTitle.setTextOrHide(item.title) }

            // Mirrors the title logic for rightDesc1, using the bottom style instead of the top
            // one.
            item.bottomRcmdReasonStyle?.let { style ->
                if (style.text.isNullOrBlank())  {
                    mRecommendReason.setTextOrHide(item.rightDesc1)
                } else {
                    mRecommendReason.createTagSpan()
                            .setPendingText(item.rightDesc1)
                            .setText(style.text)
                            .setTextFillColor(style.textColor)
                            .setBackgroundFillColor(style.bgColor)
                            .setBorderFillColor(style.borderColor)
                            .setStrokeWidth(style.bgStyle)
                            .display(true)
                }

            } ?: let { mRecommendReason.setTextOrHide(item.rightDesc1) }

            mDesc.setTextOrHide(item.rightDesc2)

            bindMoreButton(mMore)

        }
    }

    companion object {
        /**
         * Passing false for attachToRoot leaves attaching the row to the list's parent.
         */
        fun createViewHolder(parent: ViewGroup) =
            AiConvergeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        AppResources4.LayoutIds.bili_pegasus_list_item_ai_converge_list,
                        parent,
                        false
                    )
            )
    }
}
