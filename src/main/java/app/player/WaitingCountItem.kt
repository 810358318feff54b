/*
 * Row that shows the waiting count text. Two such rows have the same content only when their text
 * values are equal.
 */
package app.player

import android.text.SpannableStringBuilder

class WaitingCountItem : ListItem() {

    var text: SpannableStringBuilder? = null

    override fun type(): Int {
        return TYPE_WAITING
    }

    override fun isSameItem(other: ListItem?): Boolean {
        return other is WaitingCountItem && other.text == text
    }
}
