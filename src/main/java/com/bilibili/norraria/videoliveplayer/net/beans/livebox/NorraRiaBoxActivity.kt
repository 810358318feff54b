/*
 * Carries a box activity's id and picture from capitalised JSON keys; haveActivityBox counts only
 * a positive id as an activity being present.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.livebox

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

class NorraRiaBoxActivity {

    @JSONField(name = "ACTIVITY_ID")
    @JvmField
    var activityId: Int = 0

    @JSONField(name = "ACTIVITY_PIC")
    @JvmField
    var activityPic: String = ""

    fun haveActivityBox(): Boolean = activityId > 0
}
