/*
 * Provides property delegates that resolve a view of a LiveRoomBaseView by id, looking it up in
 * that room view's activity.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view

import android.support.annotation.IdRes
import android.view.View
import com.bilibili.norraria.videoliveplayer.ui.ViewPropertyDelegate
import com.bilibili.norraria.videoliveplayer.ui.bindRequiredView
import kotlin.properties.ReadOnlyProperty

/**
 * Each call builds a new lambda that searches the activity's view hierarchy, so only views
 * reachable from roomView.activity are found.
 */
private fun defaultFinder() = { roomView: LiveRoomBaseView, id: Int ->
    roomView.activity.findViewById<View>(id)
}

fun <V : View> LiveRoomBaseView.bindView(@IdRes id: Int): ReadOnlyProperty<LiveRoomBaseView, V> =
    createViewProperty<LiveRoomBaseView, V>(id, defaultFinder())

fun <V : View> LiveRoomBaseView.bindViewFromFactory(@IdRes id: Int): ReadOnlyProperty<LiveRoomBaseView, V> =
    bindRequiredView<LiveRoomBaseView, V>(id, defaultFinder())

/**
 * Wraps the finder in a ViewPropertyDelegate whose lambda calls it with the delegate's receiver
 * and the captured id, then casts the result to V.
 */
fun <T, V : View> createViewProperty(
    @IdRes id: Int,
    finder: (T, Int) -> View?
) = ViewPropertyDelegate<T, V> { thisRef, _ ->
    finder(thisRef, id) as V
}

/** The same binding in the form that names its room view first. */
@JvmName("bindViewFromFactoryOf")
fun <V : View> bindViewFromFactory(roomView: LiveRoomBaseView, @IdRes id: Int): ReadOnlyProperty<LiveRoomBaseView, V> =
    roomView.bindViewFromFactory(id)
