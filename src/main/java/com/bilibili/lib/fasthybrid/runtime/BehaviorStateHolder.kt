/*
 * Keeps one state value and streams it: each assignment to currentState passes through a
 * synchronized delegate that pushes the new value into a BehaviorSubject seeded with the initial
 * state, so new subscribers first get the latest state.
 */
package com.bilibili.lib.fasthybrid.runtime

import com.bilibili.base.MainThread2
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.Observable
import rx.subjects.BehaviorSubject

class BehaviorStateHolder<T : Any>(private val initState: T) : StateHolder<T> {
    private val subject by lazy {
        BehaviorSubject.create(initState)
    }

    private class SubjectDelegate<T : Any>(private val initState: T, initialValue: T, val holder: BehaviorStateHolder<T>):ObservableProperty2<T>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
            holder.subject.onNext(newValue)
        }
    }

    private val currentStateDelegate: ReadWriteProperty<Any, T> = SubjectDelegate(initState,initState,this)

    override var currentState: T by currentStateDelegate
    override val stateObservable: Observable<T>
        get() = subject.asObservable()

    override fun resetState() = complete()

    fun complete() {
        // Completion is posted to the main thread, so subscribers hear it later; currentState
        // keeps its value.
        MainThread2.postToMainThread {
            subject.onCompleted()
        }
    }
}
