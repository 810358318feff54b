package app.player

import com.bilibili.search.api.SearchResultAll

/**
 * Receives a search outcome: results, results with keyword and status, a plain error, an error
 * code, an empty result or an illegal query.
 */
interface SearchResultCallback {
    fun onResult(keyword: String, data: SearchResultAll)
    fun onResultWithKeyword(keyword: String, data: SearchResultAll?, status: String?)
    fun onError()
    fun onErrorCode(code: Int)
    fun onEmpty()
    fun onIllegalQuery()
}
