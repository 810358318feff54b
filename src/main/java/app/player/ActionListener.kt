/*
 * Single-method callback that PageHost.setListener accepts to signal completion.
 */
package app.player

interface ActionListener {
    fun onComplete()
}
