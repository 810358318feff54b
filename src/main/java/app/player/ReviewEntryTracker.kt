/*
 * Both methods send a page event holding just a fixed pageId and the from code as decimal text, so
 * 3 becomes "3".
 */
package app.player

/**
 * 点评入口的 :infoeyes 事件上报。
 */
object ReviewEntryTracker {
    @JvmStatic
    fun reportOpenReview(from: Int) {
        InfoEyesReporter.send(PgcPageEvent("pgc_openreview", from.toString()))
    }

    @JvmStatic
    fun reportAboutReview(from: Int) {
        InfoEyesReporter.send(PgcPageEvent("pgc_aboutreview", from.toString()))
    }
}
