/*
 * Base activity that forwards load, back and stop events to a detector built lazily from the
 * content view, the intent and pageName3. The detector loads once, when the main thread first goes
 * idle after the first resume. After the first onStop no more events are forwarded.
 */
package com.bilibili.column.ui.base.monitor

import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.player.ActivityChecker
import app.player.FragmentLoader
import com.bilibili.column.helper.SentinelManager
import com.bilibili.lib.ui.BaseToolbarActivity

abstract class PageMonitorActivity : BaseToolbarActivity() {

    private var hasResumed = false
    private var stopped = false

    private val pageDetector by lazy {
        val root: View = findViewById(android.R.id.content)
        // The start time is stored in the intent when the detector is first built, which happens
        // on the first idle load or on an earlier back press or stop, not when the activity is
        // created.
        intent.putExtra("_page_start", SystemClock.elapsedRealtime());
        FragmentLoader.create(pageName3,
                SentinelManager.getInstance().getSentinel(), root, intent, application, 0L)
    }

    override fun onResume() {
        super.onResume()
        // hasResumed makes sure the idle handler is registered only once, so later resumes don't
        // trigger another load.
        if (!hasResumed && !stopped) {
            // report once the first resume has settled and the main thread is idle
            Looper.myQueue().addIdleHandler {
                if (ActivityChecker.isActive(this)) {

                    pageDetector.load()
                }
                // Returning false removes the idle handler after it has run once.
                false
            }
            hasResumed = true
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (!stopped) {
            pageDetector.onBack()
        }
    }

    override fun onStop() {
        super.onStop()
        // After the first stop, back presses and stops are no longer forwarded, even if the
        // activity is shown again.
        if (!stopped) {
            pageDetector.onStop()
            stopped = true
        }
    }

    abstract val pageName3: String
}
