/*
 * Handles the save button of the save prompt. It runs the caller's save callback first, then
 * dismisses the dialog and reports the dt_publish_edit_save trace event. The button index is
 * ignored.
 */
package com.bilibili.bplus.following.publish.draft

import android.content.DialogInterface
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter

internal class SaveClickListener(private val callSave: () -> Unit): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        callSave()
        dialog.dismiss()
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_publish_edit_save").build())
    }
}
