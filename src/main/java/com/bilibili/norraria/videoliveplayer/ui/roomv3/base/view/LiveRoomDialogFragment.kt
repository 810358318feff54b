/*
 * Base dialog for the live room that binds rootViewModel when it attaches. onAttach calls super,
 * rejects any host other than LiveRoomActivityV3, then looks up the activity-scoped
 * LiveRoomRootViewModel, the same instance the room views obtain. A missing model closes the
 * activity, reports the error and may log it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.annotation.CallSuper
import android.support.v4.app.DialogFragment
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.ViewModelFactory
import app.player.LiveLog
import tv.danmaku.android.log.BLog

abstract class LiveRoomDialogFragment : DialogFragment() {
    /**
     * Stays unset until onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootViewModel: LiveRoomRootViewModel

    @CallSuper
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null context also fails this check and throws; after it, context is smart-cast for the
        // lookup.
        if (context !is LiveRoomActivityV3) {
            throw RuntimeException("invalid activity")
        }
        // The factory callback runs only when the activity has no root view model yet
        rootViewModel = ViewModelProviders.of(context, ViewModelFactory {
            context.finish()
            LiveReporter.reportViewModelError()
            val error = IllegalStateException(LiveRoomRootViewModel::class.java.name + " for " + context.javaClass.name + " does not exist yet!")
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
    }
}
