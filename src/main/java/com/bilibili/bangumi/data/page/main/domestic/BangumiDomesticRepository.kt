/*
 * Supplies the chn bangumi page and a paged list of dynamic videos. fetchHome unwraps the page
 * response the same way BangumiHomeRepository does. fetchDynamicList queries the region API with
 * the user name and channel, turns each ugc item into a CommonCard and pairs the cards with the
 * raw data. Both services are resolved lazily, and both requests are subscribed on the IO
 * scheduler.
 */
package com.bilibili.bangumi.data.page.main.domestic

import com.bilibili.api.BiliConfig
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import com.bilibili.bangumi.data.common.AccountHelper
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.entrance.BangumiRegionApi
import com.bilibili.bangumi.data.page.entrance.BangumiUgcVideoV2
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import kotlin.Pair
import rx.Observable

object BangumiDomesticRepository {
    private val domesticApiService: BangumiDomesticApiService by lazy {
        ServiceLocator.getService(BangumiDomesticApiService::class.java)
    }

    private val regionApiService: BangumiRegionApi by lazy {
        ServiceLocator.getService(BangumiRegionApi::class.java)
    }

    fun fetchHome(): Observable<HomeRecommendPage> {
        return domesticApiService.getDomestic()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }

    /**
     * page, pull and ctime are passed to getDynamicList unchanged; the second element of the pair
     * is it.data, which may be null.
     */
    fun fetchDynamicList(page: Int, pull: Boolean, ctime: Long): Observable<Pair<MutableList<CommonCard>, BangumiUgcVideoV2?>> {
        return regionApiService.getDynamicList(AccountHelper.getUserName(), page, BiliConfig.getChannel(), pull, ctime)
                .subscribeOnIo()
                .map {
                    val result = mutableListOf<CommonCard>()
                    // A null data or ugcItem yields an empty list rather than an error.
                    it.data?.ugcItem?.forEach { ugc ->
                        result.add(CommonCard()
                                .apply {
                                    // Null text fields become empty strings; the numeric fields
                                    // are copied as they are.
                                    title = ugc.title ?: ""
                                    cover = ugc.cover ?: ""
                                    link = ugc.uri ?: ""
                                    dynamicDanmaku = ugc.danmaku
                                    dynamicDuration = ugc.duration
                                    dynamicPageName = ugc.pageName ?: ""
                                    dynamicParam = ugc.param ?: ""
                                    dynamicPlay = ugc.play
                                    dynamicReply = ugc.reply
                                    dynamicUpName = ugc.name ?: ""

                                    // param is parsed as a number: "123" gives 123, while a null
                                    // or non-numeric param such as "abc" gives 0.
                                    seasonId = ugc.param?.toLongOrNull() ?: 0
                                }
                        )
                    }
                    // Pairs the cards with the original data object, whose fields other than
                    // ugcItem are not copied into the cards.
                    return@map result to it.data
                }
    }
}
