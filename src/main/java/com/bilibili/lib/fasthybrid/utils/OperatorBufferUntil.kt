package com.bilibili.lib.fasthybrid.utils

import rx.Observable
import rx.Subscriber
import rx.observers.SerializedSubscriber

/**
 * Holds the items back until [other] first emits (or completes): then they go out in one list, in
 * order, and each later item goes out at once, alone in its list.
 */
class OperatorBufferUntil<T, TC>(private val other: Observable<TC>, private val initialCapacity: Int) :
    Observable.Operator<List<T>, T> {

    override fun call(child: Subscriber<in List<T>>): Subscriber<in T> {
        val serialized = SerializedSubscriber(child)
        val lock = Any()
        var buffer: MutableList<T>? = ArrayList(initialCapacity)

        fun release() {
            synchronized(lock) {
                val held = buffer ?: return
                buffer = null
                serialized.onNext(held)
            }
        }

        val gate = object : Subscriber<TC>() {
            override fun onNext(t: TC) {
                release()
                unsubscribe()
            }

            override fun onCompleted() = release()

            override fun onError(e: Throwable) = serialized.onError(e)
        }
        val parent = object : Subscriber<T>(serialized) {
            override fun onNext(t: T) {
                val held = synchronized(lock) {
                    buffer?.add(t)
                    buffer != null
                }
                if (!held) {
                    serialized.onNext(listOf(t))
                }
            }

            override fun onCompleted() {
                gate.unsubscribe()
                release()
                serialized.onCompleted()
            }

            override fun onError(e: Throwable) {
                gate.unsubscribe()
                serialized.onError(e)
            }
        }
        child.add(gate)
        other.unsafeSubscribe(gate)
        return parent
    }
}
