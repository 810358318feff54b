/*
 * Callbacks for a selected page and for a changed Section2 item.
 */
package app.player

interface SelectionListener {

    fun onPageSelected(page: Int)

    fun onItemChanged(pos: Section2)
}
