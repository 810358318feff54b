/*
 * Lets the error page's try-again button ask its fragment to reload.
 */
package app.player

interface ErrorRetryCallback {
    fun retry3()
}
