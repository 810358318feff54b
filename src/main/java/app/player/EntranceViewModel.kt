/*
 * Holds the observable display state of one home entrance card, filled from a favor card or a
 * common card, with favor card values read first where both exist. bind must run before the other
 * methods, since it stores the cards, data sources and navigator that toggleFollow and onItemClick
 * later read. toggleFollow reports the tap, then asks the data source to flip the follow state and
 * passes the outcome to the navigator on the main thread. onItemClick clears the card's new mark,
 * records its id as clicked, sends click reports and hands the card's link to the navigator.
 */
package app.player

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableInt
import android.text.TextUtils
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.common.LoginChecker
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.EntranceDataSource
import com.bilibili.bangumi.data.page.entrance.FavorCard
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.bangumi.ui.page.entrance.PageNameResolver
import com.bilibili.bangumi.ui.page.entrance.holder.BrandReporter
import com.bilibili.bangumi.ui.page.entrance.holder.CommonCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.FavorReporter
import com.bilibili.bangumi.ui.page.entrance.holder.OperationReporter
import com.bilibili.commons.StringUtils
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class EntranceViewModel {

  val cover = ObservableField<String>()
  private val subtitle = ObservableField<String>()
  val visible = ObservableBoolean(false)
  private val favored = ObservableBoolean(false) //追番
  val followable = ObservableBoolean(false)
  val updateText = ObservableField<String>()
  val badge = ObservableField<String>()
  val badgeType = ObservableInt(1)
  val hasBadge = ObservableBoolean(false)
  val title = ObservableField<String>()
  val desc = ObservableField<String>() //一句话简介
  val hasTitle = ObservableBoolean()
  /**
   * Row counts set by bind from the card type and season; a favor card leaves them at their
   * earlier values.
   */
  val primaryRow = ObservableInt(1)
  val secondaryRow = ObservableInt(1)
  val hasDesc = ObservableBoolean()
  val showType = ObservableBoolean(false)
  val showFollowCount = ObservableBoolean(false)
  val showRecommend = ObservableBoolean(false)
  val play = ObservableField<String>()
  val danmaku = ObservableField<String>()
  val duration = ObservableField<String>()
  //gif cover
  val width = ObservableInt()
  val height = ObservableInt()
  val gif = ObservableField<String>()

  /**
   * Page the card is shown on; compared with HomeFlowConfig.cinemaTab and passed to the reporters
   * and PageNameResolver.
   */
  private var fromPage: String? = ""
  /**
   * Each follow request from toggleFollow is added here so it can be unsubscribed together with
   * the rest.
   */
  val subscriptions = CompositeSubscription()

  private var homeDataSource: EntranceDataSource? = null
  private var passportDataSource: LoginChecker? = null
  private var favorCard: FavorCard? = null
  private var commonCard: CommonCard? = null
  private var recommend: Boolean = false
  /**
   * Set at the start of a follow request and cleared in its result or error callback; toggleFollow
   * returns early while it is set.
   */
  private var requesting: Boolean = false
  private var navigator: EntranceView? = null


  /**
   * With gifCover only the gif and its size are set, otherwise only cover; all other fields are
   * refreshed on every call.
   */
  fun bind(favorCard: FavorCard?, commonCard: CommonCard?,
           navigator: EntranceView, homeDataSource: EntranceDataSource,
           passportDataSource: LoginChecker, recommend: Boolean,
           type: Int, gifCover: Boolean,
           width: Int, height: Int,
           fromPage: String?) {
    this.navigator = navigator
    this.homeDataSource = homeDataSource
    this.passportDataSource = passportDataSource
    this.favorCard = favorCard
    this.commonCard = commonCard
    this.recommend = recommend
    this.fromPage = fromPage
    if (!gifCover) {
      // Cover order: the favor card's newest episode cover when not empty, else the favor card's
      // own cover, else the common card's.
      if (!StringUtils.isEmpty(favorCard?.newestEp?.cover)) {
        cover.set(favorCard!!.newestEp?.cover)
      } else {
        cover.set(favorCard?.cover ?: commonCard?.cover)
      }
    } else {
      this.width.set(width)
      this.height.set(height)
      gif.set(commonCard?.gif)
    }
    title.set(favorCard?.title ?: commonCard?.title)
    desc.set(favorCard?.desc?.text ?: commonCard?.desc)
    hasTitle.set(!StringUtils.isEmpty(favorCard?.title ?: commonCard?.title))
    hasDesc.set(!StringUtils.isEmpty((favorCard?.desc?.text ?: commonCard?.desc)))
    // Cards whose itemId the data source has as clicked get isNew cleared before the
    // two-column badge check reads it.
    if (commonCard != null && homeDataSource.getClickedIds().contains(commonCard.itemId)) {
      commonCard.isNew = false
    }
    followable.set(recommend)
    // Any favor card is visible; a common card needs a nonzero seasonId or the static style module
    // type.
    visible.set(favorCard != null || (commonCard != null &&
        (commonCard.seasonId != 0L || commonCard.moduleType == HomeEntranceAdapter.getStaticStyle())))
    favored.set(commonCard?.status?.isFavor == true || favorCard?.status?.isFavor == true)
    // For a favor card this is its newest episode update text and the follow count is shown; a
    // common card with seasonId 0 gets no text; otherwise it is the followView count, or empty.
    val newestEP:String = when {
      favorCard != null -> {
        showFollowCount.set(true)
        favorCard.newestEp?.updateText ?: ""
      }
      commonCard != null && commonCard.seasonId == 0L -> ""
      else -> {
        if (TextUtils.isEmpty(commonCard?.countInfo?.followView)) ""
          else commonCard?.countInfo?.followView ?: ""
      }
    }
    updateText.set(newestEP)
    badge.set(favorCard?.badge ?: commonCard?.badge)
    // A two-column common card shows its badge only while isNew is true. Example: a non-empty
    // badge on a card whose itemId is in the clicked ids was set not new above, so hasBadge is
    // false.
    hasBadge.set(if (favorCard != null) {
      !StringUtils.isEmpty(favorCard.badge)
    } else if (type == CommonCardViewHolder.getTypeTwoColumn()) {
      !StringUtils.isEmpty(commonCard?.badge) && commonCard != null && commonCard.isNew
    } else {
      !StringUtils.isEmpty(commonCard?.badge)
    })
    // Uses the favor card's badgeType when a favor card exists, else the common card's, and 0 when
    // neither gives one.
    badgeType.set((if (favorCard != null) favorCard.badgeType else commonCard?.badgeType) ?: 0)
    if (commonCard != null) {
      when {
        type == CommonCardViewHolder.getTypeTwoColumnAlt() ||
            type == CommonCardViewHolder.getTypeFullWidth() -> {
          // Without a description the primary row count is 2 instead of 1.
          primaryRow.set(if (StringUtils.isEmpty(desc.get())) 2 else 1)
          secondaryRow.set(1)
        }
        type == CommonCardViewHolder.getTypeThreeColumn() -> {
          primaryRow.set(2)
          secondaryRow.set(1)
        }
        else -> {
          // Example: seasonId 5 gives primary 2 and secondary 1; seasonId 0 gives primary 1 and
          // secondary 2.
          primaryRow.set(if (commonCard.seasonId > 0) 2 else 1)
          secondaryRow.set(if (commonCard.seasonId > 0) 1 else 2)
        }
      }
    }
    // True only for favor cards that have a desc whose type is not 1.
    showType.set(favorCard?.desc != null && favorCard.desc?.type != 1)
    if (commonCard != null) {
      danmaku.set(CountFormatter2.formatCount(commonCard.dynamicDanmaku))
      play.set(CountFormatter2.formatCount(commonCard.dynamicPlay))
      duration.set(BangumiHelper.formatDuration(commonCard.dynamicDuration))
      // Static style cards show the recommend view and hide the follow count, overriding the value
      // set for the update text.
      if (commonCard.moduleType == HomeEntranceAdapter.getStaticStyle()) {
        showRecommend.set(true)
        showFollowCount.set(false)
      } else {
        showRecommend.set(false)
        showFollowCount.set(commonCard.seasonId != 0L && commonCard.countInfo != null)
      }
    }
  }


  /**
   * The report below runs before the login check, so taps by logged-out users are still reported;
   * the requesting guard comes after that check.
   */
  fun toggleFollow() {
    // The reporter gets the follow state from before the toggle, and only for common cards with a
    // positive seasonId.
    if (followable.get()) {
      val isFavored = favored.get()
      if (favorCard == null && commonCard != null) {
        if (commonCard!!.seasonId > 0) {
          OperationReporter.reportFollow(fromPage, isFavored, commonCard)
        }
      }
    }

    // Logged-out users get no request: they are asked to sign in.
    if (passportDataSource?.isLoggedIn() == false) {
      navigator?.hideLoading()
      return
    }
    if (requesting) {
      return
    }
    requesting = true
    // Click events are sent only when the tap will follow, not when it will unfollow.
    if (followable.get() && !favored.get()) {
      if (favorCard != null) {
        // A favor card reports under the cinema tab page id when shown there, else under the chase
        // homepage id.
        val pageId = if (HomeFlowConfig.cinemaTab == fromPage) "pgc_cinema_tab" else "pgc_chase_homepage"
        InfoEyesReporter.send(PgcClickEvent(pageId = pageId,
            eventId = "click_myanime_follow",
            seasonId = favorCard!!.seasonId.toString(),
            title = favorCard!!.title ?: ""))
      } else if (commonCard != null) {
        val card = commonCard!!
        if (card.seasonId > 0) {
          // The page id comes from the card's fragment type and page name together with fromPage,
          // with empty strings for nulls.
          val pageID = PageNameResolver.resolvePageName(card.fragmentType, card.pageName ?: "", fromPage ?: "")
          InfoEyesReporter.send(PgcClickEvent(pageId = pageID,
              eventId = "click_operation_follow",
              seasonId = card.seasonId.toString(),
              orderId = card.orderId.toString(),
              isAuto = card.isAuto.toString(),
              title = card.title ?: "",
              moduleTitle = card.moduleTitle,
              moduleType = card.moduleType,
              businessType = card.seasonType.takeIf { it > 0 }?.toString() ?: ""
          ))
        }
      }
    }
    if (followable.get()) {
      val isFavored = favored.get()
      // isFavored is captured before the request, so both callbacks pass its opposite as the new
      // state; the error callback also passes true as its fourth argument and the error message.
      val subscription = homeDataSource?.toggleFollow(isFavored,
          favorCard?.seasonId ?: commonCard?.seasonId ?: 0L)
          ?.observeOn(AndroidSchedulers.mainThread())
          ?.subscribe({ result ->
            navigator?.setState(!isFavored,
                commonCard?.canWatch ?: true,
                favorCard?.seasonType ?: commonCard?.seasonType ?: 1,
                false,
                if (commonCard != null) result?.toast else "")
            // Clearing the flag in both callbacks lets the next toggleFollow start a new request.
            requesting = false
          }, { error ->
            navigator?.setState(!isFavored,
                commonCard?.canWatch ?: true,
                favorCard?.seasonType ?: commonCard?.seasonType ?: 1,
                true,
                error.message)
            requesting = false
          })
      subscription.addTo(subscriptions)
    }
  }

  /**
   * Clears the new mark first, then sends reporter calls and a click event, and last hands the
   * target to the navigator.
   */
  fun onItemClick() {
    // Local copies of the mutable fields allow smart casts in the checks below.
    val favor = favorCard
    val common = commonCard
    commonCard?.let {
      if (it.isNew) {
        it.isNew = false
        // Saving the id means a later bind finds it among the clicked ids and keeps isNew false,
        // so a two-column badge stays hidden.
        homeDataSource?.addClickedId(it.itemId)
        hasBadge.set(false)
      }
    }
    if (favor != null) {
      FavorReporter.reportWorksClick(fromPage, favorCard)
    } else if (common != null) {
      // Producer style cards go to the brand reporter, all other common cards to the operation
      // reporter.
      if (common.moduleType == HomeEntranceAdapter.getProducerStyle()) {
        BrandReporter.reportBrandWorksClick(fromPage, common)
      } else {
        OperationReporter.reportClick(fromPage, common)
      }
      if (common.moduleType == HomeEntranceAdapter.getStaticStyle()) {
        // Static style cards are also reported as ad items through a cast to AdItem.
        AdReporter.reportDownload(common as AdItem?)
      }
    }
    if (favor != null) {
      InfoEyesReporter.send(PgcClickEvent(
          pageId = if (HomeFlowConfig.cinemaTab == fromPage) "pgc_cinema_tab" else "pgc_chase_homepage",
          eventId = if (!recommend) "click_myanime_works" else "click_myanime_recommend",
          seasonId = favor.seasonId.toString(),
          title = favor.title ?: ""))
    } else if (common != null) {
      // Falls back to reportTitle when the card title is empty, and to an empty string when both
      // are null.
      val title = if (StringUtils.isEmpty(common.title)) common.reportTitle ?: "" else common.title ?: ""
      val pageID = PageNameResolver.resolvePageName(common.fragmentType, common.pageName ?: "", fromPage ?: "")
      // The two events carry the same fields except that seasonId is included only when it is
      // positive.
      if (common.seasonId > 0) {
        InfoEyesReporter.send(PgcClickEvent(pageId = pageID,
            eventId = "click_operation",
            seasonId = common.seasonId.toString(),
            orderId = common.orderId.toString(),
            isAuto = common.isAuto.toString(),
            title = title,
            locId = common.orderId.toString(),
            moduleTitle = common.moduleTitle,
            moduleType = common.moduleType,
            businessType = common.seasonType.takeIf { it > 0 }?.toString() ?: "",
            abTest = AbTestManager.getExperiment(
                "pgc_home_timeline_abtest").variable?.group ?: ""))
      } else {
        InfoEyesReporter.send(PgcClickEvent(pageId = pageID,
            eventId = "click_operation",
            orderId = common.orderId.toString(),
            isAuto = common.isAuto.toString(),
            title = title,
            locId = common.orderId.toString(),
            moduleTitle = common.moduleTitle,
            moduleType = common.moduleType,
            businessType = common.seasonType.takeIf { it > 0 }?.toString() ?: "",
            abTest = AbTestManager.getExperiment("pgc_home_timeline_abtest").variable?.group ?: ""))
      }
    }
    // The favor card's url takes precedence over the common card's link.
    navigator?.reportAction(favor?.url ?: common?.link)
  }

}
