/*
 * Gives lifecycle-observing room views the activity's LiveRoomRootViewModel, resolved once while
 * the object is being constructed. The lookup goes through ViewModelProviders on the activity, so
 * the views and fragments here that use the same LiveRoomActivityV3 share one instance. If the
 * factory has to run, the room is closed, a view-model error is reported and, when enabled,
 * logged.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.ViewModelProviders
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.ViewModelFactory
import app.player.LiveLog
import tv.danmaku.android.log.BLog

abstract class LiveRoomBaseView(
        val activity: LiveRoomActivityV3
) : DefaultLifecycleObserver {
    // The factory callback runs only when the activity has no root view model yet
    val rootViewModel: LiveRoomRootViewModel = ViewModelProviders.of(activity, ViewModelFactory {
        // finish only schedules teardown, so the report and log below still run.
        activity.finish()
        LiveReporter.reportViewModelError()
        val error = IllegalStateException(LiveRoomRootViewModel::class.java.name + " for " + activity.javaClass.name + " does not exist yet!")
        if (LiveLog.isLevelEnabled(1)) {
            val message = try {
                "ofExistingViewModel error"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("ofExistingViewModel", message ?: "", error)
        }
    }).get(LiveRoomRootViewModel::class.java)

    open fun shouldAllowBack(): Boolean {
        return false
    }
}
