/*
 * Wraps ColumnApiService calls as observables built with toIoObservable and maps each response to
 * its data field. A single shared instance is reached through the companion, which is backed by a
 * holder object.
 */
package com.bilibili.column.data.article

import app.player.ServiceLocator
import com.bilibili.column.api.response.ColumnArticleList
import com.bilibili.column.api.service.ColumnApiService
import com.bilibili.column.utils.rxjava.toIoObservable
import com.bilibili.okretro.GeneralResponse
import rx.Observable
import rx.functions.Func1

class ArticleRepository private constructor() {

    /**
     * Resolved on first use, so the ServiceLocator lookup happens only when a load method is first
     * called.
     */
    private val apiService by lazy { ServiceLocator.getService(ColumnApiService::class.java) }

    companion object {
        @JvmStatic
        val instance = Holder.instance
    }

    /**
     * The JVM initialises this holder on first access, so the single instance is created lazily
     * and thread-safely without explicit locking.
     */
    private object Holder {
        val instance = ArticleRepository()
    }

    /**
     * The mapped value can be null when the response carries no data, so subscribers must handle a
     * null list.
     */
    fun loadArticleCollection(id: String?): Observable<ColumnArticleList?> {
        val apiService = apiService
        val request = apiService.getArticleCollection("", id)
        return request.toIoObservable().map(ArticleListMapper)
    }

    fun loadArticleInfo(id: String?): Observable<ColumnArticleList?> {
        val apiService = apiService
        val request = apiService.getArticleInfo(id)
        return request.toIoObservable().map(ArticleInfoMapper)
    }

    /**
     * Both mappers only unwrap the response; all other fields of the wrapper are dropped.
     */
    private object ArticleListMapper : Func1<GeneralResponse<ColumnArticleList>, ColumnArticleList?> {
        override fun call(t: GeneralResponse<ColumnArticleList>): ColumnArticleList? {
            return t.data
        }
    }

    private object ArticleInfoMapper : Func1<GeneralResponse<ColumnArticleList>, ColumnArticleList?> {
        override fun call(t: GeneralResponse<ColumnArticleList>): ColumnArticleList? {
            return t.data
        }
    }
}
