/*
 * Single-method callback that receives errors, possibly null, from a Reporter via addListener.
 */
package app.player

interface ErrorListener {
    fun onError(t: Throwable?)
}
