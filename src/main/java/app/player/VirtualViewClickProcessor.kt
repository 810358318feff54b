package app.player

import com.tmall.wireless.vaf.virtualview.core.IContainer

class VirtualViewClickProcessor : ClickProcessor {

    /**
     * Returns true, marking the click consumed, whenever no virtual view container is found;
     * otherwise returns false.
     */
    override fun process(data: ClickData): Boolean {

        if (data.info == null || data.info!!.getViewCache() == null ||
                data.info!!.getViewCache()!!.getView() == null) {
            return true
        }
        val v = data.info!!.getViewCache()!!.getView()
        if (v !is IContainer) {
            return true
        }
        if (v.getVirtualView() == null) {
            return true
        }
        val type = data.info!!.getType()
        val params = data.info!!.getParams()
        return false
    }

}
