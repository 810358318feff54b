/*
 * Binds a season's title and follow button into a list row and, on the first bind, may show a
 * one-time series tip that hides itself. bindSeason drives everything: it hides the button when
 * DeviceCompat.isPlayerEnabled is set, otherwise styles it through updateFollowButton and, once
 * per holder, decides tip visibility through updateTipsVisibility, which starts a single
 * three-second hide timer. The tip is recorded as shown through tipsController either when that
 * timer fires or when the row is detached while the tip is still visible. Clicks on the follow
 * layout are passed to the hosting activity if it implements FollowClickHost.
 */
package app.player

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.data.page.detail.entity.ShareTips
import com.bilibili.bangumi.ui.page.detail.FollowClickHost
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 追番按钮
 */

class FollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener, View.OnClickListener {

    private val seasonTitle: TextView = itemView.findViewById(AppResources6.ViewIds.season_title)
    private val followText: TintTextView = itemView.findViewById(AppResources6.ViewIds.follow)
    private val followLayout: View = itemView.findViewById(AppResources6.ViewIds.ll_follow)
    private val followInLayout: View = itemView.findViewById(AppResources6.ViewIds.ll_follow_in)
    private val followIcon: StaticImageView = itemView.findViewById(AppResources6.ViewIds.iv_follow)
    private val wantTipsLayout: View = itemView.findViewById(AppResources6.ViewIds.ll_follow_tips_first)

    /**
     * Set once the hide timer has been started, so repeated calls never queue a second timer for
     * this holder.
     */
    private var hintShown = false
    private val tipsController = ShareTips.SeriesTips()
    /**
     * True until the first bind with a non-null season; the tip check runs only on that bind, so
     * later rebinds never reopen the tip.
     */
    private var firstBind = true

    /**
     * Only this constructor registers the attach listener; a holder built straight from an
     * existing view gets no detach handling.
     */
    constructor(context: Context) : this(LayoutInflater.from(context).inflate(AppResources6.LayoutIds.bangumi_item_follow_holder, null)) {
        itemView.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {

    }

    /**
     * Leaving the window while the tip is still visible counts as having shown it, so scrolling
     * away before the timer fires still stops the tip from being offered again.
     */
    override fun onViewDetachedFromWindow(v: View) {
        if (wantTipsLayout.visibility == View.VISIBLE) {
            tipsController.markSeriesTipsShown()
        }
    }

    /**
     * 绑定数据
     */
    fun bindSeason(season: BangumiUniformSeason?) {
        // A null season leaves every view unchanged.
        season?.let { season ->
            seasonTitle.text = season.title

            // let is inline, so the return below exits bindSeason itself and skips both button
            // styling and the tip check; INVISIBLE keeps the layout's space while its click
            // handling is cleared.
            if (DeviceCompat.isPlayerEnabled) {
                followLayout.setOnClickListener(null)
                followLayout.visibility = View.INVISIBLE
                return
            }

            followLayout.visibility = View.VISIBLE
            followLayout.setOnClickListener(this)

            updateFollowButton(season)

            if (firstBind) {
                firstBind = false
                // The static flag is checked here and the controller's instance check runs again
                // inside updateTipsVisibility; both must report unshown for the tip to appear.
                if (BangumiSeasonHelper.isFollowed(season) && !ShareTips.SeriesTips.seriesTipsShown) {
                    updateTipsVisibility(seasonTitle.context, season)
                }
            }
        }
    }

    /**
     * Hides the tip after 3000 ms on the main thread and marks it shown; does nothing when a timer
     * was already started or the tip is already gone.
     */
    private fun scheduleHideTips() {
        if (hintShown) {
            return
        }
        if (wantTipsLayout.visibility == View.GONE) {
            return
        }
        hintShown = true
        Observable.just(0).delay(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Action1 {
                    wantTipsLayout.visibility = View.GONE
                    tipsController.markSeriesTipsShown()
                })
    }

    /**
     * Shows the tip only for a logged-in user whose season is followed, allows the series tip and
     * has not had it shown; any other case hides it, except that a logged-out user leaves
     * visibility untouched.
     */
    private fun updateTipsVisibility(context: Context, season: BangumiUniformSeason) {
        if (!BangumiHelper.isLoggedIn(context)) {
            return
        }
        if (!tipsController.isSeriesTipsShown() && BangumiSeasonHelper.isFollowed(season) && BangumiSeasonHelper.isShowSeriesTip(season)) {
            wantTipsLayout.visibility = View.VISIBLE
            scheduleHideTips()
        } else {
            wantTipsLayout.visibility = View.GONE
        }
    }

    /**
     * Styles the button from the follow state: followed seasons get a gray background,
     * supplementary text colour and, only if watchable, a 14 dp 'more' icon; unfollowed seasons
     * get a pink background, white text and a visible icon.
     */
    private fun updateFollowButton(season: BangumiUniformSeason) {
        val context = itemView.context
        val followIconUri = BangumiFollowHelper.getFollowIcon(season)
        // This local shadows the followText field, which is why the view is reached through
        // this.followText in this method.
        val followText = BangumiFollowHelper.getFollowStatusText(context, season)
        val background: Int
        if (BangumiSeasonHelper.isFollowed(season)) {
            background = AppResources6.drawable.bangumi_selector_button_solid_gray_radius_2
            this.followText.setTextColor(context.resources.getColor(AppResources6.color.daynight_color_text_supplementary_dark))
            if (BangumiSeasonHelper.canWatch(season)) {
                val drawable = BangumiHelper.createVectorDrawable(context, AppResources6.drawable.bangumi_vector_icon_more, AppResources6.color.daynight_color_text_supplementary_dark)
                drawable?.let { drawable ->
                    val size = BangumiHelper.dpToPx(context, 14f)
                    // The vector is given explicit bounds of a square, dpToPx(context, 14f) pixels
                    // on each side, so it has a defined size.
                    drawable.setBounds(0, 0, size, size)
                }
                this.followIcon.setImageDrawable(drawable)
                this.followIcon.visibility = View.VISIBLE
            } else {
                this.followIcon.visibility = View.GONE
            }

        } else {
            background = AppResources6.drawable.selector_button_solid_bangumi_pink_radius_2
            this.followText.setTextColor(context.resources.getColor(AppResources6.color.daynight_color_text_button_white))
            this.followIcon.let {
                BangumiFollowHelper.setVectorIcon(it, AppResources6.drawable.ic_vector_info_chase_number, AppResources6.color.white)
                // The vector icon is set first as a fallback; a non-empty remote icon URI then
                // loads over it.
                if (!followIconUri.isNullOrEmpty()) {
                    BangumiFollowHelper.loadImage(followIconUri, it)
                }
                it.visibility = View.VISIBLE
            }
        }

        this.followText.text = followText
        this.followInLayout.setBackgroundResource(background)
    }

    /**
     * Only taps on the follow layout are handled; they pass true and the source tag "info" to the
     * activity, and nothing happens if the activity does not implement FollowClickHost.
     */
    override fun onClick(view: View?) {
        view?.let {
            val context = view.context
            val activity = ThemeUtils.findActivity(context)
            if (it.id == AppResources6.ViewIds.ll_follow) {
                if (activity is FollowClickHost) {
                    (activity as FollowClickHost).onFollowClick(true, "info")
                }
            }
        }
    }
}
