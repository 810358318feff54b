/*
 * Answers the VIP-level handler's callbacks for a plain Activity, setting RESULT_OK when the level
 * changes so whoever started the activity sees an OK result.
 */
package com.norraria.norraria.liveweb.behavior

import android.app.Activity
import android.support.annotation.UiThread
import com.norraria.norraria.liveweb.callhandler.VipLevelCallHandler

/**
 * 展示一些简单的Behavior
 */
class ActivityBehavior(
    private val activity: Activity
) : VipLevelCallHandler.VipLevelBehavior {

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    @UiThread
    override fun onVipLevelUpdated() {
        activity.setResult(Activity.RESULT_OK)
    }

    override fun onPageReady() {}
}
