/*
 * Holds an activity's tip, content and link, read by fastjson from the activity_* JSON keys, each
 * defaulting to an empty string.
 */
package com.bilibili.bangumi.data.page.newpay

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
data class VipPointActivities(
  @JSONField(name = "activity_tip")
  @JvmField
  var tip: String? = "",
  @JSONField(name = "activity_content")
  @JvmField
  var content: String? = "",
  @JSONField(name = "activity_link")
  @JvmField
  var link: String? = ""
)
