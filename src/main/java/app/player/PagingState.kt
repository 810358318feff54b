/*
 * Holds the paging cursor and footer status for AutoPagerAdapter, whose footer row is this object
 * itself. The status moves between loading, done and retry, and loadingRequested blocks duplicate
 * page requests while one is pending.
 */
package app.player

class PagingState {
    /**
     * Last loaded page; tryLoadNext asks for pageIndex + 1, so the first request is page 2.
     */
    private var pageIndex: Int = 1
    var status: Int = STATUS_LOADING
        private set
    var loadingRequested: Boolean = false

    fun reset() {
        pageIndex = 1
        status = STATUS_LOADING
        loadingRequested = false
    }

    fun updateStatus(hasMore: Boolean) {
        status = resolveStatus(hasMore)
    }

    fun incrementPage() {
        pageIndex++
    }

    fun setRetryStatus() {
        loadingRequested = false
        status = STATUS_PAID_RETRY
    }

    fun resolveStatus(hasMore: Boolean): Int {
        return if (hasMore) STATUS_LOADING else STATUS_DONE
    }

    fun tryLoadNext(adapter: AutoPagerAdapter) {
        if (status != STATUS_LOADING || loadingRequested) {
            return
        }
        loadingRequested = true
        adapter.listener?.onPageRequest(pageIndex + 1)
    }

    fun retryIfPending(adapter: AutoPagerAdapter) {
        if (status != STATUS_PAID_RETRY) {
            return
        }
        // Switching to loading and rebinding the footer makes its bind call tryLoadNext again, and
        // setRetryStatus has already cleared loadingRequested, so the retried page is requested.
        status = STATUS_LOADING
        val stateIndex = adapter.indexOf(this)
        if (stateIndex >= 0) {
            adapter.notifyItemChanged(stateIndex)
        }
    }

    companion object {
        const val STATUS_LOADING = 1
        const val STATUS_PAID_RETRY = 2
        const val STATUS_DONE = 3
    }
}
