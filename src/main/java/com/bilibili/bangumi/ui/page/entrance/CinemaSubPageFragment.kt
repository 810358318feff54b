/*
 * One fragment class serves the documentary, movie and TV cinema sub-pages, chosen by the
 * CinemaSubItem stored in its arguments. initArguments turns that item once into the page name,
 * track name, pv name and starting season id. Loading is a chain: fetch the recommend page, on the
 * documentary page insert the producer module, fetch the dynamic card list, then
 * fillRecommendCards builds the adapter items and ends the refresh. Failures in the follow-up
 * steps are reported and the chain goes on, so the page still renders.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import app.player.ErrorReporter2
import app.player.ForegroundMonitor2
import app.player.HomeFlowConfig
import app.player.PageKeys
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.common.api.BangumiApiService
import com.bilibili.bangumi.data.page.cinema.CinemaRepository
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.data.page.main.domestic.BangumiDomesticRepository
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.Collections

class CinemaSubPageFragment : EntranceBaseFragment(), TrackablePage {
    private var cinemaSubItem: CinemaSubItem? = null
    /**
     * True only when the item's type is "doc", "movie" or "tv". Without it the page neither loads
     * nor reports its creation.
     */
    private var hasCategory = false
    private var pageNameField: String? = null
    private var trackName: String? = null
    private var recommendPage: HomeRecommendPage? = null
    private var initialized = false
    /**
     * It starts as the item's id. After each page load it is replaced by the first wid of the
     * feed-style module, and loadMore and loadDomesticPage read it.
     */
    private var seasonId = -1
    /**
     * Index of the feed-style module where the producer module was inserted, or -1 when no such
     * module exists.
     */
    private var moduleIndex = -1
    private var pvName = PageKeys.defaultValue

    override fun createAdapter(): HomeEntranceAdapter {
        return HomeEntranceAdapter(this, pageNameField, trackName, 53, pvName)
    }

    override fun loadMore() {
        adapter.loadDomesticPage(seasonId)
    }

    override fun onAttach(context: Context?) {
        // Called before super.onAttach so the argument-derived fields are already set by the time
        // the base class's attach work runs.
        initArguments()
        super.onAttach(context)
    }

    override fun onViewCreated(view: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (hasCategory) {
            CinemaTracker.onPageCreated(pageNameField)
            loadData()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData()
    }

    private fun loadData() {
        // hasCategory implies a known type, so getPageObservable returns non-null whenever this
        // branch runs.
        if (hasCategory) {
            setRefreshStart()
            hideErrorTips()
            val pageObservable = getPageObservable()
            (if (pageObservable != null) pageObservable.observeOn(AndroidSchedulers.mainThread()).subscribe({ recommendPage ->
                this.recommendPage = recommendPage
                // The refresh stays on until fillRecommendCards runs, after the follow-up
                // requests finish.
                this.reportLoadSuccess(view)
                // For example, a feed module whose wids start with "123" gives seasonId 123. No
                // feed module, or empty wids, gives -1.
                val domesticModule = recommendPage?.modules?.firstOrNull {
                    it?.style == HomeEntranceAdapter.getFeedStyle()
                }
                if (domesticModule != null) {
                    seasonId = domesticModule.wids?.firstOrNull()?.toInt() ?: -1
                } else {
                    seasonId = -1
                }
                // Pages other than the documentary one skip the producer step and go straight to
                // the dynamic list.
                if (pageNameField != "pgc_cinema_doc") {
                    loadDomesticPage(recommendPage)
                } else {
                    loadCinemaModule(recommendPage, "")
                }
            }, {
                setRefreshCompleted()
                if (adapter.getDataCount() <= 0) {
                    showErrorTips()
                }
                reportLoadFailure(view)
            }) else null).addTo(subscriptions)
        }
    }

    /**
     * Returns null when the item or its type is missing, or when the type is not one of the three
     * known ones.
     */
    private fun getPageObservable(): Observable<HomeRecommendPage>? {
        if (cinemaSubItem != null && cinemaSubItem!!.type != null) {
            when (cinemaSubItem!!.type) {
                "doc" -> return CinemaRepository.fetchDocumentary()
                "movie" -> return CinemaRepository.fetchMovie()
                "tv" -> return CinemaRepository.fetchTv()
            }
        }
        return null
    }

    private fun loadCinemaModule(recommendPage: HomeRecommendPage?, jumpUrl: String) {
        // The producer module is only inserted on the documentary page
        if (pageNameField != "pgc_cinema_doc") {
            return
        }
        CinemaRepository.fetchProducerList(BangumiApiService.ProducerListParamsMap(3.toString(), jumpUrl)).observeOn(AndroidSchedulers.mainThread()).subscribe({ module ->
            val cinemaModule = recommendPage?.modules?.firstOrNull {
                it?.style == HomeEntranceAdapter.getFeedStyle()
            }
            // indexOf(null) gives -1 when no feed module was found, and then the producer module
            // is appended at the end. Otherwise it is inserted at the feed module's index, so [A,
            // Feed, B] with index 1 becomes [A, Producer, Feed, B]. When modules is not an
            // ArrayList, the safe casts leave the list unchanged.
            moduleIndex = recommendPage?.modules?.indexOf(cinemaModule) ?: -1
            if (moduleIndex == -1) {
                (recommendPage?.modules as? ArrayList<RecommendModule>)?.add(module)
            } else {
                (recommendPage?.modules as? ArrayList<RecommendModule>)?.add(moduleIndex, module)
            }
            loadDomesticPage(recommendPage)
        }, {
            // On failure the page still goes on to the dynamic list, just without the producer
            // module.
            loadDomesticPage(recommendPage)
            ErrorReporter2.report(it)
        }).addTo(subscriptions)
    }

    private fun loadDomesticPage(recommendPage: HomeRecommendPage?) {
        BangumiDomesticRepository.fetchDynamicList(seasonId, true, 0).observeOn(AndroidSchedulers.mainThread()).subscribe({ pair ->
            val result = pair.second
            // pair.second carries cbottom. A null result or a null cbottom both give 0.
            adapter.setCbottom(if (result == null) 0 else result.cbottom ?: 0)
            fillRecommendCards(recommendPage, pair.first)
        }, {
            // On failure the feed module gets an empty card list, and the page is still built and
            // the refresh ended.
            fillRecommendCards(recommendPage, Collections.emptyList())
            ErrorReporter2.report(it)
        }).addTo(subscriptions)
    }

    /**
     * The only point where a successful load ends the refresh. It overwrites the feed module's
     * cards and display count with the fetched list, then wraps the page in a HomePage the same
     * way HomePageMapper does.
     */
    private fun fillRecommendCards(recommendPage: HomeRecommendPage?, result: List<CommonCard>) {
        val module = recommendPage?.modules?.firstOrNull {
            it?.style == HomeEntranceAdapter.getFeedStyle()
        }
        module?.cardDisplayCount = result.size
        module?.cards = result
        val homePage = HomePage()
        homePage.recommendPage = recommendPage
        adapter.buildItems(homePage)
        setRefreshCompleted()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        ForegroundMonitor2.getInstance().onVisibilityChanged(this, isVisibleToUser)
    }

    override fun getPageName(): String {
        // initArguments runs here too, so the page name resolves even if tracking asks before
        // onAttach. The initialized flag makes repeated calls return at once.
        initArguments()
        if (cinemaSubItem == null) {
            return ""
        }
        return if (cinemaSubItem!!.type == null) {
            ""
        } else when (cinemaSubItem!!.type) {
            "doc" -> "pgc.documentary-home.0.0.pv"
            "movie" -> "pgc.movie-home.0.0.pv"
            "tv" -> "pgc.tv-home.0.0.pv"
            else -> ""
        }
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    fun getPageKey(): String {
        return trackName ?: ""
    }

    fun getInstanceKey(): String {
        // Appends the page name so instances differ per sub-page, for example the class name
        // followed by "pgc_cinema_doc".
        return javaClass.name + pageNameField
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    private fun initArguments() {
        // Runs once per instance. Later calls keep the first derived values even if the arguments
        // change.
        if (initialized) {
            return
        }
        if (cinemaSubItem == null) {
            cinemaSubItem = arguments?.getParcelable("args_cinema_sub_item")
        }
        // A missing item or a missing id gives -1.
        seasonId = cinemaSubItem?.id ?: -1
        pageNameField = cinemaSubItem?.let {
            when (it.type) {
                "tv" -> "pgc_cinema_tv"
                "doc" -> "pgc_cinema_doc"
                "movie" -> "pgc_cinema_movie"
                else -> ""
            }
        }
        trackName = cinemaSubItem?.let {
            when (it.type) {
                "doc" -> HomeFlowConfig.documentaryHome
                "movie" -> HomeFlowConfig.movieHome
                "tv" -> HomeFlowConfig.tvHome
                else -> ""
            }
        }
        pvName = when (cinemaSubItem?.type) {
            "doc" -> PageKeys.documentaryHome
            "movie" -> PageKeys.movieHome
            "tv" -> PageKeys.tvHome
            else -> PageKeys.defaultValue
        }
        // An unknown type maps pageNameField to "", and a missing item maps it to null. Both leave
        // hasCategory false.
        hasCategory = pageNameField?.isNotEmpty() ?: false
        initialized = true
    }

    companion object {

        @JvmStatic
        fun newInstance(item: CinemaSubItem?): CinemaSubPageFragment {
            val fragment = CinemaSubPageFragment()
            val args = Bundle()
            args.putParcelable("args_cinema_sub_item", item)
            fragment.arguments = args
            return fragment
        }
    }
}
