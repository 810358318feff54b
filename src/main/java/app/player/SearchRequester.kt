/*
 * Sends an all-results search and reports the outcome to a SearchResultCallback. The shared object
 * keeps one pending call, and each new request cancels it before enqueueing its own, so normally
 * only the latest query delivers. SearchCallback turns success, null data and API error codes into
 * the matching callback methods.
 */
package app.player

import android.content.Context
import com.bilibili.api.BiliApiException
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import com.bilibili.search.api.SearchApi
import com.bilibili.search.api.SearchResultAll

object SearchRequester {

    private var pendingCall: ApiCall<GeneralResponse<SearchResultAll>>? = null

    fun requestSearch(
        context: Context?,
        query: String,
        source: String?,
        dataCallback: SearchResultCallback
    ) {
        // Queries of 50 or more characters fail at once without a network call, reporting
        // onErrorCode(50) and then onEmpty. pendingCall is not touched, so an earlier request can
        // still deliver.
        if (query.length >= 50) {
            dataCallback.onErrorCode(50)
            dataCallback.onEmpty()
            return
        }
        // Cancelling before the new call is assigned keeps a slower earlier search from reporting
        // after a newer one starts.
        pendingCall?.cancel()
        val account = BiliAccount.get(context)
        // Requests page 1. The last argument is 1 only when source is exactly
        // "query_correct_keyword", and 0 otherwise, including when source is null.
        val newCall = SearchApi.searchAllCall(
            account.accessKey,
            1,
            query,
            source,
            if ("query_correct_keyword" == source) 1 else 0
        )
        pendingCall = newCall
        newCall.enqueue(SearchCallback(dataCallback, query, source))
    }

    private class SearchCallback(
        private val dataCallback: SearchResultCallback,
        private val query: String,
        private val source: String?
    ) : ApiCallback<SearchResultAll>() {

        override fun isCancel(): Boolean {
            return false
        }

        override fun onDataSuccess(searchResultAll: SearchResultAll?) {
            // onResultWithKeyword always runs first, even for null. A null result then calls
            // onError instead of onResult.
            dataCallback.onResultWithKeyword(query, searchResultAll, source)
            if (searchResultAll == null) {
                dataCallback.onError()
                return
            }
            dataCallback.onResult(query, searchResultAll)
        }

        override fun onError(t: Throwable?) {
            if (t is BiliApiException) {
                // API code -110 is an illegal query and -111 an error. Other codes and non-API
                // errors fall through to onEmpty.
                when (t.mCode) {
                    -110 -> dataCallback.onIllegalQuery()
                    -111 -> dataCallback.onError()
                    else -> dataCallback.onEmpty()
                }
            } else {
                dataCallback.onEmpty()
            }
        }
    }
}
