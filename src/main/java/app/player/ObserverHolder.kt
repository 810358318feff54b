/*
 * Keeps one replaceable Observer2 reference, settable from Java as a static method.
 */
package app.player

object ObserverHolder {
    private var observer: Observer2? = null

    @JvmStatic
    fun setObserver(value: Observer2?) {
        observer = value
    }
}
