/*
 * Shows a horizontally paged set of ranking cards inside a RecyclerView row, where each page lists
 * a card's first three ranked works with cover, badge, colored order number, grade, title and, for
 * "PGC" works, a follow toggle. `create` must run before `bind`, because only `create` builds the
 * binding, the pager adapter and the page-change listener. `bind` then pushes a new card list into
 * that adapter and rebuilds every page. Follow requests started from any page go into one
 * `CompositeSubscription` that the holder shares with its adapter, and `bind` returns that set so
 * the caller can dispose of it.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.player.BangumiFollowHelper
import app.player.EventReporter2
import app.player.ParamsBuilder
import app.player.RankPagerBaseBinding
import app.player.ResourceIds2

import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.support.follow.BangumiFollowConfigEntry
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.bangumi.ui.widget.BadgeTextView
import com.bilibili.bangumi.ui.widget.InterceptControlLinearLayout
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import com.bilibili.opd.app.bizcommon.context.IExposureViewReporter

import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The constructor is private, so holders come only from `create`, which is also the only place
 * `pagerAdapter` is assigned.
 */
class RankHolder private constructor(private val binding: RankPagerBaseBinding, private val navigator: HomeEntranceAdapter, private val pageKey: String?) : RecyclerView.ViewHolder(binding.root) {
     /**
      * The same instance is handed to the pager adapter and returned by every `bind` call, so
      * follow requests from all pages pile up here until the caller unsubscribes them.
      */
     private val subscriptions = CompositeSubscription()
     /**
      * Stays null until `create` assigns it; every use goes through `?.`, so calls on a holder
      * built any other way would skip the pager updates.
      */
     private var pagerAdapter: RankPagerAdapter? = null

     /**
      * Replaces the adapter's cards and calls `notifyDataSetChanged`. Because `getItemPosition`
      * returns `POSITION_NONE`, every page is destroyed and built again from the new list. A null
      * list gives a count of 0 and leaves scrolling enabled, since only a list of exactly one card
      * turns it off.
      */
     fun bind(cards: List<CommonCard>?): CompositeSubscription {
         // The navigator must also implement `EntranceView`, or this cast throws.
         this.binding.setHolder(CardClickHandler(cards, this.navigator as EntranceView, this.pageKey))
         pagerAdapter?.cards = cards
         val wrapHeightViewPager: WrapHeightViewPager = this.binding.rankPager
         // a single card cannot be swiped
         if (cards != null && cards.size == 1) {
             wrapHeightViewPager.setCanScroll(false)
         } else {
             wrapHeightViewPager.setCanScroll(true)
         }
         pagerAdapter?.notifyDataSetChanged()
         // The queued `executePendingBindings` runs on a later pass of the pager's message queue,
         // so the click handler set above reaches the layout then rather than at once.
         binding.rankPager.post { binding.executePendingBindings() }
         // A null page key is passed as an empty string.
         ExposureHelper.bindExposure(this.pageKey ?: "", this.binding.containerLayout, this.binding.rankPager, this.pagerAdapter as IExposureReporter?)
         return subscriptions
     }

     /**
      * `rankRoots` maps each instantiated page position to its root layout, which serves both as
      * the touch-intercept target and as the view for exposure checks.
      */
     private class RankPagerAdapter(private val navigator: EntranceView, private val binding: RankPagerBaseBinding, private val subscriptions: CompositeSubscription, private val tabKey: String?) : PagerAdapter(), IExposureViewReporter {
         /**
          * An entry is added in `instantiateItem` and removed in `destroyItem`, so only pages that
          * currently exist are listed.
          */
         private val rankRoots = HashMap<Int, InterceptControlLinearLayout>()
         var cards: List<CommonCard>? = null
         /**
          * This single flag covers the whole adapter. While one follow request is in flight,
          * follow clicks on any item in any page send no request, although their click tracking is
          * still reported.
          */
         var favorPending = false

         // only the current page lets touches through to its items
         fun updateTouchIntercept(i: Int) {
             // After the user selects page 1 with pages 0 to 2 built, pages 0 and 2 intercept
             // touches and page 1 passes them to its rows.
             for (num in rankRoots.keys) {
                 val interceptControlLinearLayout = rankRoots[num]
                 interceptControlLinearLayout?.setInterceptTouchEvent(num != i)
             }
         }

         // POSITION_NONE: pages are rebuilt on every data change
         override fun getItemPosition(`object`: Any): Int {
             return -2
         }

         override fun isViewFromObject(view: View, obj: Any): Boolean {
             return view == obj
         }

         /**
          * Removing the entry makes `getExposureView` return null for a destroyed page.
          */
         override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
             container.removeView(`object` as View)
             rankRoots.remove(position)
         }

         override fun getCount(): Int {
             val it = cards
             return if (it != null) it.size else 0
         }

         // leaves part of the neighbouring page visible
         override fun getPageWidth(i: Int): Float {
             return 0.8f
         }

         /**
          * The chase icon is set from `isFavor` first. When the config entry has a non-empty icon
          * URL, that image is loaded over it, and a null entry leaves the chase icon as it is.
          */
         private fun updateFavorIcon(staticImageView: StaticImageView, isFavor: Boolean, isFormalSeason: Boolean, canWatch: Boolean) {
             val followConfigEntry: BangumiFollowConfigEntry? = BangumiFollowHelper.getFollowConfigEntry(isFormalSeason, isFavor, canWatch)
             BangumiFollowHelper.setChaseIcon(staticImageView, isFavor)
             if (!followConfigEntry?.icon.isNullOrEmpty()) {
                 BangumiFollowHelper.loadImage(followConfigEntry?.icon, staticImageView)
             }
         }

         /**
          * Each page is inflated from scratch, with one row per ranked work. The returned root
          * serves as the page's key object, which `isViewFromObject` matches by equality.
          */
         override fun instantiateItem(container: ViewGroup, position: Int): Any {
             val root = View.inflate(container.context, ResourceIds2.LayoutIds.bangumi_item_home_rank_list, null)
             val interceptControlLinearLayout = root.findViewById(ResourceIds2.Id.root) as InterceptControlLinearLayout
             rankRoots[position] = interceptControlLinearLayout
             // touching a side page scrolls it into the middle
             interceptControlLinearLayout.setOnTouchListener { _, event ->
                 if (position != binding.rankPager.currentItem && event.action == MotionEvent.ACTION_DOWN) {
                     binding.rankPager.setCurrentItem(position, true)
                     true
                 } else {
                     false
                 }
             }
             val rankSubRoot = root.findViewById(ResourceIds2.Id.cardsLL) as ViewGroup
             val currentCard = cards?.get(position)
             val titleTV = root.findViewById(ResourceIds2.Id.rank_title_TV) as TextView
             titleTV.text = currentCard?.title ?: ""

             val rankList = currentCard?.ranks
             if (currentCard != null && rankList != null) {
                 for (lineRank in rankList.withIndex()) {
                     // only the first three ranks are shown
                     if (lineRank.index < 3) {
                         val rankItemRoot = View.inflate(container.context, ResourceIds2.LayoutIds.bangumi_item_home_rank_item, null)
                         rankItemRoot.setOnClickListener {
                             // Row clicks act only on the current page. On side pages the touch
                             // listener above has already turned the tap into a page change.
                             if (binding.rankPager.currentItem == position) {
                                 navigator.reportAction(lineRank.value.link)
                                 RankingTracker.reportWorksClick(tabKey, lineRank.value.seasonId.toString(), currentCard.itemId.toString())
                             }
                         }

                         val rankCover = rankItemRoot.findViewById(ResourceIds2.Id.cover) as ScalableImageView
                         ImageLoader.getInstance().loadImageWithListener(lineRank.value.cover, rankCover, ImageLoadMonitor)

                         val favorIcon = rankItemRoot.findViewById(ResourceIds2.Id.favor_ic) as StaticImageView
                         val favorLayout = rankItemRoot.findViewById(ResourceIds2.Id.favor) as View
                         // Only "PGC" works get the follow control. Other works hide it with
                         // `INVISIBLE`, which keeps its space so the rows stay aligned.
                         if (lineRank.value.type == "PGC") {
                             val status = lineRank.value.status
                             // Each row's closure captures its own copy of this state, and the
                             // click handler updates it after a successful request.
                             var favorState = status?.isFavor ?: false
                             updateFavorIcon(
                                     favorIcon,
                                     status?.isFavor ?: false,
                                     BangumiSeasonHelper.isFormalSeasonType(lineRank.value.seasonType),
                                     lineRank.value.canWatch)
                             favorLayout.setOnClickListener {
                                 // The state is read when clicked, not when bound, so the update
                                 // after an accepted request decides the next toggle. When status
                                 // is null the state kept for this item is read instead.
                                 val favor = lineRank.value.status?.isFavor ?: favorState
                                 if (favor) {
                                     RankingTracker.reportUnfollowClick(tabKey, lineRank.value.seasonId.toString(), currentCard.itemId.toString())
                                 } else {
                                     RankingTracker.reportFollowClick(tabKey, lineRank.value.seasonId.toString(), currentCard.itemId.toString())
                                 }
                                 // A logged-out user triggers only `hideLoading`, and no request
                                 // is sent.
                                 if (!AccountHelper.isLoggedIn()) {
                                     navigator.hideLoading()
                                 } else if (!favorPending) {
                                     favorPending = true
                                     // The request is given the current state, and its result is
                                     // delivered on the main thread.
                                     EntranceRepository.toggleFollow(favor, lineRank.value.seasonId)
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe({ followStatus ->
                                                 navigator.setState(!favor, lineRank.value.canWatch, lineRank.value.seasonType, false, followStatus?.toast)
                                                 favorPending = false
                                                 // Both the model and the captured state are flipped.
                                                 // For example, if `favor` is false and the request
                                                 // succeeds, the icon shows followed and the next
                                                 // click reads true and reports an unfollow.
                                                 lineRank.value.status?.isFavor = !favor
                                                 favorState = !favor
                                                 updateFavorIcon(
                                                         favorIcon,
                                                         !favor,
                                                         BangumiSeasonHelper.isFormalSeasonType(lineRank.value.seasonType),
                                                         lineRank.value.canWatch)
                                             }, { error ->
                                                 navigator.setState(!favor, lineRank.value.canWatch, lineRank.value.seasonType, true, error.message)
                                                 // On error, only the pending flag is cleared, so the
                                                 // stored state and the icon keep their old value.
                                                 favorPending = false
                                             })
                                             .addTo(subscriptions)
                                 }
                             }
                         } else {
                             favorLayout.visibility = View.INVISIBLE
                         }

                         val badgeTv = rankItemRoot.findViewById(ResourceIds2.Id.badge) as BadgeTextView
                         badgeTv.text = lineRank.value.badge ?: ""
                         val badges = lineRank.value.badge
                         // The text was already set to the badge or "", so an absent or empty
                         // badge just hides the view.
                         if (badges == null || badges.isEmpty()) {
                             badgeTv.visibility = View.INVISIBLE
                         } else {
                             badgeTv.setBadgeType(lineRank.value.badgeType)
                             badgeTv.visibility = View.VISIBLE
                         }

                         val orderIV = rankItemRoot.findViewById(ResourceIds2.Id.orderIV) as TintImageView
                         val orderTV = rankItemRoot.findViewById(ResourceIds2.Id.orderTV) as TextView
                         // The order number is one-based, so index 0 shows "1".
                         orderTV.text = (lineRank.index + 1).toString()
                         // Ranks 1 to 3 each get their own tint and text color. The last branch
                         // cannot run here, because rows exist only for indexes 0 to 2.
                         if (lineRank.index == 0) {
                             orderIV.setImageTintList(ResourceIds2.ColorIds.bangumi_rank_1st)
                             orderTV.setTextColor(orderIV.resources.getColor(ResourceIds2.ColorIds.bangumi_rank_text_1st))
                         } else if (lineRank.index == 1) {
                             orderIV.setImageTintList(ResourceIds2.ColorIds.bangumi_rank_2nd)
                             orderTV.setTextColor(orderIV.resources.getColor(ResourceIds2.ColorIds.bangumi_rank_text_2nd))
                         } else if (lineRank.index == 2) {
                             orderIV.setImageTintList(ResourceIds2.ColorIds.bangumi_rank_3rd)
                             orderTV.setTextColor(orderIV.resources.getColor(ResourceIds2.ColorIds.bangumi_rank_text_3rd))
                         } else {
                             orderIV.setImageTintList(ResourceIds2.ColorIds.bangumi_rank_others)
                             orderTV.setTextColor(orderIV.resources.getColor(ResourceIds2.ColorIds.bangumi_rank_text_others))
                         }

                         val gradeTv = rankItemRoot.findViewById(ResourceIds2.Id.grade) as TextView
                         gradeTv.text = lineRank.value.gradeText ?: ""
                         val title = rankItemRoot.findViewById(ResourceIds2.Id.title) as TextView
                         title.text = lineRank.value.title ?: ""
                         // Rows are appended in rank order under the card title.
                         rankSubRoot.addView(rankItemRoot)
                     }
                 }
             }

             container.addView(root)
             return root
         }

         override fun getExposureView(i: Int): View? {
             return rankRoots[i]
         }

         override fun shouldReportExposure(i: Int, reporterCheckerType: IExposureReporter.ReporterCheckerType): Boolean {
             // An out-of-range position, a null list or an already reported card all return false.
             return cards?.getOrNull(i)?.let { !it.isExposureReported } ?: false
         }

         fun markExposureReported(position: Int, type: IExposureReporter.ReporterCheckerType) {
             // The flag is stored on the `CommonCard` object, so a card is reported only once for
             // as long as the same object is reused across rebinds.
             cards?.get(position)?.isExposureReported = true
         }

         /**
          * The event id embeds `tabKey`, and `position_id` is one-based. For example, position 0
          * of tab "x" sends "pgc.x.ranking.all.show" with `position_id` "1".
          */
         override fun reportExposure(position: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
             cards?.get(position)?.let { card ->
                 EventReporter2.reportExposure(false, "pgc.$tabKey.ranking.all.show",
                         ParamsBuilder.newBuilder().put("tab_id", card.itemId.toString()).put("position_id", (position + 1).toString()).getParams())
             }
             markExposureReported(position, type)
         }

     }

     companion object {
         @JvmField
         val LAYOUT = ResourceIds2.LayoutIds.bangumi_item_home_rank

         @JvmStatic
         fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, pageKey: String?): RankHolder {
             // The view is inflated without being attached, because the RecyclerView adds the row
             // itself.
             val binding: RankPagerBaseBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), LAYOUT, parent, false)
             val holder = RankHolder(binding, adapter, pageKey)
             // The adapter gets the holder's own subscription set, and the page key doubles as its
             // tab key for tracking.
             holder.pagerAdapter = RankPagerAdapter(adapter as EntranceView, binding, holder.subscriptions, pageKey)
             // Converts 12 dp to pixels. For example, at a display density of 3.0 the margin is 36
             // px.
             binding.rankPager.pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, binding.rankPager.resources.displayMetrics).toInt()
             binding.rankPager.adapter = holder.pagerAdapter
             // This keeps up to three pages on each side of the current one alive, so they are not
             // rebuilt during swipes.
             binding.rankPager.offscreenPageLimit = 3
             binding.rankPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                 override fun onPageScrollStateChanged(state: Int) {}

                 override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                 override fun onPageSelected(position: Int) {
                     // Updates the click handler's position so that it refers to the selected
                     // page.
                     binding.holder?.position = position
                     // After every page change, only the selected page lets touches reach its
                     // rows.
                     holder.pagerAdapter?.updateTouchIntercept(position)
                 }
             })
             return holder
         }
     }
}
