/*
 * A router action that opens the B-pay recharge screen from an Activity context. It passes an
 * empty JSON object as the recharge info, along with the current account's access key. A positive
 * requestCode in the extras starts the screen for a result, and the screen slides in from the
 * bottom.
 */
package com.bilibili.norraria.videoliveplayer.routers.action

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.bilipay.BilipayResources
import com.bilibili.lib.bilipay.ui.recharge.RechargeBpayActivity
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog

class RechargeAction : Action<Unit> {
    override fun act(routeParams: RouteRequest2?) {
        handleRecharge(routeParams)
    }

    fun handleRecharge(routeParams: RouteRequest2?) {
        val context = routeParams?.context
        // A missing context, or one that is not an Activity, ends the action without opening
        // anything.
        if (context == null || context !is Activity) {
            return
        }
        val params = JSONObject()
        val rechargeInfo = params.toJSONString()
        val account = BiliAccount.get(context)
        val accessKey = account.getAccessKey()

        val extras = routeParams?.extras
        // A missing extras bundle or key yields 0, which means a plain start with no result.
        val requestCode = extras?.getInt("requestCode") ?: 0
        // Any exception thrown while starting the activity is logged by its message and not
        // rethrown.
        try {
            val activity = context as? Activity
            startRechargeActivity(activity!!, rechargeInfo, accessKey, requestCode)
        } catch (e: Exception) {
            BLog.e(e.message.toString())
        }

    }

    private fun startRechargeActivity(activity: Activity, rechargeInfo: String, accessKey: String, requestCode: Int) {

        val intent = Intent(activity, RechargeBpayActivity::class.java)
        intent.putExtra("rechargeInfo", rechargeInfo)
        intent.putExtra("default_accessKey", accessKey)
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
        activity.overridePendingTransition(BilipayResources.Anim.bilipay_slide_in_from_bottom, 0)

    }
}
