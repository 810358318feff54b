/*
 * Maps each URL to the Unit Observable returned by LiveApiObservables.prefetchImage for that URL.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveApiObservables
import rx.Observable
import rx.functions.Func1

internal object StringToUnitObservable : Func1<String, Observable<Unit>> {
	override fun call(url: String) = LiveApiObservables.prefetchImage(url)
}
