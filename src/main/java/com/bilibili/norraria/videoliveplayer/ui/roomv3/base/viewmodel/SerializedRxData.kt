/*
 * Emits values through a serialized PublishSubject, so calls to onNext and onCompleted from
 * several threads do not overlap. setValue is refused on the main thread, and ClassFilter keeps
 * only items of one runtime type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel

import android.os.Looper
import rx.functions.Func1
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class SerializedRxData {

    val subject: SerializedSubject<Any, Any>

    val rxData: SerializedSubject<Any, Any>
        get() = subject

    init {
        this.subject = PublishSubject.create<Any>().toSerialized()
    }

    fun setValue(newValue: Any) {
        val mainLooper = Looper.getMainLooper()
        // This is the opposite rule to MainRxData: only background threads may emit here.
        if (mainLooper.thread === Thread.currentThread()) {
            throw IllegalStateException("Cannot invoke SerializedRxData.setValue on main thread")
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

        fun matches(o: Any?): Boolean {
            return clazz.isInstance(o)
        }
    }

}
