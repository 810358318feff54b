/*
 * Footer marker row: any two FooterItems compare as equal, so it never needs a rebind.
 */
package app.player

class FooterItem : ListItem() {
    override fun type(): Int {
        return TYPE_FOOTER
    }

    override fun isSameItem(other: ListItem?): Boolean {
        return other is FooterItem
    }
}
