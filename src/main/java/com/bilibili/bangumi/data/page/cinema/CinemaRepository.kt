/*
 * Turns the cinema and producer endpoints into Observables for the UI layer. Both services are
 * looked up from ServiceLocator lazily, on first property access, and are shared by all calls
 * because the repository is a singleton object. The four page fetches subscribe on the IO
 * scheduler and unwrap BangumiApiResponse.result. fetchProducerList also reshapes the producer
 * response into a single RecommendModule with a header, a producer list and one card per module
 * entry.
 */
package com.bilibili.bangumi.data.page.cinema

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import com.bilibili.bangumi.data.common.api.BangumiApiService
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import com.bilibili.bangumi.data.page.entrance.ModuleAttr
import com.bilibili.bangumi.data.page.entrance.ModuleHeader
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import rx.Observable

object CinemaRepository {
    private val cinemaApiLazy = lazy {
        ServiceLocator.getService(BangumiCinemaApiService::class.java)
    }
    private val bangumiApiLazy = lazy {
        ServiceLocator.getService(BangumiApiService::class.java)
    }
    /**
     * Delegating to the Lazy holders means ServiceLocator.getService runs on the first fetch, not
     * when the object is initialized.
     */
    private val cinemaApiService by cinemaApiLazy
    private val bangumiApiService by bangumiApiLazy

    fun fetchHome(): Observable<HomeRecommendPage> {
        return cinemaApiService.getCinemaHome()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }

    fun fetchMovie(): Observable<HomeRecommendPage> {
        return cinemaApiService.getCinemaMovie()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }

    fun fetchDocumentary(): Observable<HomeRecommendPage> {
        return cinemaApiService.getCinemaDocumentary()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }

    fun fetchTv(): Observable<HomeRecommendPage> {
        return cinemaApiService.getCinemaTv()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }

    /** Builds the producer recommendation module from the producer list response. */
    fun fetchProducerList(map: BangumiApiService.ProducerListParamsMap): Observable<RecommendModule> {
        return bangumiApiService.getProducerList(map)
                .subscribeOnIo()
                .map {
                    val cardList = mutableListOf<CommonCard>()
                    // A single header pointing to a fixed deep link; its moduleType uses the same
                    // producer style as the module itself.
                    val ranks = arrayListOf(
                            ModuleHeader(title = "查看更多", url = "bilibili://pgc/module/doc-index").apply {
                                moduleType = HomeEntranceAdapter.getProducerStyle()
                            }
                    )
                    val order = ModuleAttr(follow = false, header = true, random = false)
                    // Producers keep response order, and the last constructor argument is true
                    // only for the element at index 0.
                    val producers = mutableListOf<Producer>().apply {
                        it.result.producers.forEachIndexed { index, producer ->
                            add(index, Producer(producer.producerId, producer.mediaType, producer.logo, index == 0))
                        }
                    }

                    it.result.modules.forEachIndexed { index, result ->
                        val card = CommonCard().apply {
                            title = result.title
                            cover = result.cover
                            link = result.link
                            desc = result.indexShow
                            // A non-numeric seasonId such as "abc" falls back to 0L instead of
                            // throwing, while "123" becomes 123L.
                            seasonId = result.seasonId.toLongOrNull() ?: 0L
                        }
                        // add(index, …) during in-order iteration is an append, so card order
                        // matches result.modules.
                        cardList.add(index, card)
                    }
                    // cardDisplayCount equals the number of built cards, which is one per entry in
                    // result.modules.
                    RecommendModule(title = "厂牌推荐", cards = cardList, style = HomeEntranceAdapter.getProducerStyle(),
                            cardDisplayCount = cardList.size, attr = order, headers = ranks, producers = producers)
                }
    }
}
