/*
 * Callback contract for device discovery that reports the found devices or a failed search.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep

@Keep
public interface BrowseListener {
    fun onSuccess(deviceInfos: List<DeviceInfo>)
    fun onFailed()
}
