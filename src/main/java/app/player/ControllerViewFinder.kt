/*
 * Finds views by id inside one root layout that is inflated on first use, and falls back to the
 * hosting Activity when the context is one. Each view it finds is cached by id.
 * getControllerContainer only searches a root that findView or inflateRootView has already
 * inflated.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ControllerViewFinder(private val context: Context?,
                           private val rootLayoutId: Int,
                           private val controllerContainerId: Int) {

    private var rootView: ViewGroup? = null
    private var controllerContainer: ViewGroup? = null
    /**
     * Only views that were found are stored, so an id that was missed is looked up again on every
     * call.
     */
    private val viewCache = SparseArray<View>()

    fun findView(rid: Int): View? {
        var view: View? = viewCache[rid]
        if (view == null) {
            view = inflateRootView(null).findViewById(rid)
            if (view == null && context != null && Activity::class.java.isInstance(context)) {
                view = (context as Activity).findViewById(rid)
            }
            if (view != null) {
                viewCache.put(rid, view)
            }
        }
        return view
    }

    fun inflateRootView(parent: ViewGroup?): ViewGroup {
        if (rootView == null) {
            // Later calls reuse this root whatever parent they pass. A null context throws here.
            rootView = LayoutInflater.from(context!!).inflate(rootLayoutId, parent, false) as ViewGroup
        }
        return rootView ?: throw NullPointerException()
    }

    fun getControllerContainer(): ViewGroup? {
        if (controllerContainer == null && controllerContainerId > 0) {
            controllerContainer = rootView?.findViewById(controllerContainerId)
        }
        return controllerContainer
    }
}
