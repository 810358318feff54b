package com.bilibili.bangumi.ui.page.entrance

import app.player.InfoEyesReporter
import app.player.PgcPageEvent

/** The cinema tabs' page event: sent when a tab (pgc_cinema_doc, _movie, _tv) is created. */
object CinemaTracker {
    @JvmStatic
    fun onPageCreated(pageId: String?) {
        InfoEyesReporter.send(PgcPageEvent(pageId = pageId ?: ""))
    }
}
