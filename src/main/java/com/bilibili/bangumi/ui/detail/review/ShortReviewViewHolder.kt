/*
 * Renders one short review in a list: the author's avatar and name, the relative publish time, the
 * score, the progress label, the text and the like and dislike state. `bind` stores the bean, and
 * every later click reads that stored bean, so clicks do nothing until a non-null bean is bound.
 * One `onClick` handles all clickable views. Like and dislike requests go through
 * `ReviewRepository`, and their results are delivered on the main thread. `applyLike` and
 * `applyDislike` then change the bean's `stat` and the views together, and each clears the other,
 * so a review is never shown as both liked and disliked. The overflow menu offers editing for the
 * viewer's own review and reporting for anyone else's.
 */
package com.bilibili.bangumi.ui.detail.review

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CallbackViewHolder
import app.player.CountFormatter2
import app.player.ItemAdapter2
import app.player.ResourceIds2.ColorIds
import app.player.ResourceIds2.Drawable2
import app.player.ResourceIds2.Id
import app.player.ResourceIds2.LayoutIds
import app.player.ResourceIds2.Strings
import app.player.ThemeUtils
import app.player.TimeFormatter2
import app.player.ToastHelper
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.review.ReviewRepository
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet.SheetItem
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * The holder is its own click listener. `callback2` may be null, and then author clicks and the
 * edit item reach no callback, though author clicks still open the author's space.
 */
class ShortReviewViewHolder(
    itemview: View,
    adapter: ItemAdapter2?,
    private val callback2: ReviewActions?
) :
    CallbackViewHolder(itemview, adapter), View.OnClickListener {

    /**
     * The lazy lookups resolve on first access. The `init` block touches the avatar, name, like,
     * dislike and menu views, so those are found at construction, and the rest are found during
     * the first `bind`.
     */
    private val mAvatar: ImageView by lazy { itemview.findViewById<ImageView>(Id.avatar) }
    private val mName: TextView by lazy { itemview.findViewById<TextView>(Id.name) }
    private val mTime: TextView by lazy { itemview.findViewById<TextView>(Id.time) }
    private val mContent: TextView by lazy { itemview.findViewById<TextView>(Id.title) }
    private val mState: TextView by lazy { itemview.findViewById<TextView>(Id.state) }
    private val mLike: TintTextView by lazy { itemview.findViewById<TintTextView>(Id.like) }
    private val mDislike: TintImageView by lazy { itemview.findViewById<TintImageView>(Id.dislike) }
    private val mRating: ReviewRatingBar by lazy { itemview.findViewById<ReviewRatingBar>(Id.rating) }
    private val mMenuAnchor: View by lazy { itemview.findViewById<View>(Id.menu) }

    /**
     * This stays null until `bind` receives a non-null bean, and `onClick` ignores every click
     * while it is null.
     */
    private var bean: ShortReviewBean? = null

    /**
     * Each holder creates its own repository instance for the like and dislike requests.
     */
    private val repository = ReviewRepository()

    init {
        mAvatar.setOnClickListener(this)
        mName.setOnClickListener(this)
        mLike.setOnClickListener(this)
        mDislike.setOnClickListener(this)
        itemview.setOnClickListener(this)
        mMenuAnchor.setOnClickListener(this)
    }

    /**
     * A null bean returns without touching the views or the stored bean.
     */
    fun bind(bean: ShortReviewBean?) {
        bean?.let {
            this.bean = bean
            ImageLoader.getInstance().loadImageWithListener(bean.author?.avatar, mAvatar, ImageLoadMonitor)

            if (BangumiHelper.isVipBeanActive(bean.author?.vip)) {
                mName.text = BangumiHelper.highlightText(BiliContext.application(), bean.author?.uname)
            } else {
                mName.text = bean.author?.uname
            }

            // `publishTime` is multiplied by 1000 to get milliseconds, which are compared with the
            // current time. For example, 1600000000 becomes 1600000000000.
            mTime.text = TimeFormatter2.formatTimeAgo(BiliContext.application(), bean.publishTime * 1000, System.currentTimeMillis())
            mRating.rating = bean.score.toFloat()

            bindState(bean)

            mContent.text = bean.content

            // A missing or zero like count shows an empty label, and a count of 5 shows the
            // formatted count. The same rule is repeated in `applyLike`.
            mLike.text = if ((bean.stat?.likes ?: 0) > 0) CountFormatter2.formatCount(bean.stat?.likes
                ?: 0) else ""
            // Only the first compound drawable is tinted, and the three zeros leave the other
            // positions alone. The secondary theme color marks an active like.
            if (bean.stat?.liked == true) {
                mLike.setCompoundDrawableTintsById(ColorIds.theme_color_secondary, 0, 0, 0)
            } else {
                mLike.setCompoundDrawableTintsById(ColorIds.daynight_color_icon_tint_for_white_bg, 0, 0, 0)
            }

            if (bean.stat?.disliked == true) {
                mDislike.setImageTintList(ColorIds.theme_color_secondary)
            } else {
                mDislike.setImageTintList(ColorIds.daynight_color_icon_tint_for_white_bg)
            }
        }
    }

    private fun bindState(bean: ShortReviewBean) {
        // A null or empty progress hides the label with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(bean.progress)) {
            mState.text = bean.progress
            mState.visibility = View.VISIBLE
        } else {
            mState.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        bean?.also {
            val vId = v.id
            val activity = ThemeUtils.getActivity(v.context)
            // The login check runs only when an activity can be resolved from the view. With no
            // activity, the request is sent and any error is not shown.
            if (vId == Id.like) {
                if (activity != null && !BangumiHelper.isLoggedIn(activity)) {
                    BangumiRouter.openLogin(activity)
                } else {
                    repository.likeReview(it.mediaId, it.reviewId, 2)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<ReviewLikeStatus?> {
                            override fun call(likeStatus: ReviewLikeStatus?) {
                                // The new state is true only when the response status equals "1".
                                // Any other status, or a null response, counts as not liked.
                                val isLike = "1" == likeStatus?.status
                                applyLike(isLike)
                            }
                        }, LikeErrorHandler(activity))
                }
            } else if (vId == Id.dislike) {
                if (activity != null && !BangumiHelper.isLoggedIn(activity)) {
                    BangumiRouter.openLogin(activity)
                } else {
                    repository.dislikeReview(it.mediaId, it.reviewId, 2)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Action1<ReviewLikeStatus?> {
                            override fun call(likeStatus: ReviewLikeStatus?) {
                                // Same rule as for likes: only status "1" marks the review as
                                // disliked.
                                val isDislike = "1" == likeStatus?.status
                                applyDislike(isDislike)
                            }
                        }, DislikeErrorHandler(activity))
                }
            } else if (v === mMenuAnchor) {
                showMenu()
            } else if (vId == Id.avatar || vId == Id.name) {
                // The callback receives true and the author's mid, or 0 when there is no author.
                // Navigation to the author's space happens only when an author is present.
                callback2?.updateLikeState(true, it.author?.mid
                    ?: 0)
                if (it.author != null) BangumiRouter.openAuthorSpace(v.context, it.author?.mid
                    ?: 0, it.author?.uname)
            }
        }
    }

    private fun showMenu() {
        // The bottom sheet needs a FragmentManager, so no menu is shown unless the context
        // resolves to a FragmentActivity.
        val activity = ThemeUtils.getActivity(itemView.context) as? FragmentActivity
        if (activity != null) {
            // A review counts as the viewer's own only when it has an author whose mid equals the
            // logged-in account's mid.
            val isMe = bean?.author != null && bean?.author?.mid == BiliAccount.getInstance(BiliContext.application()).mid
            val items = ArrayList<SheetItem>()
            // 88: edit own review, 89: report someone else's review
            if (isMe) {
                items.add(SheetItem(88, BiliContext.application()?.getString(Strings.bangumi_review_list_menu_edit) ?: "", Drawable2.bangumi_ic_review_edit_icon))
            } else {
                items.add(SheetItem(89, BiliContext.application()?.getString(Strings.bangumi_review_list_menu_report) ?: "", Drawable2.bangumi_ic_review_report_icon))
            }
            BangumiBottomSheet.builder().setOnItemClickListener(
                object : BangumiBottomSheet.OnItemClickListener {
                    override fun onItemClick(dialogFragment: DialogFragment, view: View, itemId: Int) {
                        if (itemId == 89) {
                            // The report path checks login against the application context, not
                            // the activity.
                            if (!BangumiHelper.isLoggedIn(BiliContext.application())) {
                                BangumiRouter.openLogin(BiliContext.application())
                            } else {
                                BangumiRouter.openAppealByIds(
                                    BiliContext.application(), 1, bean?.reviewId?: 0, bean?.mediaId?: 0
                                )
                            }
                        } else if (itemId == 88) {
                            // Editing sends only the review's `mediaId` to the callback, and
                            // nothing happens when either the bean or the callback is null.
                            bean?.let {
                                callback2?.let { callback ->
                                    callback.gotoShortPublish(it.mediaId)
                                }
                            }
                        }
                    }
                }
            ).setItems(items).setShowCancel(false).build().show(activity.supportFragmentManager, "")
        }
    }

    /**
     * The flag is stored before the views are updated. When the dislike is switched on while the
     * review is liked, `applyLike(false)` takes back the like and its count. That call does not
     * come back here, because `applyLike` calls `applyDislike` only on its "on" path and passes
     * false, and the "off" path of each method calls nothing.
     */
    private fun applyDislike(isDislike: Boolean) {
        bean?.stat?.disliked = isDislike
        if (bean?.stat?.disliked == true) {
            mDislike.setImageTintList(ColorIds.theme_color_secondary)
            // Example: a liked review with 4 likes gets disliked. It then shows 3 likes with a
            // neutral tint and a highlighted dislike icon.
            if (bean?.stat?.liked == true) applyLike(false)
        } else {
            mDislike.setImageTintList(ColorIds.daynight_color_icon_tint_for_white_bg)
        }
    }

    /**
     * The count is adjusted locally by plus or minus 1 instead of being reloaded. For example, 4
     * becomes 5 on like and goes back to 4 on unlike, and a count that falls to 0 or below shows
     * an empty label.
     */
    private fun applyLike(isLike: Boolean) {
        bean?.stat?.liked = isLike
        if (bean?.stat?.liked == true) {
            bean?.stat?.likes = (bean?.stat?.likes ?: 0) + 1
            mLike.text = if ((bean?.stat?.likes ?: 0) > 0) CountFormatter2.formatCount(bean?.stat?.likes
                ?: 0) else ""
            mLike.setCompoundDrawableTintsById(ColorIds.theme_color_secondary, 0, 0, 0)
            // Switching the like on clears an active dislike. `applyDislike(false)` only resets
            // the dislike flag and tint, so the like count is not touched again.
            if (bean?.stat?.disliked == true) {
                applyDislike(false)
            }
        } else {
            bean?.stat?.likes = (bean?.stat?.likes ?: 0) - 1
            mLike.text = if ((bean?.stat?.likes ?: 0) > 0) CountFormatter2.formatCount(bean?.stat?.likes
                ?: 0) else ""
            mLike.setCompoundDrawableTintsById(ColorIds.daynight_color_icon_tint_for_white_bg, 0, 0, 0)
        }
    }

    /**
     * This handler stays silent when no activity is known or when `handleVipError` returns true.
     * Otherwise it shows the throwable's message in a toast, or a fallback string when the message
     * is null or empty.
     */
    private class LikeErrorHandler(private val activity: Activity?) : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            showError(throwable)
        }

        private fun showError(e: Throwable?) {
            if (activity == null || BangumiHelper.handleVipError(activity, e)) {
                return
            }
            if (e == null || TextUtils.isEmpty(e.message)) {
                ToastHelper.showShort(activity, Strings.bangumi_review_publish_failed)
            } else {
                ToastHelper.showShort(activity, e.message)
            }
        }
    }

    /**
     * This handler behaves exactly like `LikeErrorHandler`, including the same fallback string,
     * and serves the dislike request.
     */
    private class DislikeErrorHandler(private val activity: Activity?) : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            showError(throwable)
        }

        private fun showError(e: Throwable?) {
            if (activity == null || BangumiHelper.handleVipError(activity, e)) {
                return
            }
            if (e == null || TextUtils.isEmpty(e.message)) {
                ToastHelper.showShort(activity, Strings.bangumi_review_publish_failed)
            } else {
                ToastHelper.showShort(activity, e.message)
            }
        }
    }

    companion object {

        /**
         * `create` and `getLayoutId` share this value, so the inflated layout and the reported
         * layout id always match.
         */
        private val layoutId = LayoutIds.bangumi_holder_review_short

        /**
         * The layout is inflated with `attachToRoot` false, so the list itself attaches the row to
         * the parent.
         */
        fun create(group: ViewGroup?, adapter: ItemAdapter2?, callback: ReviewActions?): CallbackViewHolder {
            val itemView = LayoutInflater.from(group?.context).inflate(layoutId, group, false)
            return ShortReviewViewHolder(itemView, adapter, callback)
        }

        fun getLayoutId(): Int {
            return layoutId
        }
    }
}
