/*
 * Builds lazy read-only delegates that look up a view by id the first time the property is read.
 * Each receiver kind gets a finder lambda: Activity, View, Fragment, DialogFragment or ViewHolder.
 * bindRequiredView and bindOptionalView wrap a finder in a ViewPropertyDelegate. The required form
 * throws through viewNotFound on a miss; the optional form yields null. Because the delegate
 * caches its first result, read these properties only once the layout exists. An optional property
 * read too early keeps null for good, while a failed required read can be retried.
 */
package com.bilibili.norraria.videoliveplayer.ui

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The lambda searches its receiver, which is the thisRef passed to getValue, not the argument
 * given to the finder factory.
 */
private typealias Finder<T> = T.(Int) -> View?

@Suppress("UNCHECKED_CAST")
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> =
        bindRequiredView(id, viewFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> Activity.bindActivityView(id: Int): ReadOnlyProperty<Activity, V> =
        bindRequiredView(id, activityFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> DialogFragment.bindDialogView(id: Int): ReadOnlyProperty<DialogFragment, V> =
        bindRequiredView(id, dialogFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> Fragment.bindFragmentView(id: Int): ReadOnlyProperty<Fragment, V> =
        bindRequiredView(id, fragmentFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> RecyclerView.ViewHolder.bindViewHolderView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        bindRequiredView(id, viewHolderFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> DialogFragment.bindOptionalDialogView(id: Int): ReadOnlyProperty<DialogFragment, V?> =
        bindOptionalView(id, dialogFinder(this))

@Suppress("UNCHECKED_CAST")
fun <V : View> Fragment.bindOptionalFragmentView(id: Int): ReadOnlyProperty<Fragment, V?> =
        bindOptionalView(id, fragmentFinder(this))

/** The same bindings where the callers name them as members: ViewBindings.bindX(receiver, id). */
object ViewBindings {
    fun <V : View> bindView(view: View, id: Int): ReadOnlyProperty<View, V> = bindRequiredView(id, viewFinder(view))
    fun <V : View> bindFragmentView(fragment: Fragment, id: Int): ReadOnlyProperty<Fragment, V> = bindRequiredView(id, fragmentFinder(fragment))
    fun <V : View> bindViewHolderView(holder: RecyclerView.ViewHolder, id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
            bindRequiredView(id, viewHolderFinder(holder))
    fun <T : DialogFragment, V : View> bindDialogView(fragment: T, id: Int): ReadOnlyProperty<T, V> = bindRequiredView(id, dialogFinder(fragment))
}

/** The fragment's view, which must exist (support 27's Fragment has no requireView()). */
fun Fragment.requireView(): View = view!!

private fun viewFinder(view: View): Finder<View> = { findViewById(it) }

private fun activityFinder(activity: Activity): Finder<Activity> = { findViewById(it) }

// Looks in the dialog first, then in the fragment's own view
private fun dialogFinder(fragment: DialogFragment): Finder<DialogFragment> = {
    dialog?.findViewById(it) ?: view?.findViewById(it)
}

private fun fragmentFinder(fragment: Fragment): Finder<Fragment> = { view?.findViewById(it) }

private fun viewHolderFinder(viewHolder: RecyclerView.ViewHolder): Finder<RecyclerView.ViewHolder> {
    return { itemView.findViewById(it) }
}

/**
 * Returning Nothing lets this sit on the right of ?: inside a lambda that must produce V.
 */
fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for '${desc.name}' not found.")

@Suppress("UNCHECKED_CAST")
fun <T, V : View> bindRequiredView(id: Int, finder: T.(Int) -> View?): ViewPropertyDelegate<T, V> =
        ViewPropertyDelegate({ t: T, desc: KProperty<*> -> (finder(t, id) as V?) ?: viewNotFound(id, desc) })

@Suppress("UNCHECKED_CAST")
fun <T, V : View> bindOptionalView(id: Int, finder: T.(Int) -> View?): ViewPropertyDelegate<T, V?> =
        ViewPropertyDelegate({ t: T, _: KProperty<*> -> finder(t, id) as V? })
