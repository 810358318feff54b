package app.player

import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor

class VirtualViewClickProcessor : IEventProcessor {

    /**
     * Returns true, marking the click consumed, whenever no virtual view container is found;
     * otherwise returns false.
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
        if (v.getVirtualView() == null) {
            return true
        }
        val type = data.mVB!!.getAction()
        val params = data.mVB!!.getActionParam()
        return false
    }

}
