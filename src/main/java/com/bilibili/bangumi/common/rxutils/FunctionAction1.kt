/*
 * Adapts a Kotlin function to RxJava's Action1 and forwards each call to it unchanged.
 */
package com.bilibili.bangumi.common.rxutils

import rx.functions.Action1

internal class FunctionAction1<T>(private val function: (T) -> Unit) : Action1<T> {
  override fun call(t: T) {
    function.invoke(t)
  }
}
