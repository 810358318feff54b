/*
 * Runs a paged keyword search through a lazily created service, parses each reply with
 * ColumnSearchResponseConverter and hands the result to the caller's callback asynchronously.
 */
package com.bilibili.column.api.search

import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

object ColumnSearchApi {

    @Volatile
    private var service: ColumnSearchService? = null

    private fun getOrCreateService(): ColumnSearchService? {
        // Double-checked locking: the outer check skips the lock once the service exists, the
        // inner check stops two threads from both creating it, and @Volatile makes the write
        // visible to other threads.
        if (service == null) {
            synchronized(ColumnSearchService::class.java) {
                if (service == null) {
                    service = ServiceFactory.createService(ColumnSearchService::class.java)
                }
            }
        }
        return service
    }

    @JvmStatic
    fun search(accessKey: String?, page: Int, keyword: String, type: Int, categoryId: Int?, order: String?, callback: ApiCallback<ColumnSearchResult>) {

        // If no service can be obtained, the call returns silently and the callback is never
        // invoked.
        val service = getOrCreateService() ?: return

        // Every request asks for 20 results per page with highlight set to 1, and leaves user type
        // and sort direction null.
        service
                .searchType(accessKey, keyword, type, page, 20, categoryId, 1, null, order, null)
                ?.setParser(ColumnSearchResponseConverter())
                ?.enqueue(callback)
    }
}
