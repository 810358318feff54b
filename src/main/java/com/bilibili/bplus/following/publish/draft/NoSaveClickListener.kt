/*
 * Handles the don't-save button of the save prompt. It cancels the dialog, runs the caller's
 * cancel callback and then reports the dt_publish_edit_no_save trace event. Cancelling rather than
 * dismissing also fires any cancel listener on the dialog.
 */
package com.bilibili.bplus.following.publish.draft

import android.content.DialogInterface
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter

internal class NoSaveClickListener(private val callCancel: () -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        callCancel()
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_publish_edit_no_save").build())
    }
}
