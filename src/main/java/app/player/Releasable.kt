/*
 * Declares one method, release, taking no arguments and returning nothing.
 */
package app.player

interface Releasable {
    fun release()
}
