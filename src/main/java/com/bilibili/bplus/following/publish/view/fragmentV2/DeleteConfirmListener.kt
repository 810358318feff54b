/*
 * Dialog button handler that reports the delete-confirm click with value "1" and then dismisses
 * whichever dialog raised it.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.content.DialogInterface
import app.player.ClipActionReporter

class DeleteConfirmListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        ClipActionReporter.reportAction("vc_publish_delete_comfirm_click", "1")
        dialog.dismiss()
    }

    companion object {
        /**
         * Holds no state, so this one shared instance can serve every dialog.
         */
        val instance = DeleteConfirmListener()
    }
}
