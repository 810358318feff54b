package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
class MemUsageLog(val usageBytes: Long) : AbsLog("MemUsage")
