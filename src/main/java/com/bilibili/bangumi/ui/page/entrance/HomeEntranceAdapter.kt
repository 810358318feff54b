/*
 * Turns a page response into a flat list of RecyclerView rows and keeps that list in step with
 * later user actions. buildItems walks the page's modules, filters and trims their cards, tags
 * each card with module and page data for reporting, and stores each row as a pair of data and
 * view type; a footer row follows whenever any row exists. Later calls edit the same items list in
 * place: waterfall paging (loadMore, loadDomesticPage) appends cards using the cursor, wids and
 * cbottom saved earlier, the exchange flow (showError, then onItemClick) swaps a module's visible
 * cards, openProducer replaces cards below a producer row, and the listener set up in init
 * refreshes follow state. buildItems must run before these, since they read the module state it
 * leaves behind. RxJava subscriptions share one composite that is cleared when the adapter is
 * detached.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.net.Uri
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.player.BangumiFollowHelper
import app.player.BangumiRouter
import app.player.HomeFlowConfig
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import app.player.ResourceIds2
import app.player.RouteUriUtils
import app.player.ToastHelper
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.basic.model.BaseInfoItem
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.common.rxutils.subscribeLogged
import com.bilibili.bangumi.data.common.api.BangumiApiService
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.cinema.CinemaRepository
import com.bilibili.bangumi.data.page.entrance.BangumiModularType
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.data.page.entrance.HomeMinePage
import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.ModuleHeader
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.data.page.main.domestic.BangumiDomesticRepository
import com.bilibili.bangumi.ui.page.entrance.holder.AdStaticHolder
import com.bilibili.bangumi.ui.page.entrance.holder.BrandReporter
import com.bilibili.bangumi.ui.page.entrance.holder.CardListViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.CommonBannerHolder
import com.bilibili.bangumi.ui.page.entrance.holder.CommonCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionsHolder
import com.bilibili.bangumi.ui.page.entrance.holder.HomeTipHolder
import com.bilibili.bangumi.ui.page.entrance.holder.MyFavorHolder
import com.bilibili.bangumi.ui.page.entrance.holder.ModuleViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.OperationReporter
import com.bilibili.bangumi.ui.page.entrance.holder.ProducerViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.RankHolder
import com.bilibili.bangumi.ui.page.entrance.holder.RollCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.SingleCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.TagFlowViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.TimelineHolder
import com.bilibili.bangumi.ui.page.entrance.holder.VipReporter
import com.bilibili.bangumi.ui.widget.LoadMoreViewHolder
import com.bilibili.bangumi.ui.widget.PausableHolder
import com.bilibili.base.BiliContext
import com.bilibili.lib.router.Router
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

/**
 * Serves as the list adapter, as the callback target passed to the holders it creates, and as the
 * exposure reporter. from and spmid go along when web and review or activity links are opened;
 * pageName and newPageName are copied onto the cards and headers it tags.
 */
class HomeEntranceAdapter(private val fragment: Fragment,
                            private val pageName: String?, private val newPageName: String?,
                            private val from: Int, private val spmid: String?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), EntranceView, IExposureReporter {

    /**
     * The pending exchange request; a new request in showError, or cancelExchange, stops the
     * previous one.
     */
    private var exchangeSubscription: Subscription? = null
    /**
     * The pending page request from loadMore or loadDomesticPage; starting another one
     * unsubscribes it first.
     */
    private var loadSubscription: Subscription? = null
    /**
     * Set right after a page request is subscribed and cleared in both of its callbacks, so a
     * second loadMore or loadDomesticPage call in between does nothing.
     */
    private var loading: Boolean = false

    // 瀑布流模块分片信息
    private var cursor: String? = null
    /**
     * Set by buildItems from the last fall or fall_region module and sent with cursor for the next
     * page; while either is null, loadMore only shows the end state.
     */
    private var wids: Array<Long>? = null

    // ugc 动态分页信息
    private var cbottom: Long = 0

    /**
     * Each row pairs its data with its view type; the data is a card, a list of cards or headers,
     * a module, a mine page, or, for exchange rows, a pair of module and first shown card.
     * Positions past the end belong to the footer.
     */
    private var items: MutableList<Pair<Any?, Int>> = mutableListOf()

    /**
     * Holds the favor listener, the subscriptions returned by holder binds and the producer
     * requests; all are dropped on detach.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Single-slot holder of the footer's load state; updateFooterState writes it and
     * onBindViewHolder reads it when the footer binds.
     */
    private val footerState = arrayOf(LoadMoreViewHolder.getStateIdle())

    // 推荐列表页加载需要一些模块信息
    private var moduleTitle = ""
    private var moduleType = ""
    private var moduleId = ""
    /**
     * Next orderId for cards appended by paging; buildItems sets it to the fall module's card
     * count plus one, so 10 cards on the page make the next page start at 11.
     */
    private var orderCounter = 1
    /**
     * Producer currently shown below the producer row; "-1" means none chosen yet, and choosing
     * the shown producer again makes no request.
     */
    private var selectedProducerId = "-1"

    /**
     * Style names as they arrive in module.style, grouped into arrays that buildItems, the
     * exposure code and the exchange code test membership against.
     */
    companion object {
        // 首页运营位
        private var vCardStyle = "v_card" // 三栏卡片所带gif
        private var staticStyle = "static" // 静态模块
        private var adStaticStyle = "ad_static" // 广告模块
        private var topicStyle = "topic" // 话题模块
        private var fallStyle = "fall" // 两栏双排瀑布流
        private var cardStyle = "card" // card
        private var bannerStyle = "banner" // 横向滑动卡片
        private var activityStyle = "activity" // 两栏卡片带gif
        private var timelineStyle = "timeline" // 横向滑动新番时间表
        private var fallRegionStyle = "fall_region" // 中日美瀑布流
        private var producerStyle = "producer" // 制作商模块
        private var rankStyle = "rank" // 榜单模块
        private var hListStyle = "h_list"  // 横滑列表
        private var flowStyle = "flow"
        private var listStyle = "list"
        private var tipStyle = "tip"
        /**
         * 支持换一批的样式
         */
        private val randomStyles = arrayOf(vCardStyle, cardStyle)
        /**
         * 不显示header
         */
        private val noHeaderStyles = arrayOf(staticStyle, activityStyle, timelineStyle, tipStyle, adStaticStyle)


        /**
         * 静态Banner的样式
         */
        private val staticBannerStyles = arrayOf(staticStyle, bannerStyle, activityStyle)

        /**
         * 拼接多列的卡片
         */
        private val multiCardStyles = arrayOf(vCardStyle, activityStyle, cardStyle, producerStyle)

        /**
         * 可关注的样式
         */
        private val followableStyles = arrayOf(vCardStyle, cardStyle)

        /**
         * 卡片的 viewType
         */
        private val viewTypeIds = arrayOf(CommonCardViewHolder.getTypeThreeColumn(),
                CommonCardViewHolder.getTypeTwoColumn())

        /**
         * 当前支持的所有卡片样式
         */
        private val allStyles = arrayOf(vCardStyle, staticStyle, topicStyle, fallStyle,
                cardStyle, bannerStyle, activityStyle, timelineStyle, fallRegionStyle, producerStyle,
                rankStyle, hListStyle, flowStyle, listStyle, tipStyle, adStaticStyle)

        /**
         * The two view types the favor listener treats as card rows, three column and two column;
         * full-width and alternate two-column card rows are not among them, so the listener does
         * not refresh those.
         */
        fun getCardViewTypes() = viewTypeIds
        fun getStaticStyle() = staticStyle
        fun getBannerStyle() = bannerStyle
        fun getFallRegionStyle() = fallRegionStyle
        /** The cinema tabs' feed: the two-column waterfall that the dynamic list fills. */
        fun getFeedStyle() = fallStyle
        fun getProducerStyle() = producerStyle
        fun getTipStyle() = tipStyle
        fun getNoTitleStyles() = noHeaderStyles
    }

    /**
     * Listens for follow changes; each event pairs a season id with a value carrying isFollowed.
     * The first two- or three-column card row with that season id gets its favor status set and is
     * redrawn, then the scan stops, so a second row with the same season keeps its old state.
     */
    init {
        EntranceRepository.observeFavorActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged({ pair ->
                    items.forEachIndexed { index, item ->
                        if (item.first is CommonCard &&
                                item.second in getCardViewTypes()) {
                            val card = item.first as CommonCard
                            if (card.seasonId == pair.first) {
                                card.status?.favor = pair.second.isFollowed
                                notifyItemChanged(index)
                                return@subscribeLogged
                            }
                        }
                    }
                }).addTo(subscriptions)
    }

    /**
     * DefaultChecker accepts any card not yet marked reported, ExtraChecker accepts static cards,
     * CustomChecker accepts ad_static cards. Rows that are not a single card, such as lists,
     * headers or modules, and positions outside items, the footer included, give false.
     */
    override fun shouldReportExposure(position: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
        return when (type) {
            IExposureReporter.ReporterCheckerType.DefaultChecker -> items?.getOrNull(position)?.first?.let { it is CommonCard && !it.exposureReported } ?: false
            IExposureReporter.ReporterCheckerType.ExtraChecker -> items?.getOrNull(position)?.first?.let { it is CommonCard && it.moduleType == staticStyle } ?: false
            IExposureReporter.ReporterCheckerType.CustomChecker -> items?.getOrNull(position)?.first?.let { it is CommonCard && it.moduleType == adStaticStyle } ?: false
        }
    }

    /**
     * Only DefaultChecker has a flag to set; the other checkers mark nothing, so
     * shouldReportExposure keeps returning true for their rows.
     */
    fun markExposureReported(position: Int, type: IExposureReporter.ReporterCheckerType) {
        when (type) {
            IExposureReporter.ReporterCheckerType.DefaultChecker -> {
                items?.getOrNull(position)?.first?.let {
                    if (it is CommonCard) it.exposureReported = true
                }
            }
            else -> {
            }
        }
    }

    /**
     * For DefaultChecker, list, grid, fall, topic and static cards go to OperationReporter,
     * producer cards to BrandReporter with the season id, and tip cards to VipReporter; every card
     * is then marked reported, even one whose style has no reporter, such as ad_static.
     * ExtraChecker reports a static card as an ad impression plus a motion report, CustomChecker
     * an ad_static card as an impression only.
     */
    override fun reportExposure(position: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
        when (type) {
            IExposureReporter.ReporterCheckerType.DefaultChecker -> {
                items?.getOrNull(position)?.first?.let {
                    if (it is CommonCard) {
                        when (it.moduleType) {
                            listStyle -> OperationReporter.reportShow(it.newPageName, it)
                            vCardStyle, activityStyle, fallStyle, cardStyle, topicStyle, staticStyle, fallRegionStyle -> OperationReporter.reportShow(it.newPageName, it)
                            producerStyle -> BrandReporter.reportBrandShow(it.newPageName, it.seasonId.toString())
                            tipStyle -> {
                                VipReporter.reportShow(it.newPageName)
                                markExposureReported(position, type)
                            }
                        }
                        markExposureReported(position, type)
                    }
                }
            }
            IExposureReporter.ReporterCheckerType.ExtraChecker -> {
                items?.getOrNull(position)?.first?.let {
                    if (it is CommonCard && it.moduleType == staticStyle) {
                        AdReporter.reportImpression(it as AdItem)
                        AdReporter.reportWithMotion(it as AdItem, null)
                    }
                }
            }
            IExposureReporter.ReporterCheckerType.CustomChecker -> {
                items?.getOrNull(position)?.first?.let {
                    if (it is CommonCard && it.moduleType == adStaticStyle) {
                        AdReporter.reportImpression(it as AdItem)
                    }
                }
            }
        }
    }

    /**
     * Stops a pending exchange request; its onSuccess callback then does not run.
     */
    fun cancelExchange() {
        exchangeSubscription?.unsubscribe()
    }

    /** The number of rows, the footer left out. */
    fun getDataCount(): Int = items.size

    /** Called by the page before its list binds a row; no behaviour is known for it. */
    fun setActive(active: Boolean) {
    }

    /**
     * Treat activity style and card style as normal column card
     */
    private fun getViewTypeForStyle(styleType: String?): Int {
        // v_card and producer map to three columns, card and activity to two, fall_region to the
        // alternate two-column type, and every other style, fall included, to full width.
        return when {
            styleType == vCardStyle || styleType == producerStyle ->
                CommonCardViewHolder.getTypeThreeColumn()
            styleType == cardStyle || styleType == activityStyle ->
                CommonCardViewHolder.getTypeTwoColumn()
            styleType == fallRegionStyle ->
                CommonCardViewHolder.getTypeTwoColumnAlt()
            else -> CommonCardViewHolder.getTypeFullWidth()
        }
    }

    /**
     * Turns the host fragment into a BangumiModularType ordinal stored on cards and headers; the
     * first matching branch wins and any other fragment gives -1.
     */
    private fun getFragmentType(fragment: Fragment): Int {
        return when (fragment) {
            is BangumiHomeFlowFragment -> BangumiModularType.HOME.ordinal
            is BangumiFragment -> BangumiModularType.BANGUMI.ordinal
            is RecommendFragment -> BangumiModularType.DOMESTIC.ordinal
            is CinemaHomeFragment -> BangumiModularType.CINEMAHOME.ordinal
            is CinemaSubPageFragment -> BangumiModularType.CINEMACOMMON.ordinal
            else -> -1
        }
    }

    /**
     * Returns the largest multiple of multiple that is at most both size and upperLimit, or 0 if
     * none fits. For size 7, upperLimit 6 and multiple 2 the loop stops when cards reaches 4,
     * since 8 is too large; cards drops to 3 and the result is 6. For size 1 and multiple 2 the
     * result is 0. multiple must be positive for the loop to end.
     */
    private fun floorMultiple(size: Int, upperLimit: Int, multiple: Int): Int {
        var cards = 1
        while (multiple * cards <= upperLimit && multiple * cards <= size) {
            cards++
        }
        cards--
        return cards * multiple
    }

    /**
     * 随机挑选一张卡片展示为GIF
     */
    private fun showRandomGif(gifCards: ArrayList<CommonCard>) {
        // Picks one index uniformly in 0 until size with Math.random and sets showgif on that card
        // only; others keep their flag, so a repeated pick clears them first, as onItemClick does.
        if (gifCards.isNullOrEmpty()) return
        gifCards[Math.floor(Math.random() * gifCards.size).toInt()].showgif = true
    }

    /**
     * Drops null cards and returns null, not a shorter list, when fewer than cardCount remain; for
     * a card-style module with one card this makes module.cards null, so the module gets neither a
     * header nor card rows.
     */
    private fun limitCards(module: List<CommonCard?>?, cardCount: Int): List<CommonCard?>? {
        val cards = module?.filterNotNull()
        return if (cards == null || cards.size >= cardCount) cards else null
    }

    /**
     * Drops nulls and keeps at most the first cardCount cards: with cardCount 4, six cards give
     * the first four and three cards give all three.
     */
    private fun sliceCards(module: List<CommonCard?>?, cardCount: Int): List<CommonCard?>? {
        return module?.filterNotNull()?.let {
            if (it.size > cardCount) it.subList(0, cardCount) else it
        }
    }

    /**
     * Appends paged cards as rows using the module title, type and id that buildItems saved,
     * continuing orderId from orderCounter. Only the fall and fall_region module types add rows;
     * with any other saved type the cards are tagged but no row is added and the inserted range is
     * empty. The list must not be empty, since last() is read.
     */
    private fun appendCards(cards: List<CommonCard?>?) {
        if (cards == null) return
        val startAt = items.size
        // The last card's cursor is used for the next page; if that card is null the cursor
        // becomes null and the next loadMore shows the end state.
        cursor = cards.last()?.cursor
        val gifCards = cards.filterNotNull()
        gifCards.forEach { card ->
            card.orderId = orderCounter++
            card.moduleTitle = moduleTitle
            card.moduleType = moduleType
            card.moduleId = moduleId
            card.newPageName = newPageName
            card.fragmentType = getFragmentType(fragment)
            card.pageName = pageName
            when (moduleType) {
                fallStyle -> items.add(Pair(card, CommonCardViewHolder.getTypeFullWidth()))
                fallRegionStyle -> items.add(Pair(card, CommonCardViewHolder.getTypeTwoColumnAlt()))
            }
        }
        // startAt was the footer's position, so the new rows land between the old rows and the
        // footer, which moves down.
        notifyItemRangeInserted(startAt, items.size - startAt)
    }


    /**
     * 过滤模块中不正常的卡片：rank 只保留榜单数不少于3且有标题的卡片，flow 只保留有链接和标题的卡片。
     * return 如果本处处理后本模块没有卡片了（或没有样式），则返回false，外边需要过滤掉本模块
     */
    fun filterModuleCards(style: String?, module: RecommendModule?): Boolean {
        // Only a non-null style can pass; styles without a branch below keep their cards untouched
        // and pass whenever the style is set.
        var show = style != null
        when (style) {
            // Example: a rank module whose three titled cards have 5, 2 and 4 ranks keeps the
            // first and third and returns true; if none qualify, module.cards becomes an empty
            // list and false is returned.
            rankStyle -> {
                var filterCards = arrayListOf<CommonCard?>()
                module?.cards?.indices?.forEach { i ->
                    if (module.cards?.get(i)?.ranks != null && module.cards?.get(i)?.ranks?.size!! >= 3 && !module.cards?.get(i)?.title.isNullOrEmpty()) {
                        filterCards.add(module.cards?.get(i))
                    }
                }
                module?.cards = filterCards
                show = filterCards.size != 0
            }
            flowStyle -> {
                val filterCards = arrayListOf<CommonCard>()
                module?.cards?.forEach {
                    if (!it?.link.isNullOrEmpty() && !it?.title.isNullOrEmpty()) filterCards.add(it!!)
                }
                module?.cards = filterCards
                show = filterCards.isNotEmpty()
            }
            tipStyle -> {
                // 什么都不干, 默认可以显示
            }
        }
        return show
    }

    /**
     * Clears the paging state that buildItems refills from a fall module; without such a module
     * cursor and wids stay null and loadMore ends the list at once. moduleId, cbottom and
     * selectedProducerId are left as they are.
     */
    fun resetState() {
        orderCounter = 1
        moduleTitle = ""
        moduleType = ""
        wids = null
        cursor = null
    }

    /**
     * Rebuilds all rows from a page response and redraws the whole list. For a
     * BangumiHomeFlowFragment host the rows start with the home actions, a single tip card and the
     * mine page; then each module adds, in order, a header, a producer row, its card rows or list
     * row, and an exchange row. Banner rows are put at index 0, above everything built so far.
     * Cards are changed in place, and rows whose data is null are dropped at the end.
     */
    fun buildItems(homePage: HomePage) {
        val newItems = mutableListOf<Pair<Any?, Int>>()
        resetState()
        if (fragment is BangumiHomeFlowFragment) {
            if (newPageName == HomeFlowConfig.cinemaTab) {
                // On the cinema tab favorCount becomes the number of cards, so any card makes the
                // not-watched text fill below apply to cards with no watched-episode text.
                homePage.minePage?.favorCount = homePage.minePage?.cards?.size ?: 0
            }
            homePage.minePage?.cards?.forEach {
                if (homePage.minePage!!.favorCount > 0 && TextUtils.isEmpty(it?.watchedEp?.desc)) {
                    it?.watchedEp?.desc = fragment.getString(ResourceIds2.Strings.bangumi_common_section_content_not_watched)
                }
            }
            // Home actions go in as one row holding the whole list, and only when that list is not
            // empty.
            homePage.recommendPage?.homeActions?.takeIf { it.isNotEmpty() }?.let {
                newItems.add(Pair(homePage.recommendPage?.homeActions, HomeActionsHolder.layoutId))
            }
            // 获取最后一个提示模块，只有1个卡片时才显示
            val totalCards = homePage.recommendPage?.modules?.lastOrNull { it?.style == tipStyle }?.cards?.size ?: 0
            // The tip shows only when the last tip module has exactly one card and the tip was not
            // closed today, as shouldShowTip checks; a tip module with two cards shows nothing.
            // The module loop below has no branch for the tip style, so this is the tip's only
            // row.
            if (totalCards == 1 && shouldShowTip()) {
                val module = homePage.recommendPage?.modules?.lastOrNull { it?.style == tipStyle }
                module?.cards?.forEach {
                    it?.moduleTitle = module.title ?: ""
                    it?.moduleType = module.style ?: ""
                    it?.fragmentType = getFragmentType(fragment)
                    it?.pageName = pageName
                    it?.newPageName = newPageName
                    it?.moduleId = module.moduleId
                    newItems.add(Pair(it, HomeTipHolder.layoutId))
                }
            }
            // The mine page becomes a row only when it has cards.
            homePage.minePage?.takeIf { it.cards?.isNotEmpty() ?: false }?.let {
                newItems.add(Pair(homePage.minePage, MyFavorHolder.layoutRes))
            }
        }
        homePage.recommendPage?.modules?.forEach forEachModule@ { module ->
            module?.let {
                // An unknown style ends only this module's block; the loop goes on with the next
                // module.
                if (module.style !in allStyles) return@let
                // 边界处理，剔除卡片数量不足的模块
                if (module.style == hListStyle && (module.cards?.size ?: 0) < 3) return@forEachModule
                if (module.style == listStyle && (module.cards?.size ?: 0) == 0) return@forEachModule
                // 因为边界显示不同，这里需要进行转换进行处理
                if (module.style in multiCardStyles) {
                    // Grids need full rows: activity and card use rows of two, v_card and producer
                    // rows of three. Fewer cards than one row makes module.cards null, and
                    // cardDisplayCount is lowered to whole rows. Example: a card module with 5
                    // cards and cardDisplayCount 4 keeps 5 cards and shows 4; a v_card module with
                    // 5 cards and cardDisplayCount 6 shows 3.
                    module.cards = limitCards(module.cards, if (module.style != vCardStyle && module.style != producerStyle)
                        2 else 3)
                    module.cardDisplayCount = floorMultiple(module.cards?.size ?: 0, module.cardDisplayCount,
                            if (module.style != vCardStyle && module.style != producerStyle) 2 else 3)
                }
                // 这里里边会逐个处理卡片。
                val isMember = filterModuleCards(module.style, module)
                // 先处理模块上方的信息
                if (module.attr?.header == true && module.style !in noHeaderStyles
                        && !module.cards.isNullOrEmpty() && module.cardDisplayCount > 0
                        && isMember) {
                    // Reached only when the header flag is set, the style shows headers, cards
                    // remain, cardDisplayCount is above 0 and the filter passed. With no headers
                    // from the server one is built from the module; otherwise the given headers
                    // are tagged. Either way the header list goes in as one row above the cards.
                    if (module.headers.isNullOrEmpty()) {
                        val header = ModuleHeader()
                        header.parentTitle = module.title
                        header.moduleType = module.style ?: ""
                        header.moduleId = module.moduleId ?: ""
                        header.fragmentType = getFragmentType(fragment)
                        header.pageName = pageName
                        module.headers = Collections.singletonList(header)
                    } else {
                        module.headers?.forEach {
                            it?.parentTitle = module.title
                            it?.moduleType = module.style ?: ""
                            it?.moduleId = module.moduleId ?: ""
                            it?.fragmentType = getFragmentType(fragment)
                            it?.pageName = pageName
                            it?.newPageName = newPageName
                        }
                    }
                    newItems.add(Pair(module.headers, ModuleViewHolder.layoutRes))
                }
                // Any module with producers gets a producer row, whatever its style; openProducer
                // later overwrites the rows that follow it.
                if (module.producers.isNotEmpty()) {
                    newItems.add(Pair(module, ProducerViewHolder.LAYOUT_RES))
                }
                // Becomes the first card shown within cardDisplayCount; the exchange row carries
                // it so onItemClick can find where the shown cards start in module.cards.
                var elseGifCard: CommonCard? = null
                // 随机挑选一张有gif的卡片
                if (module.style == vCardStyle || module.style == cardStyle) {
                    // Cards with a non-blank gif are the candidates; the one picked may lie beyond
                    // cardDisplayCount and so not be on screen.
                    var gifCards = arrayListOf<CommonCard?>()
                    module.cards?.forEach {
                        if (it?.gif != null && !it?.gif.isNullOrBlank()) {
                            gifCards.add(it)
                        }
                    }
                    showRandomGif(gifCards as ArrayList<CommonCard>)
                }
                when (module.style) {
                    // These styles add one row per card up to cardDisplayCount; cards past that
                    // stay in module.cards for the exchange flow. canFavor is set on every card,
                    // shown or not, and needs both the follow flag and a v_card or card style.
                    producerStyle, vCardStyle, activityStyle, fallStyle, cardStyle,
                    topicStyle, staticStyle, fallRegionStyle -> {
                        module.cards?.forEachIndexed { index, commonCard ->
                            commonCard?.canFavor = module.attr?.follow ?: false &&
                                    module.style in followableStyles
                            if (index < module.cardDisplayCount) {
                                if (elseGifCard == null) {
                                    elseGifCard = commonCard
                                }
                                commonCard?.orderId = index + 1
                                commonCard?.moduleTitle = module.title ?: ""
                                commonCard?.moduleType = module.style ?: ""
                                commonCard?.moduleId = module.moduleId
                                commonCard?.fragmentType = getFragmentType(fragment)
                                commonCard?.pageName = pageName
                                commonCard?.newPageName = newPageName
                                newItems.add(Pair(commonCard, getViewTypeForStyle(module.style)))
                            }
                        }
                    }
                    bannerStyle -> {
                        if (!module.cards.isNullOrEmpty()) {
                            module.cards?.forEachIndexed { index, commonCard ->
                                commonCard?.canFavor = module.attr?.follow ?: false &&
                                        module.style in followableStyles
                                if (index < module.cardDisplayCount) {
                                    commonCard?.orderId = index + 1
                                    commonCard?.moduleTitle = module.title ?: ""
                                    commonCard?.moduleType = module.style ?: ""
                                    commonCard?.moduleId = module.moduleId
                                    commonCard?.fragmentType = getFragmentType(fragment)
                                    commonCard?.pageName = pageName
                                    commonCard?.newPageName = newPageName
                                }
                            }
                            // One row holds at most cardDisplayCount cards; at index 0 it sits
                            // above actions, tip and mine page, and with two banner modules the
                            // later one ends up first.
                            newItems.add(0, Pair(sliceCards(module.cards, module.cardDisplayCount), CommonBannerHolder.layoutId))
                        }
                    }
                    timelineStyle -> {
                        // A timeline row appears only with exactly seven cards; any other count
                        // leaves the module with no rows.
                        if (!module.cards.isNullOrEmpty() && module.cards?.size == 7) {
                            module.cards?.forEachIndexed { index, commonCard ->
                                commonCard?.moduleId = module.moduleId ?: ""
                                commonCard?.moduleTitle = module.title ?: ""
                                commonCard?.moduleType = module.style ?: ""
                                commonCard?.newPageName = newPageName
                            }
                            newItems.add(Pair(module.cards, TimelineHolder.layoutId))
                        }
                    }
                    rankStyle -> {
                        //排行榜，直接没有3个就过滤掉
                        if (isMember) newItems.add(Pair(module.cards, RankHolder.LAYOUT))
                    }
                    // The horizontal list goes in as one row holding all cards; canFavor here
                    // follows the follow flag alone, with no style check.
                    hListStyle -> {
                        if (module.cards != null) {
                            module.cards?.forEachIndexed { index, commonCard ->
                                commonCard?.canFavor = module.attr?.follow ?: false
                                commonCard?.orderId = index + 1
                                commonCard?.moduleTitle = module.title ?: ""
                                commonCard?.moduleType = module.style ?: ""
                                commonCard?.fragmentType = getFragmentType(fragment)
                                commonCard?.pageName = pageName
                                commonCard?.newPageName = newPageName
                            }
                        }
                        newItems.add(Pair(module.cards, CardListViewHolder.LAYOUT_RES))
                    }
                    flowStyle -> {
                        if (isMember) {
                            module.cards?.forEachIndexed { index, commonCard ->
                                commonCard?.moduleId = module.moduleId ?: ""
                                commonCard?.moduleTitle = module.title ?: ""
                                commonCard?.moduleType = module.style ?: ""
                                commonCard?.fragmentType = getFragmentType(fragment)
                                commonCard?.pageName = pageName
                                commonCard?.newPageName = newPageName
                            }
                            newItems.add(Pair(module.cards, TagFlowViewHolder.layoutId))
                        }
                    }
                    listStyle -> {
                        // Each of the first three cards becomes its own row, whatever
                        // cardDisplayCount says; a fourth card is not shown.
                        val maxCount = 3
                        module.cards?.forEachIndexed { index, commonCard ->
                            if (index < maxCount) {
                                commonCard?.orderId = index + 1
                                commonCard?.moduleTitle = module.title ?: ""
                                commonCard?.moduleType = module.style ?: ""
                                commonCard?.fragmentType = getFragmentType(fragment)
                                commonCard?.pageName = pageName
                                commonCard?.newPageName = newPageName
                                commonCard?.moduleId = module.moduleId
                                newItems.add(Pair(commonCard, SingleCardViewHolder.LAYOUT_ID))
                            }
                        }
                    }
                    adStaticStyle -> {
                        // Only the first card of an ad_static module becomes a row; an empty or
                        // null card list adds nothing.
                        module.cards?.getOrNull(0)?.apply {
                            moduleTitle = module.title ?: ""
                            moduleType = module.style ?: ""
                            fragmentType = getFragmentType(fragment)
                            this.pageName = this@HomeEntranceAdapter.pageName
                            this.newPageName = this@HomeEntranceAdapter.newPageName
                            moduleId = module.moduleId
                            newItems.add(Pair(this, AdStaticHolder.layoutId))
                        }
                    }
                }
                // For static, activity, timeline and ad_static modules, title and desc move into
                // reportTitle and reportSubtitle and are cleared; this runs after the rows are
                // added, but the rows hold these same card objects.
                if (module.style in noHeaderStyles && module.style != tipStyle) {
                    module.cards?.forEach {
                        it?.reportTitle = it?.title
                        it?.reportSubtitle = it?.desc
                        it?.title = null
                        it?.desc = null
                    }
                }
                // A waterfall module saves its title, type, id, wids and last cursor for paging;
                // with several such modules the last one wins. orderCounter continues after its
                // cards, so 8 cards make paging start at 9.
                if ((module.style == fallStyle || module.style == fallRegionStyle) && module.cards != null) {
                    val cards = module.cards!!
                    moduleTitle = module.title ?: ""
                    orderCounter = cards.size + 1
                    moduleType = module.style!!
                    moduleId = module.moduleId ?: ""
                    wids = module.wids
                    cursor = cards.lastOrNull()?.cursor
                }
                // attr.random 为true 且是可以换一批的样式时，增加换一批功能。
                if (module.attr?.random == true && module.style in randomStyles &&
                        module.cards != null && !module.cards.isNullOrEmpty() && module.cardDisplayCount > 0) {
                    // 卡片数达到了展示数的长度才显示换一批
                    if (module.cards?.size!! >= module.cardDisplayCount) {
                        // Needs the random flag, a v_card or card style and at least
                        // cardDisplayCount cards, so exactly cardDisplayCount card rows sit right
                        // above this row, which onItemClick depends on. The row holds the module
                        // and its first shown card; with no first card the data is null and the
                        // row is dropped below.
                        newItems.add(if (elseGifCard != null) {
                            Pair(Pair(module, elseGifCard), RollCardViewHolder.LAYOUT_ID)
                        } else {
                            Pair(null, RollCardViewHolder.LAYOUT_ID)
                        })
                    }
                }
            }
        }
        // Rows with null data, such as an empty exchange row, are left out, and the whole list is
        // redrawn since any position may have changed.
        items.clear()
        items.addAll(newItems.filter { it.first != null })

        notifyDataSetChanged()
    }

    /**
     * Ids are positions, so an id follows the slot, not the data in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Clears every subscription, the favor listener from init included, which is not set up again
     * on a later attach; the page and exchange requests stop too.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        subscriptions.clear()
        loadSubscription?.unsubscribe()
        exchangeSubscription?.unsubscribe()
    }

    /**
     * All four card view types share CommonCardViewHolder; an unknown view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CommonCardViewHolder.getTypeTwoColumn(), CommonCardViewHolder.getTypeThreeColumn(),
            CommonCardViewHolder.getTypeFullWidth(), CommonCardViewHolder.getTypeTwoColumnAlt() ->
                CommonCardViewHolder.create(parent, this)
            MyFavorHolder.layoutRes -> MyFavorHolder.create(parent, this, newPageName)
            HomeActionsHolder.layoutId -> HomeActionsHolder.create(parent, this)
            ModuleViewHolder.layoutRes -> ModuleViewHolder.create(parent, this)
            ProducerViewHolder.LAYOUT_RES -> ProducerViewHolder.create(parent, this, newPageName)
            RollCardViewHolder.LAYOUT_ID -> RollCardViewHolder.create(parent, this)
            LoadMoreViewHolder.layoutId -> LoadMoreViewHolder.create(parent)
            CommonBannerHolder.layoutId -> CommonBannerHolder.create(parent, this, newPageName)
            TimelineHolder.layoutId -> TimelineHolder.create(parent, this, newPageName)
            RankHolder.LAYOUT -> RankHolder.create(parent, this, newPageName)
            CardListViewHolder.LAYOUT_RES -> CardListViewHolder.create(parent, newPageName)
            TagFlowViewHolder.layoutId -> TagFlowViewHolder.create(parent, this, newPageName)
            SingleCardViewHolder.LAYOUT_ID -> SingleCardViewHolder.create(parent, this, newPageName)
            HomeTipHolder.layoutId -> HomeTipHolder.create(parent, this, newPageName)
            AdStaticHolder.layoutId -> AdStaticHolder.create(parent, this, newPageName)

            else -> throw IllegalStateException("viewType $viewType not match")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Position items.size is the footer, bound with the current footerState.
        if (position == items.size) {
            (holder as LoadMoreViewHolder).bind(footerState[0], this)
        } else {
            val data = items[position].first
            when (viewType) {
                // Binds that return a subscription add it to the shared composite, so it is
                // released when the adapter is detached, not when the view is recycled.
                MyFavorHolder.layoutRes -> {
                    (holder as MyFavorHolder).bindData(data as HomeMinePage).addTo(subscriptions)
                }
                HomeActionsHolder.layoutId -> {
                    (holder as HomeActionsHolder).bindActions(data as List<HomeAction>)
                }
                ModuleViewHolder.layoutRes -> {
                    (holder as ModuleViewHolder).bind(data as List<ModuleHeader>)
                }
                ProducerViewHolder.LAYOUT_RES -> {
                    (holder as ProducerViewHolder).bind(data as RecommendModule?)
                }
                // The banner gets a fresh ArrayList holding the row's cards.
                CommonBannerHolder.layoutId -> {
                    (holder as CommonBannerHolder).setItems(arrayListOf<CommonCard>().apply { addAll(data as List<CommonCard>) })
                }
                CommonCardViewHolder.getTypeThreeColumn(), CommonCardViewHolder.getTypeFullWidth(),
                CommonCardViewHolder.getTypeTwoColumn(), CommonCardViewHolder.getTypeTwoColumnAlt() -> {
                    // The gif plays only when the card has a non-blank gif and was the one
                    // showRandomGif picked.
                    val commonCard = data as CommonCard
                    (holder as CommonCardViewHolder).bind(viewType, null, commonCard,
                            this, commonCard.canFavor, newPageName, commonCard.gif?.isNotBlank() ?: false && commonCard.showgif, position).addTo(subscriptions)
                }
                // Only the module half of the exchange row's pair is passed; onItemClick reads the
                // first-card half.
                RollCardViewHolder.LAYOUT_ID -> {
                    (holder as RollCardViewHolder).bind((data as Pair<RecommendModule?, CommonCard?>).first, getFragmentType(fragment), pageName, newPageName)
                }
                TimelineHolder.layoutId -> {
                    (holder as TimelineHolder).bind((data as List<CommonCard>?))
                }
                RankHolder.LAYOUT -> {
                    (holder as RankHolder).bind((data as List<CommonCard>?)).addTo(subscriptions)
                }
                CardListViewHolder.LAYOUT_RES -> {
                    (holder as CardListViewHolder).bind((data as List<CommonCard>?)).addTo(subscriptions)
                }
                TagFlowViewHolder.layoutId -> {
                    (holder as TagFlowViewHolder).bindTags((data as List<CommonCard>?))
                }
                SingleCardViewHolder.LAYOUT_ID -> {
                    (holder as SingleCardViewHolder).bind((data as CommonCard), position)
                }
                HomeTipHolder.layoutId -> {
                    (holder as HomeTipHolder).bind((data as CommonCard), position)
                }
                AdStaticHolder.layoutId -> {
                    (holder as AdStaticHolder).bind((data as BaseInfoItem), position)
                }
                else -> Log.e("bangumi", "viewType $viewType not match")
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder.itemViewType) {
            CommonCardViewHolder.getTypeThreeColumn(), CommonCardViewHolder.getTypeFullWidth(),
            CommonCardViewHolder.getTypeTwoColumn() -> {
            }
            CommonCardViewHolder.getTypeTwoColumnAlt() -> {
            }
        }
        // Holders that implement PausableHolder are paused when their view is recycled.
        if (holder is PausableHolder) {
            holder.pause()
        }
    }

    /**
     * Any position outside items, in practice items.size, gets the footer type.
     */
    override fun getItemViewType(position: Int): Int {
        val maxPos = items.size - 1
        return if (position !in 0..maxPos) {
            LoadMoreViewHolder.layoutId
        } else {
            items[position].second
        }
    }

    /**
     * Gives the module type of a single-card row, or of the first card when the row data is a
     * java.util.ArrayList; header lists, modules, the mine page, other list classes and the footer
     * give null.
     */
    fun getModuleTypeAt(position: Int): String? {
        return when (val data = items?.getOrNull(position)?.first) {
            null -> null
            is CommonCard -> data.moduleType
            is ArrayList<*> -> if (data.size > 0 && data[0] is CommonCard) (data[0] as CommonCard).moduleType else null
            else -> null
        }
    }

    /**
     * One extra position for the footer, but none when items is empty, so an empty page shows
     * nothing at all.
     */
    override fun getItemCount(): Int {
        return if (items.size == 0) 0 else items.size + 1
    }

    /**
     * Handles an exchange row: the cardDisplayCount rows right above it get the next cards of
     * module.cards, wrapping around. With cards A to E, two shown and A, B on screen, A has index
     * 0, so indexes 2 and 3 give C, D; the next click starts at C, index 2, and gives E and A, as
     * 5 mod 5 is 0. Rows whose data is not a pair do nothing.
     */
    override fun onItemClick(position: Int) {
        val maxPos = items.size - 1
        if (position !in 0..maxPos) return

        val data = items[position]
        data.first ?: return
        if (data.first is Pair<*, *>) {
            val pair = data.first as Pair<*, *>
            val module = pair.first as RecommendModule
            val commonCard = pair.second as CommonCard
            val index = module.cards!!.indexOf(commonCard)

            // 处理换一批
            val first = position - module.cardDisplayCount
            val last = items.size - 1
            if (first !in 0..last) return
            var order = 1
            var target = first
            val viewType = getViewTypeForStyle(module.style)
            val title = module.title ?: ""
            // The new cards get orderId from 1 upward and the module's tags again, as in
            // buildItems.
            for (i in (index + module.cardDisplayCount)..(index + module.cardDisplayCount * 2 - 1)) {
                val card = module.cards!![i % module.cards!!.size]!!.apply {
                    canFavor = module.attr?.follow ?: false && (module.style in followableStyles)
                    fragmentType = getFragmentType(fragment)
                    moduleType = module.style ?: ""
                    moduleId = module.moduleId
                    moduleTitle = title
                    orderId = order++
                    this.pageName = this@HomeEntranceAdapter.pageName
                    this.newPageName = this@HomeEntranceAdapter.newPageName
                }
                items[target++] = Pair(card, viewType)
            }

            // gif 轮播
            val maxCount = first + (module.cardDisplayCount) - 1
            // Among the new rows, every card with a gif has showgif cleared and then one is picked
            // again.
            val gifCards = arrayListOf<CommonCard>().apply { clear() }
            for (i in first..maxCount) {
                val card = items.getOrNull(i)?.first as? CommonCard
                card?.let {
                    if (!card.gif.isNullOrBlank()) {
                        card.showgif = false
                        gifCards.add(card)
                    }
                }
            }
            showRandomGif(gifCards)
            // 更新数据刷新UI
            items[position] = Pair(Pair(module, items[first].first), data.second)
            notifyItemRangeChanged(first, module.cardDisplayCount)
        }
    }


    /**
     * On the tab equal to HomeFlowConfig.bangumiTab the start type is "46", elsewhere "47"; 30000
     * is passed along to openVipBuyForResult.
     */
    fun openMorePage() {
        val start_type = if (newPageName == HomeFlowConfig.bangumiTab) "46" else "47"
        BangumiRouter.openVipBuyForResult(fragment.context, 30000, start_type, "")
    }

    /**
     * Requests the chosen producer's cards and, on the main thread, stores the reply's producers
     * and cards in the module, marks the chosen producer selected and overwrites the rows right
     * after the producer row with up to shown cards. No rows are inserted or removed, so those
     * rows must already exist. On error nothing changes and the old selection stays.
     */
    override fun openProducer(producer: Producer, position: Int) {
        val producerId = producer.producerId
        val last = items.size - 1
        if (position !in 0..last) return
        if (producerId.isNullOrEmpty() || producerId == selectedProducerId) return
        var headPosition = position
        // headPosition now points at the first card row below the producer row.
        val headerPair = items.getOrNull(headPosition++) ?: return
        if (headerPair.first == null) return
        if (headerPair.first !is RecommendModule) return
        val module = headerPair.first as RecommendModule
        CinemaRepository.fetchProducerList(BangumiApiService.ProducerListParamsMap("3", producerId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null) {
                        // The shown count is a multiple of 2, capped by the reply's count, its card
                        // number and the rows the module already has; module.cardDisplayCount keeps
                        // that row count, so a short reply does not cap later selections.
                        val shown = floorMultiple(it.cards?.size ?: 0, minOf(it.cardDisplayCount, module.cardDisplayCount), 2)
                        module.producers = it.producers.apply { this.forEach { it.isSelected = it.producerId == producerId } }
                        module.cards = it.cards
                        // The same module object is written back, so the producer row redraws with
                        // the new selection.
                        items[position] = Pair(module, ProducerViewHolder.LAYOUT_RES)
                        it.cards?.forEachIndexed { index, card ->
                            if (index < shown) {
                                card?.orderId = index + 1
                                card?.moduleTitle = it.title ?: ""
                                card?.moduleType = it.style ?: ""
                                card?.fragmentType = getFragmentType(fragment)
                                card?.pageName = pageName
                                items[headPosition++] = Pair(card, CommonCardViewHolder.getTypeThreeColumn())
                            }
                        }
                        selectedProducerId = producerId ?: "-1"
                        // Redraws the producer row plus the shown card rows below it.
                        notifyItemRangeChanged(position, shown + 1)
                    }
                }, { })
                .addTo(subscriptions)
    }

    /**
     * A failed follow shows only the failure toast. Otherwise a follow first opens the
     * notification setting page, and the toast shows msg when it is set, else the message built
     * from the follow and purchase flags.
     */
    override fun setState(isFav: Boolean, hasOfficialBuy: Boolean, tvAttentionChecked: Int, toastFollowFail: Boolean, msg: String?) {
        if (toastFollowFail) {
            ToastHelper.showShortRes(BiliContext.getApplication(), ResourceIds2.Strings.bangumi_hot_recommend_follow_fail)
            return
        }
        val toastText = BangumiFollowHelper.getFollowSuccessMessage(isFav, tvAttentionChecked, hasOfficialBuy)
        if (isFav) BangumiRouter.openNotificationSetting(fragment.activity, fragment.getString(ResourceIds2.Strings.bangumi_notification_setting_tips))
        ToastHelper.showShort(BiliContext.getApplication(), if (msg.isNullOrEmpty()) toastText else msg)
    }

    override fun openRoute(seasonId: String, epId: String, online: Int, spmidFrom: String) {
        BangumiRouter.openEpisodeDetail(fragment.context, seasonId, epId, online, spmidFrom)
    }

    override fun reportEvent(seasonId: String, online: Int, spmidFrom: String) {
        BangumiRouter.startDetailActivity(fragment.context, seasonId, online, spmidFrom)
    }

    /**
     * Empty links do nothing. Links starting with http, https included, open with this adapter's
     * from and spmid; review or activity links go through the global router with the extra pairs,
     * from_spmid when spmid is set and intentFrom when from is not 0; any other link goes to
     * BangumiRouter.openUri.
     */
    override fun reportAction(url: String?, vararg extra: Pair<String, String>) {
        if (TextUtils.isEmpty(url)) return
        if (url?.startsWith("http")!!) {
            BangumiRouter.openUriWithFrom(fragment.context, url, this.from, this.spmid)
        } else if (RouteUriUtils.isReviewOrActivityUri(url)) {
            val router = Router.global()
                    .with(fragment.context)
                    .withUri(Uri.parse(url))
            for (i in extra.indices) router.withExtra(extra[i].first, extra[i].second)
            this.spmid?.let { router.withExtra("from_spmid", it) }
            if (from != 0) {
                router.withExtra("intentFrom", from)
            }
            router.open(Uri.parse(url))
        } else {
            BangumiRouter.openUri(fragment.context, url)
        }
    }

    /**
     * Sends a click_function event whose page id depends on the tab and whose orderId counts from
     * 1, so moduleIndex 0 becomes "1", then runs the inherited reportHomeAction.
     */
    override fun reportHomeAction(action: HomeAction, moduleIndex: Int, vararg extra: Pair<String, String>) {
        val actionTitle = action.title ?: ""
        val eventId = "click_function"
        val pageId = if (HomeFlowConfig.cinemaTab == newPageName) "pgc_cinema_tab" else "pgc_chase_homepage"
        val orderId = (moduleIndex + 1).toString()
        InfoEyesReporter.send(PgcClickEvent(pageId, eventId, orderId = orderId, title = actionTitle))
        super.reportHomeAction(action, moduleIndex, *extra)

    }

    /**
     * 换一批：模块数据已加载时直接回调，否则先加载换一批数据。
     */
    override fun showError(position: Int, onSuccess: () -> Unit) {
        // onSuccess runs on every path: at once for an out-of-range position, a row that is not an
        // exchange row, or a module already loaded, and otherwise after the request succeeds or
        // fails.
        val maxPos = items.size - 1
        if (position !in 0..maxPos) {
            onSuccess()
            return
        }
        val data = items[position]
        if (data.first == null || data.first !is Pair<*, *>) {
            onSuccess()
            return
        }

        val module = (data.first as Pair<*, *>).first as RecommendModule
        // 已经打开过换一换
        if (module.exchangeLoaded) {
            onSuccess()
            return
        }
        // Only one exchange request runs at a time; a new one cancels the previous, whose
        // onSuccess then never runs.
        exchangeSubscription?.unsubscribe()
        // CardMerger appends the new cards to module.cards and sets exchangeLoaded, so later
        // exchanges for this module wrap around the longer list without another request.
        exchangeSubscription = EntranceRepository.getExchangeCards(module.moduleId, module.type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CardMerger(module, onSuccess), ErrorCallback(onSuccess))
    }

    override fun hideLoading() {
        BangumiRouter.openLogin(fragment.context)
    }

    // 加载瀑布流模块的下一页
    override fun loadMore() {
        // With no cursor or wids, as after a page with no waterfall module, the footer shows the
        // end state.
        if (cursor == null || wids == null) {
            updateFooterState(LoadMoreViewHolder.getStateEnd())
            return
        }
        // While a request is pending, further calls do nothing, the footer included.
        if (!loading) {
            updateFooterState(LoadMoreViewHolder.getStateIdle())
            loadSubscription?.unsubscribe()
            loadSubscription = EntranceRepository.getRecommendCards(cursor!!, wids!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.isNullOrEmpty()) {
                            updateFooterState(LoadMoreViewHolder.getStateEnd())
                        } else {
                            appendCards(it)
                            updateFooterState(LoadMoreViewHolder.getStateIdle())
                        }
                        loading = false
                    }, {
                        // 分片信息缺失的错误与没有数据同样处理
                        if (it.message.orEmpty() == "cursor or wids should not null") {
                            updateFooterState(LoadMoreViewHolder.getStateEnd())
                        } else {
                            updateFooterState(LoadMoreViewHolder.getStateLoading())
                        }
                        loading = false
                    })
            loading = true
        }
    }

    /**
     * Sets the starting point for the next loadDomesticPage; each successful page replaces it with
     * the reply's cbottom, or 0 when the reply has none.
     */
    fun setCbottom(lastCbottom: Long) {
        cbottom = lastCbottom
    }

    // 加载 ugc 动态列表
    fun loadDomesticPage(mid: Int) {
        // The cards go through appendCards, so they become rows only when buildItems saved a fall
        // or fall_region module type; on error the footer gets the getStateLoading value and
        // cbottom stays as it was.
        if (!loading) {
            loadSubscription?.unsubscribe()
            loadSubscription = BangumiDomesticRepository.fetchDynamicList(mid, false, cbottom)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        cbottom = it.second?.cbottom ?: 0
                        if (it.first.isEmpty()) {
                            updateFooterState(LoadMoreViewHolder.getStateEnd())
                        } else {
                            appendCards(it.first)
                            updateFooterState(LoadMoreViewHolder.getStateIdle())
                        }
                        loading = false
                    }, {
                        updateFooterState(LoadMoreViewHolder.getStateLoading())
                        loading = false
                    })
            loading = true
        }
    }

    fun onItemClickRemove(position: Int) {
        val maxPos = items.size - 1
        if (position !in 0..maxPos) return
        // Stores the hash code of the removed row's data with saveClosedNoticesHash, then redraws
        // the whole list; the row's data must not be null.
        EntranceRepository.saveClosedNoticesHash(items.removeAt(position).first!!.hashCode())
        notifyDataSetChanged()
    }

    override fun showLoading() {
        BangumiRouter.openTimeline(fragment.context)
    }

    private fun updateFooterState(status: Int) {
        // Does nothing while the list is empty, since no footer exists then; otherwise the footer
        // is the last position, itemCount - 1.
        if (itemCount == 0) {
            return
        }
        footerState[0] = status
        // RecyclerView throws when notified while it computes a layout or scrolls; the same change
        // is then posted to the current thread's looper to run after that pass.
        try {
            notifyItemChanged(itemCount - 1)
        } catch (e: Exception) {
            Handler().post { notifyItemChanged(itemCount - 1) }
        }
    }

    private fun shouldShowTip(): Boolean {
        // Stores and compares only the day of the month as text, such as "5" after the tip is
        // closed on the 5th, so the tip stays hidden for the rest of that day and returns on the
        // 6th; before any close the stored default never matches.
        val nowDate = Calendar.getInstance().get(Calendar.DATE).toString()
        return nowDate != PreferenceStore.get("home_flow_once_tip_key", "")

    }

    private fun saveTipShownToday() {
        val nowDate = Calendar.getInstance().get(Calendar.DATE).toString()
        PreferenceStore.put("home_flow_once_tip_key", nowDate)
    }

    /**
     * 移除提示卡片
     */
    fun removeItemOfType() {
        // Removes only the first tip row; rows after it are rebound so their positions are
        // current, and the day is saved so buildItems leaves the tip out for the rest of it.
        var removedPosition = items.indexOfFirst { item ->
            item.first != null && item.second == HomeTipHolder.layoutId
        }
        if (removedPosition != -1) {
            items.removeAt(removedPosition)
            notifyItemRemoved(removedPosition)
            if (removedPosition != items.size) {
                notifyItemRangeChanged(removedPosition, items.size - removedPosition)
            }
            saveTipShownToday()
        }
    }

    /**
     *  更新首页我的追番部位。
     */
    fun updateMinePage(homeNewMinePage: HomeMinePage?) {
        if (homeNewMinePage == null) {
            return
        }
        // Same favorCount and not-watched text fill as in buildItems.
        if (newPageName == HomeFlowConfig.cinemaTab) {
            homeNewMinePage.favorCount = homeNewMinePage.cards?.size ?: 0
        }
        homeNewMinePage.cards?.forEach {
            if (homeNewMinePage.favorCount > 0 && TextUtils.isEmpty(it?.watchedEp?.desc)) {
                it?.watchedEp?.desc = fragment.getString(ResourceIds2.Strings.bangumi_common_section_content_not_watched)
            }
        }
        val posInAdapter = items.indexOfFirst { item ->
            item.first != null && item.first is HomeMinePage
        }
        val shouldInsert = homeNewMinePage.cards?.size ?: 0 > 0
        // Three cases: no mine row yet but cards present inserts one at the home actions row's
        // index, pushing that row down; a mine row without cards is removed; a mine row with cards
        // is replaced and redrawn. With no actions row nothing is inserted.
        if (posInAdapter == -1 && shouldInsert) {
            val actionPos = findActionsPosition()
            if (actionPos != -1) {
                items.add(actionPos, Pair(homeNewMinePage, MyFavorHolder.layoutRes))
                notifyItemRangeInserted(actionPos, 1)
                // Rows after the insert are rebound so holders bound with a position, such as
                // single-card, tip and ad rows, get their new one.
                if (items.size - actionPos - 1 > 0) {
                    notifyItemRangeChanged(actionPos + 1, items.size - actionPos - 1)
                }
            }
        } else if (posInAdapter != -1 && !shouldInsert) {
            items.removeAt(posInAdapter)
            notifyItemRemoved(posInAdapter)
            if (posInAdapter != items.size) {
                notifyItemRangeChanged(posInAdapter, items.size - posInAdapter)
            }
        } else if (posInAdapter != -1 && shouldInsert) {
            items[posInAdapter] = Pair(homeNewMinePage, MyFavorHolder.layoutRes)
            notifyItemChanged(posInAdapter)
        }
    }

    /**
     * Finds the first row whose view type equals the bangumi_item_home_actions layout id; -1 when
     * there is none.
     */
    private fun findActionsPosition(): Int {
        return items.indexOfFirst { item ->
            item.first != null && item.second == ResourceIds2.LayoutIds.bangumi_item_home_actions
        }
    }

    /**
     * 换一批数据加载成功后的回调，失败时见[ErrorCallback]。
     */
    private class CardMerger(
            private val module: RecommendModule,
            private val onSuccess: () -> Unit) : Action1<List<CommonCard?>> {

        /**
         * Marks the module as loaded, then keeps only the returned cards that are not already in
         * module.cards (by equals) and appends them to the card list. If the module has A, B, C and
         * the reply is A, D, E, the cards become A, B, C, D, E. If module.cards is null, the reply is
         * stored unchanged, nulls included.
         */
        override fun call(t: List<CommonCard?>) {
            var t = t
            module.exchangeLoaded = true
            module.cards?.let { cards ->
                t = t.filterNotNull().let {
                    val intersection = cards.intersect(it)
                    // Existing cards stay first and in order, so the cards already shown keep the
                    // indexes onItemClick looks them up by.
                    cards + it.minus(intersection)
                }
            }
            module.cards = t
            onSuccess()
        }
    }

    /**
     * Calls the same callback on failure that CardMerger calls on success, so the exchange goes on
     * with the cards the module already has.
     */
    private class ErrorCallback(private val onCallback: () -> Unit) : Action1<Throwable> {

        override fun call(throwable: Throwable) {
            onCallback()
        }
    }
}
