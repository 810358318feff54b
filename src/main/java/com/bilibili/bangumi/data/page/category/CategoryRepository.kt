/*
 * Wraps CategoryService so callers get plain index-filter and index-result payloads. Each call
 * subscribes on the IO scheduler through subscribeOnIo and maps the GeneralResponse down to its
 * data field.
 */
package com.bilibili.bangumi.data.page.category

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.index.BangumiCategoryCondition
import com.bilibili.bangumi.data.page.index.BangumiCategoryResult
import java.util.HashMap
import rx.Observable

class CategoryRepository {
    private val mCategoryService = ServiceLocator.getService(CategoryService::class.java)

    fun fetchIndexCondition(seasonType: String): Observable<BangumiCategoryCondition> {
        return mCategoryService.getIndexCondition(seasonType, "0")
                .subscribeOnIo()
                .map {
                    it.data
                }
    }

    /**
     * Writes type=0 into the caller's own map before sending it. That entry overwrites any type
     * the caller set and stays in the map after the call.
     */
    fun fetchIndexResult(maps: HashMap<String, String>): Observable<BangumiCategoryResult> {
        maps["type"] = "0"
        return mCategoryService.getIndexResult(maps)
                .subscribeOnIo()
                .map {
                    it.data
                }
    }
}
