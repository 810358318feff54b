/*
 * Stores a box type and an optional image URL in private properties.
 */
package app.player

class BoxItem(private val boxType: Int, private val imageUrl: String? = null) {
    companion object
}
