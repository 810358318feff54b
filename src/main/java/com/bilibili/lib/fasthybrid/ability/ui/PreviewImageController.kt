/*
 * Bridges image-preview requests from a hybrid page to an ImagesViewerFragment and sends the
 * viewer's events back to the page. registerJsCoreCallHandler stores a handler under the current
 * counter value. previewImage shows the viewer and returns that same value. registerFragment then
 * files the fragment under it and advances the counter, so the three share an id only when called
 * in that order. Both maps hold weak references keyed by that id, and release drops both entries.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.SparseArray
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.uimodule.imageviewer.ImagesViewerFragment
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

object PreviewImageController {
    private val fragmentMap: SparseArray<WeakReference<Fragment>> by lazy { SparseArray<WeakReference<Fragment>>() }
    private val callbackInvokerMap: SparseArray<WeakReference<MessageReceiver>> by lazy { SparseArray<WeakReference<MessageReceiver>>() }

    /**
     * Ids start at 102400 (100 shifted left by 10) and rise by one per registered fragment; -1 is
     * the failure value.
     */
    private var nextId = 100.shl(10)

    fun registerJsCoreCallHandler(jsCoreCallHandler: MessageReceiver) {
        // Keyed by nextId without advancing it, so a second call before registerFragment replaces
        // the first handler.
        callbackInvokerMap.put(nextId, WeakReference(jsCoreCallHandler))
    }

    fun previewImage(context: HybridContext, image: ImageViewBean?): Int {
        var ret = -1
        if (null == image) return ret
        val act = (context.getHostActivity()) ?: return ret


        // The class hash is the tag, so a later call finds the viewer already added and returns
        // its id instead of adding another.
        val fTag = ImagesViewerFragment::class.hashCode()
        val targetF = act.supportFragmentManager.findFragmentByTag("$fTag") as? ImagesViewerFragment
        if (targetF != null) {
            ret = targetF.viewerId
        } else {
            val f = ImagesViewerFragment()
            val bundle2 = Bundle().apply {
                putParcelable("images", image)
            }
            f.arguments = bundle2
            kotlin.run {
                try {
                    act.supportFragmentManager
                            .beginTransaction()
                            .add(R.id.smallapp_fragment_preview_images, f,
                                    fTag.toString())
                            .addToBackStack("${fTag}")
                            .commitAllowingStateLoss()

                    // The commit runs asynchronously, so this is the id the fragment is expected
                    // to get from registerFragment, not one already stored in fragmentMap.
                    ret = nextId
                } catch (e: Exception) {
                    SmallAppReporter.reportError("previewImage", "show", context.getAppInfo().clientID, e)
                    ret = -1
                }
            }
        }
        return ret
    }

    fun updatePreviewImage(bean: UpdatePreviewImageBean?): Int {
        // Returns 0 when the update was handed on (or silently skipped for a non-viewer fragment),
        // and -1 for a null bean, an unknown id or a collected fragment.
        var out = 0
        if (null != bean) {
            val viewerId = bean.id
            val activityRef = fragmentMap.get(viewerId)
            if (activityRef != null) {
                val viewer = activityRef.get()
                if (null != viewer) {
                    (viewer as? ImagesViewerFragment)?.viewModel?.update(bean)
                } else {
                    out = -1
                }
            } else {
                out = -1
            }
        } else {
            out = -1
        }
        return out
    }

    fun destroyPreview(id: Int) {
        val viewer = kotlin.run {
            // An unknown id or a collected fragment makes this a silent no-op.
            val ref = fragmentMap.get(id) ?: return@run null
            val v = ref.get() as? ImagesViewerFragment ?: return@run null
            v
        }
        viewer?.exitViewer()
    }

    fun registerFragment(fragment: Fragment?): Int {
        if (null == fragment) {
            BLog.w("PreviewImageController: register activity fail, activity is null")
            return -1
        }
        (fragment as? ImagesViewerFragment)?.eventModel?.also {
            it.bottomEvent.observe(fragment as LifecycleOwner, Observer { bean: BottomEventBean? ->
                if ((fragment as ImagesViewerFragment).viewerId == -1 || null == bean) {
                    return@Observer
                }
                // do callback
                callbackInvokerMap[(fragment as ImagesViewerFragment).viewerId]?.get()?.also { invoker ->
                    val json = JSONObject().put("type", "previewImage")
                            .put("event", "onBottomClick")
                            .put("id", bean.id)
                            .put("data", JSONObject().put("imgIndex", bean.imgIndex)
                                            .put("part", bean.part))
                    invoker.deliverToPage(json, "")
                }
            })

            it.imgIndex.observe(fragment as LifecycleOwner, Observer { id: Int? ->
                val viewerId = (fragment as ImagesViewerFragment).viewerId
                // Only an emitted value equal to this viewer's id is reported; viewer 102400
                // ignores 102401.
                if (viewerId == -1 || null == id || viewerId != id) {
                    return@Observer
                }
                // do callback
                callbackInvokerMap[(fragment as ImagesViewerFragment).viewerId]?.get()?.also { invoker ->
                    val json = JSONObject().put("type", "previewImage")
                            .put("event", "onRightDrag")
                            .put("id", id)
                    invoker.deliverToPage(json, "")
                }
            })

            it.partIndex.observe(fragment as LifecycleOwner, Observer { id: Int? ->
                val viewerId = (fragment as ImagesViewerFragment).viewerId
                // Same id check as above, but partIndex is reported to the page as a destroy
                // event.
                if (viewerId == -1 || null == id || viewerId != id) {
                    return@Observer
                }
                // do callback
                callbackInvokerMap[(fragment as ImagesViewerFragment).viewerId]?.get()?.also { invoker ->
                    val json = JSONObject().put("type", "previewImage")
                            .put("event", "destroy")
                            .put("id", id)
                    invoker.deliverToPage(json, "")
                }
            })
        }
        // Example: the first registration returns 102400 and leaves nextId at 102401.
        val id = nextId
        fragmentMap.put(id, WeakReference(fragment))
        nextId += 1
        return id
    }

    fun release(id: Int) {
        // Handler entries are removed only when the fragment map also holds the id.
        if (fragmentMap.indexOfKey(id) >= 0) {
            fragmentMap[id]?.clear()
            fragmentMap.remove(id)
            callbackInvokerMap[id]?.clear()
            callbackInvokerMap.remove(id)
        }
    }
}
