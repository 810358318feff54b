/*
 * Key lookup with a typed default, plus a map of all entries.
 */
package app.player

interface KeyValueStore {
    fun <T> get(key: String, defValue: T): T
    fun getAll(): Map<String, *>
}
