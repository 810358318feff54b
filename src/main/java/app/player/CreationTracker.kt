/*
 * Reports events on the creation module's hot pages under ids shaped
 * "creation.<page>.<target>.0.<click|show>", where page type 4 means "hot-tab" and any other value
 * "hot-page". The recommend show is the exception and goes to InfoEyes under "000122".
 */
package app.player

import com.bilibili.lib.infoeyes.InfoEyesManager
import kotlin.jvm.JvmStatic

object CreationTracker {
    @JvmStatic
    fun reportHotRankClick(type: Int) {
        val pageType = if (type == 4) "hot-tab" else "hot-page"
        EventReporter2.reportClick(false,
            java.lang.String.format("%s.%s.%s.0.click", "creation", pageType, "rank"))
    }

    /**
     * Lacks JvmStatic, so Java callers reach it through INSTANCE. A null id sends nothing; type 4
     * with id "x" gives "creation.hot-tab.x.0.click".
     */
    fun reportCreationClick(id: String?, type: Int) {
        val pageType = if (type == 4) "hot-tab" else "hot-page"
        if (id == null) return
        EventReporter2.reportClick(false,
            java.lang.String.format("%s.%s.%s.0.click", "creation", pageType, id))
    }

    @JvmStatic
    fun reportTianmaRecommendShow() {
        InfoEyesEvent2().apply {
            setEventName("tianma_recommend_show")
        }.also {
            InfoEyesManager.getInstance().report(false, "000122", *it.toArray())
        }
    }

    @JvmStatic
    fun reportInstructionClick(type: Int) {
        val pageType = if (type == 4) "hot-tab" else "hot-page"
        EventReporter2.reportClick(false,
            java.lang.String.format("%s.%s.%s.0.click", "creation", pageType, "instruction"))
    }

    @JvmStatic
    fun reportInstructionShow(type: Int) {
        val pageType = if (type == 4) "hot-tab" else "hot-page"
        EventReporter2.reportShow(false,
            java.lang.String.format("%s.%s.%s.0.show", "creation", pageType, "instruction"))
    }
}
