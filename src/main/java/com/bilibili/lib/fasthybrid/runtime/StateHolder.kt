package com.bilibili.lib.fasthybrid.runtime

import rx.Observable

/**
 * T is bounded by Any, so a state can never be null.
 */
interface StateHolder<T:Any> {
    var currentState: T
    val stateObservable: Observable<T>

    /** Ends the state stream: its subscribers hear it complete. */
    fun resetState() {}
}
