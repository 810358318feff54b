/*
 * Publishes values to subscribers through one PublishSubject and accepts new values only on the
 * Android main thread. ClassFilter, when passed to filter, keeps only items of a given runtime
 * type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel

import android.os.Looper
import rx.functions.Func1
import rx.subjects.PublishSubject

class MainRxData {

    val subject: PublishSubject<Any>

    val rxData: PublishSubject<Any>
        get() = subject

    init {
        this.subject = PublishSubject.create()
    }

    fun setValue(newValue: Any) {
        val mainLooper = Looper.getMainLooper()
        // Any other thread fails here before emitting, so subscribers only see values emitted on
        // the main thread.
        if (mainLooper.thread !== Thread.currentThread()) {
            throw IllegalStateException("Cannot invoke MainRxData.setValue on a background thread")
        }
        subject.onNext(newValue)
    }

    fun complete() {
        subject.onCompleted()
    }

    class ClassFilter(
            private val clazz: Class<*>) : Func1<Any, Boolean?> {

        override fun call(o: Any?): Boolean? {
            return matches(o)
        }

        /**
         * This is a plain runtime type test, and null never
         * matches.
         */
        fun matches(o: Any?): Boolean {
            return clazz.isInstance(o)
        }
    }

}
