package com.bilibili.bililive.videoliveplayer.ui.live.helper

/**
 * Keeps a paged list free of repeats: a later page may hold rooms that an earlier page already
 * showed (the list moved on the server between two loads). Each row is told apart by a key (the
 * room id, the session id).
 */
class DiffHelper<T> {

    /** The keys of the rows handed on since the last reset. */
    private val seen = HashSet<Any?>()

    /** A first page starts over: no key is remembered. */
    fun reset() {
        seen.clear()
    }

    /**
     * The rows of [page] whose key neither a shown row nor a row handed on before has, in their
     * order; a repeat within the page is dropped too. After the last page (no [hasNext]) the
     * remembered keys go: the next load is a first page.
     */
    fun filterNew(shown: List<T>?, page: List<T>, hasNext: Boolean, key: (T) -> Any?): List<T> {
        shown?.forEach { seen.add(key(it)) }
        val fresh = page.filter { seen.add(key(it)) }
        if (!hasNext) seen.clear()
        return fresh
    }
}
