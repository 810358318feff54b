/*
 * Declares three no-argument callbacks: onConnected, onRefresh and onSwitch.
 */
package app.player

interface StateCallback {
    fun onConnected()
    fun onRefresh()
    fun onSwitch()
}
