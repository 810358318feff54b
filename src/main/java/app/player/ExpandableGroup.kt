/*
 * Holds one titled group of child items plus optional extra data. itemCount is the live size of
 * the items list, and toString leaves out data.
 */
package app.player

class ExpandableGroup(val title: String,
                               val items: ArrayList<Any>,
                               val data: Any?) {

    val itemCount: Int
        get() = this.items.size

    override fun toString(): String {
        return "LiveExpandableGroup{" +
                "title='" + title + '\''.toString() +
                ", items=" + items +
                '}'.toString()
    }
}
