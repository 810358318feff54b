/*
 * Holds one shield option as an immutable value: an id, a checked flag and display text. Equality
 * compares all three fields, and hashCode folds them together with multiplier 31, so equal items
 * hash alike.
 */
package app.player

class PropShieldItem(val id: Int, val isChecked: Boolean, val content: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        return (other is PropShieldItem
                && id == other.id
                && isChecked == other.isChecked
                && content == other.content)
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + if (isChecked) 1 else 0
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String {
        return "PropShieldItem(id=$id, isChecked=$isChecked, content=$content)"
    }
}
