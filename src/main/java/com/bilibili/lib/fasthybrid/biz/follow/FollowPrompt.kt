package com.bilibili.lib.fasthybrid.biz.follow

import android.app.Activity
import android.support.v7.app.AlertDialog
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.okretro.GeneralResponse

/**
 * The prompt after a first follow from the menu: the app (the sheet's title) and the server's
 * message; the callback hears true when the user acknowledges it, false when it is dismissed.
 */
internal object FollowPrompt {

    fun showFollowPrompt(response: GeneralResponse<JSONObject>, activity: Activity, actionSheetBean: ActionSheetBean,
                         callback: (Boolean) -> Unit) {
        if (activity.isFinishing) {
            return
        }
        var acknowledged = false
        AlertDialog.Builder(activity)
            .setTitle(actionSheetBean.headTitle)
            .setMessage(response.data?.getString("message") ?: response.message)
            .setPositiveButton(android.R.string.ok) { _, _ -> acknowledged = true }
            .setOnDismissListener { callback(acknowledged) }
            .show()
    }
}
