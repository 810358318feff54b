package app.player

import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor

private const val CLICK_LISTENERS = "app.player.click_listeners"
private const val LONG_CLICK_LISTENERS = "app.player.long_click_listeners"

/** A click on this view, or on a child without listeners of its own, reaches [listener]. */
fun ViewBase.addEventListener(listener: IEventProcessor) = listeners(CLICK_LISTENERS).add(listener)

/** A long click on this view, or on a child without listeners of its own, reaches [listener]. */
fun ViewBase.addLongClickListener(listener: IEventProcessor) = listeners(LONG_CLICK_LISTENERS).add(listener)

/** The view keeps [value] under [key] (its keyed tags). */
fun ViewBase.putData(key: String, value: Any?) = setTag(key, value)

@Suppress("UNCHECKED_CAST")
private fun ViewBase.listeners(key: String): MutableSet<IEventProcessor> =
        getTag(key) as MutableSet<IEventProcessor>? ?: LinkedHashSet<IEventProcessor>().also { setTag(key, it) }

@Suppress("UNCHECKED_CAST")
private fun ViewBase.dispatch(key: String, data: EventData): Boolean =
        (getTag(key) as Set<IEventProcessor>?)?.any { it.process(data) } == true

/**
 * Hands the engine's clicks (or, with [longClick], long clicks) to the per-view listeners: the
 * clicked view's own first, then those of the card's root view; the first that handles it ends it.
 */
class VirtualViewClickProcessor(private val longClick: Boolean = false) : IEventProcessor {

    /**
     * Returns true, marking the click consumed, whenever no virtual view container is found;
     * otherwise returns whether a listener handled it.
     */
    override fun process(data: EventData): Boolean {

        if (data.mVB == null || data.mVB!!.getViewCache() == null ||
                data.mVB!!.getViewCache()!!.getHolderView() == null) {
            return true
        }
        val v = data.mVB!!.getViewCache()!!.getHolderView()
        if (v !is IContainer) {
            return true
        }
        val root = v.getVirtualView() ?: return true
        val key = if (longClick) LONG_CLICK_LISTENERS else CLICK_LISTENERS
        return data.mVB!!.dispatch(key, data) || root !== data.mVB && root.dispatch(key, data)
    }

}
