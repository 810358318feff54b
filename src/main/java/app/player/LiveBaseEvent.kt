/*
 * Base for live events whose toString prefixes the default Object string with the hash code.
 */
package app.player

abstract class LiveBaseEvent {
    override fun toString(): String {
        return "LiveBaseEvent@" + hashCode() + "@" + super.toString()
    }
}
