/*
 * Footer callbacks: onRetry runs on a footer tap, and onLoadMore runs on each footer bind.
 */
package app.player

interface PagerCallback {
    fun onRetry()

    fun onLoadMore()
}
