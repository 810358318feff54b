/*
 * Mounts a web view that the hosting fragment provides into each topic card, and lays a loading
 * overlay of component images over it until the card data reports complete. createViewHolder moves
 * the web view into the card's root frame. onBindViewHolder either refreshes only the divider or
 * also drives the overlay: it fades the overlay out when complete, or shows it and rebuilds its
 * images through addComponentViews. The overlay's tag remembers which component list built its
 * images, so repeated binds skip the rebuild. HideOnAnimationEndListener finishes the fade by
 * setting the overlay to GONE.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicWebCard(cardContext: FollowingCardFragment?) :
        BaseCardDelegate<TopicWebBean>(cardContext) {

    /**
     * Holds the fragment as the source of the web view for every holder this delegate creates.
     */
    private var listener: WebViewProvider? = null

    /**
     * listener is set only when the fragment implements WebViewProvider. Otherwise it stays null.
     */
    init {
        fragment.let {
            if (it is WebViewProvider) {
                listener = it
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<TopicWebBean>>?): CardViewHolder {
        val rawHolder = CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.following_card_topic_web)
        val flContainer = rawHolder.itemView.findViewById(FollowingCardR.FollowingId.fl_root) as FrameLayout
        val webView = listener?.webView

        // An attached web view is moved, not shared: it is detached from its current parent so
        // only this holder's container shows it.
        if (null != webView) {
            if (null != webView.parent) {
                (webView.parent as ViewGroup).removeView(webView)//必须先解绑定，否则挂载在另一个布局下会崩溃
            }
        }
        // The fragment must implement WebViewProvider here, since listener is dereferenced with
        // !!. Index 0 draws the web view beneath the container's other children, because
        // FrameLayout draws later children on top.
        flContainer.addView(listener!!.webView, 0)
        return CardViewHolder(context, rawHolder.itemView)
    }

    override fun onBindViewHolder(card: FollowingCard<TopicWebBean>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        // Only the first payload is read, and it must be an Int because it is cast directly. Any
        // code other than 7 falls through to a full bind.
        if (payloads.size > 0) {
            val refreshType = payloads[0] as Int
            // 7: 只刷新分割线
            if (refreshType == 7) {
                // A null card still shows the divider.
                holder.setVisible(FollowingCardR.FollowingId.card_divider, card == null || !card.hideDivider)
                return
            }
        }

        holder.setVisible(FollowingCardR.FollowingId.card_divider, card == null || !card.hideDivider)

        // Without this overlay view, only the divider is bound.
        val linearLayout = holder.itemView.findViewById(FollowingCardR.FollowingId.ll_loadingView) as LinearLayout?

        if (linearLayout != null && null != card && null != card.cardInfo) {
            // The fade runs for 200 ms down to alpha 0, and the listener then sets the overlay to
            // GONE.
            if (card.cardInfo!!.isComplete) {
                linearLayout.animate().alpha(0f).setDuration(200).setListener(HideOnAnimationEndListener(linearLayout))
            } else {
                // Alpha and visibility are reset because a recycled holder may still carry the
                // faded, GONE overlay from an earlier complete bind.
                linearLayout.alpha = 1.0f
                linearLayout.visibility = View.VISIBLE
                // Images are rebuilt only when the overlay is empty or the component list differs
                // from the last one built on this holder's overlay, which keeps it as its tag.
                if (linearLayout.childCount == 0 || linearLayout.tag == null || linearLayout.tag != card.cardInfo!!.component_types) {
                    addComponentViews(card, linearLayout)
                }
            }
        }
    }

    private fun addComponentViews(card: FollowingCard<TopicWebBean>, linearLayout: LinearLayout) {
        // A null or empty list leaves the overlay's existing images and tag untouched.
        val cardHas = card.cardInfo!!.component_types != null && card.cardInfo!!.component_types!!.size > 0
        if (cardHas) {
            // The tag is what onBindViewHolder compares by equality to decide whether to rebuild.
            linearLayout.tag = card.cardInfo!!.component_types
            linearLayout.removeAllViews()
            for (imageTypesBean in card.cardInfo!!.component_types!!) {
                // Components without a background image proportion add no image, so the overlay
                // can hold fewer images than there are components.
                if (imageTypesBean.cfg?.bkg_img?.proportion != null) {
                    // A failure while building one image drops only that image, and the loop goes
                    // on.
                    try {
                        val bundleImage = imageTypesBean.cfg!!.bkg_img!!
                        val imageView = AllDayImageView(linearLayout.context)
                        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        imageView.layoutParams = layoutParams
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.loadImage(bundleImage.url, FollowingCardR.FollowingDrawable.place_holder_tv)
                        imageView.setAspectRatio(bundleImage.proportion!!.toFloat())
                        linearLayout.addView(imageView)
                    } catch (e: Exception) {
                        //ignore
                    }
                }
            }
        }
    }

    class HideOnAnimationEndListener(private val linearLayout: LinearLayout) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            // GONE removes the overlay from layout. Only an incomplete bind makes it visible
            // again.
            linearLayout.visibility = View.GONE
        }
    }
}
