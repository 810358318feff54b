/*
 * Callback that reports the list position of a selected gift item.
 */
package app.player

interface OnGiftSelectListener {
    fun onGiftSelected(position: Int)
}
