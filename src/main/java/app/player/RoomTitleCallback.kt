/*
 * Turns the result of a room-title update request into a single toast event. On success it also
 * reports a title-modified event, unless LayoutStyleUtil.isBiliApp2() returns true.
 */
package app.player

import android.text.TextUtils
import com.bilibili.okretro.ApiCallback
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil

class RoomTitleCallback(private val toastMessage: SingleLiveEvent<ToastMessage>) : ApiCallback<List<Void>?>() {

    override fun onSuccess(data: List<Void>?) {
        if (!LayoutStyleUtil.isBiliApp2()) {
            LiveReportHelper.reportEventLegacy(
                ShowReportTask.ShowReportTaskBuilder().setEventName("live_roominfo_title_modified").build()
            )
        }
        toastMessage.setValue(ResourceToastMessage(R.string.tip_room_title_update_success))
    }

    override fun onError(t: Throwable?) {
        // For API errors, the server's message is used whenever it is non-empty. Only an empty
        // message falls back to the code check, and any other error type gets the unknown-error
        // string.
        if (t is LiveBiliApiException) {
            val message = t.message
            if (!TextUtils.isEmpty(message)) {
                // The null fallback exists only for the compiler, since TextUtils.isEmpty has
                // already ruled null out.
                toastMessage.setValue(TextToastMessage(message ?: ""))
            } else if (t.mCode == -702) {
                toastMessage.setValue(ResourceToastMessage(R.string.tip_room_title_invalid))
            } else {
                toastMessage.setValue(ResourceToastMessage(R.string.tip_room_title_unknownError))
            }
        } else {
            toastMessage.setValue(ResourceToastMessage(R.string.tip_room_title_unknownError))
        }
    }
}
