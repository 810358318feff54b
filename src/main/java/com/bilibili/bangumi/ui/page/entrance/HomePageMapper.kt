/*
 * Wraps a HomeRecommendPage in a new HomePage for use as an Rx map step. A null input still yields
 * a HomePage whose recommendPage is null.
 */
package com.bilibili.bangumi.ui.page.entrance

import com.bilibili.bangumi.data.page.entrance.HomePage
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import rx.functions.Func1

internal object HomePageMapper : Func1<HomeRecommendPage, HomePage> {
    override fun call(homeRecommendPage: HomeRecommendPage?): HomePage? {
        return toHomePage(homeRecommendPage)
    }

    fun toHomePage(recommendPage: HomeRecommendPage?): HomePage {
        val homePage = HomePage()
        homePage.recommendPage = recommendPage
        return homePage
    }
}
