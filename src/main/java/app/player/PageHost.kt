/*
 * Contract for a page that exposes its Fragment and title, supports reload and position updates,
 * and reports completion through an ActionListener.
 */
package app.player

import android.support.v4.app.Fragment

interface PageHost : PositionListener {
    fun setListener(listener: ActionListener)

    var title: String

    val fragment: Fragment

    fun reload()
}
