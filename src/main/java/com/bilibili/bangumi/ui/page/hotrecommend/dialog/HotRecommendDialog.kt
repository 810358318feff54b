/*
 * Shows a dialog that recommends one title from a `RecommendDetail`, with its poster, score,
 * publish date and follow, share and play actions. `createInstance` sets the tab type, detail and
 * item on a new fragment. `onViewCreated` then finds the views, wires the listeners and poster
 * load in `isTimeExpired`, and fills the views in `isSavedItem`. Follow state is kept in sync
 * through two Rx streams and a flag read in `onResume`, and every subscription goes into one
 * `CompositeSubscription` that is cleared in `onDestroy`. Most user actions send a report key
 * whose prefix depends on whether `getTabType()` is 1.
 */
package com.bilibili.bangumi.ui.page.hotrecommend.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewConfigurationCompat
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.BaseImageRequestListener
import com.facebook.imagepipeline.image.CloseableImage
import app.player.HotRecommendShare
import app.player.ImageRequestBuilder2
import app.player.PageKeys
import app.player.ResourceIds2
import app.player.SentinelMonitor
import app.player.TimeFormatter2
import app.player.ToastUtils
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.common.rxutils.subscribeLogged
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem
import com.bilibili.bangumi.data.page.recommend.RecommendRepository
import com.bilibili.bangumi.ui.page.hotrecommend.BangumiHotRecommendShareView
import com.bilibili.bangumi.ui.widget.LoadingDialog
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.router.Router
import com.bilibili.opd.app.sentinel.SentinelClient
import java.text.DecimalFormat
import kotlin.math.abs
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

class HotRecommendDialog : BaseRecommendDialog(), View.OnClickListener {
    private var headerView: TextView? = null
    private var moreView: TextView? = null
    private var contentLayout: ConstraintLayout? = null
    private var posterView: ScalableImageView? = null
    private var timeLayout: ConstraintLayout? = null
    private var dayView: TextView? = null
    private var yearMonthView: TextView? = null
    private var itemTitleView: TextView? = null
    private var infoView: TextView? = null
    private var scoreView: TextView? = null
    private var noShowCheckBox: CheckBox? = null
    private var followLayout: FrameLayout? = null
    private var shareLayout: FrameLayout? = null
    private var playLayout: FrameLayout? = null
    private var followButton: ImageButton? = null
    private var shareButton: ImageView? = null
    private var playButton: ImageButton? = null
    private var closeButton: ImageButton? = null
    private var shareView: BangumiHotRecommendShareView? = null
    private var shareDialog: LoadingDialog? = null
    /**
     * Set when the account signs in or out, so that `onResume` reloads the follow status once more
     * and then clears it.
     */
    private var needsRefresh: Boolean = false

    /**
     * Holds the favor-action, login-state, follow-status and toggle-follow subscriptions so that
     * `onDestroy` can cancel them all together.
     */
    private val subscriptions = CompositeSubscription()
    private var shareHelper: HotRecommendShare? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun getLayoutId2(): Int {
        return ResourceIds2.LayoutIds.bangumi_fragment_hot_recommend_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The order matters: both calls read the view fields that `initViews` has just assigned,
        // and would do nothing on nulls if run before it.
        isTimeExpired()
        isSavedItem()
        val reportPrefix = if (getTabType() == 1) "pgc.bangumi-tab" else "pgc.cinema-tab"
        reportShow("$reportPrefix.pop.0.show")
    }

    override fun onStart() {
        super.onStart()
        // Estimates the content height as 5/3 of the width left after 80dp of margin. For example,
        // a 1080px-wide screen at density 3 gives (1080 − 240) × 5 / 3 = 1400px.
        val contentLayoutWidthWithMargin = (BangumiHelper.getScreenWidth(context).toFloat() - BangumiHelper.dpToPx(context, 80f)) * 5 / 3
        val availableHeight = BangumiHelper.getScreenHeight(context) - contentLayoutWidthWithMargin
        // The width is shrunk only when less than 84dp (420/5) would remain above and below the
        // content. With a height of 1800px: (1800 − 1400) / 2 = 200 < 252, so the width becomes
        // (1800 − 504) × 3 / 5 ≈ 777px.
        if (availableHeight / 2 < BangumiHelper.dpToPx(context, 420 / 5f)) {
            val adaptWidth = (BangumiHelper.getScreenHeight(context).toFloat() - BangumiHelper.dpToPx(context, 420 / 5f) * 2) * 3 / 5
            dialog!!.window?.setLayout(adaptWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            // In the narrow layout the follow and share buttons get 6dp right margins, and the
            // checkbox gets its short label so the bottom row fits.
            val ll1: ConstraintLayout.LayoutParams = followLayout?.layoutParams as ConstraintLayout.LayoutParams
            val ll2: ConstraintLayout.LayoutParams = shareLayout?.layoutParams as ConstraintLayout.LayoutParams
            ll1.rightMargin = BangumiHelper.dpToPx(context, 6f)
            ll2.rightMargin = BangumiHelper.dpToPx(context, 6f)
            noShowCheckBox?.text = context?.getString(ResourceIds2.Strings.bangumi_hot_recommend_no_push_short)
            followLayout?.layoutParams = ll1
            shareLayout?.layoutParams = ll2
        } else {
            // When there is enough height, the dialog is the screen width minus 34dp on each side,
            // e.g. 1080 − 204 = 876px at density 3.
            val adaptWidth = BangumiHelper.getScreenWidth(context) - BangumiHelper.dpToPx(context, 34f) * 2
            dialog!!.window?.setLayout(adaptWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun initViews(view: View) {
        activity?.let {
            shareHelper = HotRecommendShare(it)
            shareDialog = LoadingDialog(it)
        }

        // Keeps the follow button in step with follow changes made elsewhere. An event applies
        // only when its first value equals this item's `linkValue`.
        EntranceRepository.observeFavorActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged({
                    if (item?.linkValue == it.first) {
                        item?.status?.follow = if (it.second.isFollowed) 1 else 0
                        followButton?.isSelected = it.second.isFollowed
                    }
                })
                .addTo(subscriptions)
        // `skip(1)` drops the first emitted topic, and the filter keeps only sign-in and sign-out.
        // After that the status is reloaded right away and flagged for one more reload in
        // `onResume`.
        AccountHelper.observeLoginState()
                .skip(1)
                .filter(TopicFilter)
                .subscribeLogged({
                    needsRefresh = true
                    refreshFollowStatus()
                })
                .addTo(subscriptions)
        headerView = view.findViewById(ResourceIds2.Id.tv_header)

        moreView = view.findViewById(ResourceIds2.Id.tv_more)
        contentLayout = view.findViewById(ResourceIds2.Id.content_layout)
        posterView = view.findViewById(ResourceIds2.Id.iv_poster)
        timeLayout = view.findViewById(ResourceIds2.Id.content_time)
        dayView = view.findViewById(ResourceIds2.Id.tv_day)
        yearMonthView = view.findViewById(ResourceIds2.Id.tv_year_and_month)
        itemTitleView = view.findViewById(ResourceIds2.Id.tv_title)
        infoView = view.findViewById(ResourceIds2.Id.tv_info)
        scoreView = view.findViewById(ResourceIds2.Id.tv_score)
        noShowCheckBox = view.findViewById(ResourceIds2.Id.cb_no_show)
        followLayout = view.findViewById(ResourceIds2.Id.layout_follow)
        shareLayout = view.findViewById(ResourceIds2.Id.layout_share)
        playLayout = view.findViewById(ResourceIds2.Id.layout_play)
        followButton = view.findViewById(ResourceIds2.Id.btn_follow)
        shareButton = view.findViewById(ResourceIds2.Id.btn_share)
        playButton = view.findViewById(ResourceIds2.Id.btn_play)
        closeButton = view.findViewById(ResourceIds2.Id.btn_close)
    }


    private fun isTimeExpired() {
        moreView?.setOnClickListener(this)
        followButton?.setOnClickListener(this)
        shareButton?.setOnClickListener(this)
        playButton?.setOnClickListener(this)
        followLayout?.setOnClickListener(this)
        shareLayout?.setOnClickListener(this)
        playLayout?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)

        var downX = 0f
        var downY = 0f
        var isClick = true
        // The paging touch slop is the largest horizontal drift that still counts as a tap on the
        // poster.
        val touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context))
        // a touch on the poster counts as a click unless it moved too far or mostly vertically
        posterView?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    isClick = true
                    downX = event.x
                    downY = event.y
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(event.x - downX)
                    val dy = abs(event.y - downY)
                    // This is recomputed from the down point on every move, so a finger that
                    // drifts back can turn the gesture into a click again. For example, with a
                    // slop of 24: dx 10, dy 4 is a click, while dx 10, dy 15 is not because the
                    // movement is mostly vertical.
                    isClick = dx < touchSlop && dx >= dy
                    true
                }
                MotionEvent.ACTION_UP -> {
                    if (isClick) {
                        val reportPrefix = if (getTabType() == 1) "pgc.bangumi-tab" else "pgc.cinema-tab"
                        reportClick("$reportPrefix.pop.pic.click")
                        openDetailPage()
                        dismissAllowingStateLoss()
                    }
                    // Down, move and up are all consumed, so the poster never passes these events
                    // on.
                    true
                }
                else -> false
            }
        }

        val listener = object : BaseImageRequestListener() {
            override fun getSentinel(): SentinelClient {
                return SentinelMonitor.sentinel
            }

            override fun onFinalImageLoaded(id: String?, imageInfo: CloseableImage?, animatable: Animatable?) {
                super.onFinalImageLoaded(id, imageInfo, animatable)
                // The placeholder background is removed only once the final image has arrived, so
                // it stays visible while loading or on failure.
                posterView?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // No request is built when the item has no cover, and the poster keeps its background.
        item?.cover?.let {
            val request = ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setUri(Uri.parse(it))
                    .build()
            posterView?.controller = request
        }
    }

    private fun isSavedItem() {
        headerView?.text = detail?.title

        // The "more" link is hidden when the detail description is null or empty; otherwise it
        // shows that description.
        if (TextUtils.isEmpty(detail?.desc)) {
            moreView?.visibility = View.GONE
        } else {
            moreView?.visibility = View.VISIBLE
            moreView?.text = detail?.desc
        }

        // A missing rating or a score of exactly 0 hides the score. Other scores get one decimal,
        // e.g. 9.67 shows as "9.7" and 7 as "7.0".
        if (item?.rating == null || (item?.rating?.score == 0f)) {
            scoreView?.visibility = View.GONE
        } else {
            scoreView?.visibility = View.VISIBLE
            val df = DecimalFormat("0.0")
            scoreView?.text = df.format(item?.rating?.score)
        }
        itemTitleView?.text = item?.title
        infoView?.text = item?.desc

        playLayout?.visibility = if (item?.playIcon == 1) View.VISIBLE else View.GONE
        followButton?.visibility = if (item?.followIcon == 1) View.VISIBLE else View.GONE
        // The button is selected only when the status exists and `follow` is 1; a null status
        // reads as not followed.
        followButton?.isSelected = item?.status != null && item?.status?.follow == 1

        val colorStr = item?.publishTime?.color
        // The date badge is shown only when there is a non-empty color string that
        // `matchesHexColor` accepts and a non-zero timestamp.
        if (TextUtils.isEmpty(colorStr) || item?.publishTime?.ts == 0L || !BangumiHelper.matchesHexColor(item?.publishTime?.color)) {
            timeLayout?.visibility = View.GONE
        } else {
            timeLayout?.visibility = View.VISIBLE
            // The timestamp is formatted once, and both the day and the month/year labels are then
            // derived from that text.
            val text = TimeFormatter2.formatDateTime(item?.publishTime?.ts!!)
            dayView?.text = TimeFormatter2.parseDayOfMonth(text.toString(), "yyyy-MM-dd kk:mm", null)
            yearMonthView?.text = TimeFormatter2.formatMonthAbbrAndYear(text.toString())
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.cornerRadius = BangumiHelper.dpToPx(context, 5f).toFloat()
            // The badge background is the item's color at 60% alpha, drawn as a rectangle with 5dp
            // corners.
            gradientDrawable.setColor(BangumiHelper.applyAlpha(Color.parseColor(item?.publishTime?.color), 0.6f))
            timeLayout?.setBackgroundDrawable(gradientDrawable)
        }
    }


    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so each sign-in or sign-out causes at most one
        // extra reload here.
        if (needsRefresh) {
            needsRefresh = false
            refreshFollowStatus()
        }
    }

    private fun refreshFollowStatus() {
        // A missing `linkValue` is sent as 0. A null result leaves the state as it is, and errors
        // are dropped by `ErrorIgnoreAction`.
        RecommendRepository.loadFollowStatus(item?.linkValue ?: 0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { follow ->
                    if (follow != null) {
                        item?.status?.follow = follow!!
                        followButton?.isSelected = follow == 1
                    }
                }, ErrorIgnoreAction)
                .addTo(subscriptions)
    }

    override fun onClick(view: View?) {
        if (view == moreView) {
            Router.global()
                    .withContext(activity)
                    .withExtra("type", getTabType())
                    .open("bilibili://pgc/hot-recommend")
            dismissAllowingStateLoss()
        } else if (view == posterView) {
            reportClick(if (getTabType() == 1) "pgc.bangumi-tab.pop.pic.click" else "pgc.cinema-tab.pop.pic.click")
            openDetailPage()
            dismissAllowingStateLoss()
        } else if (view == followButton || view == followLayout) {
            // Users who are not logged in are sent to the login page, and nothing is toggled or
            // reported.
            if (followButton != null) {
                if (!BangumiHelper.isLoggedIn(context)) {
                    Router.global().withContext(activity).open("bilibili://login")
                    return
                }

                reportClick(if (getTabType() == 1) {
                    if (followButton!!.isSelected) "pgc.bangumi-tab.pop.unfollow.click" else "pgc.bangumi-tab.pop.follow.click"
                } else {
                    if (followButton!!.isSelected) "pgc.cinema-tab.pop.unfollow.click" else "pgc.cinema-tab.pop.follow.click"
                })
                // The selection is captured before the request, so the result callback sets the
                // opposite state and picks the matching toast even if the button changes
                // meanwhile.
                val selected = followButton!!.isSelected
                EntranceRepository.toggleFollow(selected, item?.linkValue ?: 0L)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1 {
                            if (selected) {
                                followButton?.isSelected = false
                                ToastUtils.showShort(context, ResourceIds2.Strings.bangumi_unsubscribe_success)
                            } else {
                                followButton?.isSelected = true
                                // The follow toast depends on `seasonType`: type 1 gets the
                                // subscribe message, and every other type gets the favorite
                                // message.
                                ToastUtils.showShort(context, if (item?.seasonType == 1) ResourceIds2.Strings.bangumi_subscribe_success else ResourceIds2.Strings.bangumi_favorite_success)
                            }
                        }, Action1 { ToastUtils.showShort(context, ResourceIds2.Strings.bangumi_hot_recommend_follow_fail) })
                        .addTo(subscriptions)
            }
        } else if (view == shareButton || view == shareLayout) {
            // The loading dialog stays up until the share view or `shareHelper` reports success or
            // failure in `shareItem`.
            shareDialog?.show()
            item?.let { it -> shareItem(it)  }
            reportClick(if (getTabType() == 1) {
                "pgc.bangumi-tab.pop.share.click"
            } else {
                "pgc.cinema-tab.pop.share.click"
            })
        } else if (view == playButton || view == playLayout) {
            reportClick(if (getTabType() == 1) "pgc.bangumi-tab.pop.play.click" else "pgc.cinema-tab.pop.play.click")
            openDetailPage()
            dismissAllowingStateLoss()
        } else if (view == closeButton) {
            // Checking "no show" stores the current time in milliseconds under
            // "recommend_show_time"; otherwise 0 is stored. The report type is 1 or 0 to match.
            val time = if (null != noShowCheckBox && noShowCheckBox?.isChecked!!) System.currentTimeMillis() else 0L
            PreferenceStore.put("recommend_show_time", time)
            reportClickWithType(if (getTabType() == 1) {
                "pgc.bangumi-tab.pop.close.click"
            } else {
                "pgc.cinema-tab.pop.close.click"
            }, if (noShowCheckBox?.isChecked!!) 1 else 0)
            dismissAllowingStateLoss()
        }
    }

    private fun openDetailPage() {
        // Without a link no page is opened. Otherwise the URI is the link followed by
        // "?from_spmid=" and the page key for the current tab.
        val link = item?.link ?: return
        val linkWithSpmid = if (link != null) link + "?from_spmid=" else null
        val uri = linkWithSpmid + if (getTabType() == 1) {
            PageKeys.bangumiTab
        } else {
            PageKeys.cinemaTab
        }
        BangumiRouter.openUri(context, uri)
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // A cancelled dialog is reported with the same close key as the close button, but with
        // type 2.
        reportClickWithType(if (getTabType() == 1) {
            "pgc.bangumi-tab.pop.close.click"
        } else {
            "pgc.cinema-tab.pop.close.click"
        }, 2)

    }

    override fun onDestroy() {
        super.onDestroy()
        // `clear()` unsubscribes every pending stream, so no callback touches the views after the
        // fragment is gone.
        subscriptions.clear()
    }

    private fun shareItem(item: RecommendDetailItem) {
        context?.let {
            // A new share view is built for each share, and only when a context is available.
            // Without one, the previous view, if any, is reused.
            shareView = BangumiHotRecommendShareView(it)
        }

        shareView?.apply {
            // The view is never attached to a window, so it is measured with unspecified specs and
            // laid out at its own size. This lets it be rendered offscreen.
            measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
            layout(0, 0, measuredWidth, measuredHeight)

            bind(item, object : BangumiHotRecommendShareView.ShareCallback {
                override fun onSuccess() {
                    // The drawing cache is enabled only after binding succeeds, so that
                    // `shareHelper` can capture the bound view as an image.
                    this@apply.isDrawingCacheEnabled = true
                    val prefix = if (getTabType() == 1) "pgc.bangumi-tab" else "pgc.cinema-tab"
                    shareHelper?.show(shareView, item, prefix, object : HotRecommendShare.ShareCallback {
                        override fun onSuccess() {
                            // The loading dialog is dismissed before `share()` is called; on
                            // failure it is dismissed and a long toast is shown instead.
                            shareDialog?.dismiss()
                            shareHelper?.share()
                        }

                        override fun onFailure() {
                            shareDialog?.dismiss()
                            ToastUtils.showLong(activity, "图片生成失败了～")
                        }
                    })
                }

                override fun onError() {
                    shareDialog?.dismiss()
                    ToastUtils.showLong(activity, "图片生成失败了～")
                }
            })
        }
    }

    /**
     * Passes only sign-in and sign-out topics, so other account topics cause no follow reload.
     */
    private object TopicFilter : Func1<Topic, Boolean> {
        override fun call(topic: Topic): Boolean {
            return topic == Topic.SIGN_OUT || topic == Topic.SIGN_IN
        }
    }

    private object ErrorIgnoreAction : Action1<Throwable> {
        override fun call(e: Throwable) {
            // failures of the follow status refresh are ignored
        }
    }

    companion object {
        @JvmStatic
        fun createInstance(detail: RecommendDetail, tabType: Int): BaseRecommendDialog {
            // The tab type and detail are set before the item. A detail with no items gets an
            // empty `RecommendDetailItem`, so `item` is never null after creation.
            val fragment = HotRecommendDialog()
            fragment.setTabType(tabType)
            fragment.setDetail(detail)
            val item = detail.items?.firstOrNull() ?: RecommendDetailItem()
            fragment.setItem(item)
            return fragment
        }
    }

}
