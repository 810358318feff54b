/*
 * A HashMap that publishes each put as an event through an Rx subject. getObservable keeps the
 * events with a given action code and turns them into key-value pairs. put is the only overridden
 * method that emits. terminate clears the map and completes every stream.
 */
package com.bilibili.lib.fasthybrid.utils

import rx.Observable
import rx.functions.Func1
import rx.subjects.PublishSubject
import kotlin.collections.HashMap

class ObservableHashMap<K, V>(initialCapacity: Int = 8) : HashMap<K, V>(initialCapacity) {
    private val innerSubject: PublishSubject<Triple<Int, K, V>> = PublishSubject.create()

    companion object {
        // The only action code emitted, so getObservable(ACTION_PUT) receives every put.
        @JvmStatic
        val ACTION_PUT = 0
    }

    override fun put(key: K, value: V): V? {
        val old = super.put(key, value)
        // Emits after storing, and also when replacing an existing key, so subscribers see the map
        // already updated.
        innerSubject.onNext(Triple(ACTION_PUT, key, value))
        return old
    }

    /**
     * Each call builds a new filtered stream. Puts made before subscribing are not replayed.
     */
    fun getObservable(action: Int): Observable<Pair<K, V>> =
        innerSubject.asObservable().filter(ActionFilter(action)).map(PairMapper())

    fun terminate() {
        // Clearing emits no events.
        clear()
        innerSubject.onCompleted()
    }

    private class ActionFilter<K, V>(private val action: Int) : Func1<Triple<Int, K, V>, Boolean> {
        override fun call(t: Triple<Int, K, V>) = t.first == action
    }

    private class PairMapper<K, V> : Func1<Triple<Int, K, V>, Pair<K, V>> {
        override fun call(t: Triple<Int, K, V>) = t.second to t.third
    }
}
