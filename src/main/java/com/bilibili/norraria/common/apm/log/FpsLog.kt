/*
 * A frame rate sample carrying a caller-supplied timestamp rather than creation time.
 */
package com.bilibili.norraria.common.apm.log

import android.support.annotation.Keep

@Keep
class FpsLog(val fps: Int, timestamp: Long) : AbsLog("Fps", timestamp)
