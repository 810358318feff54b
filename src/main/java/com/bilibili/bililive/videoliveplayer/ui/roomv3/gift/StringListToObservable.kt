/*
 * Turns a list of URLs into an Observable that emits each one in list order. An empty list
 * completes with no items.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import rx.Observable
import rx.functions.Func1

internal object StringListToObservable : Func1<List<String>, Observable<String>> {
	override fun call(urls: List<String>) = Observable.from(urls)
}
