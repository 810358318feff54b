/*
 * A CPU usage sample in percent, stamped at construction time.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
class CpuUsageLog(val usagePercent: Float) : AbsLog("CpuUsage")
