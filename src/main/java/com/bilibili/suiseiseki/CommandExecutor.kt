/*
 * Contract for running a named command with parameters against one device, with the outcome
 * reported through callbacks.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep

@Keep
public interface CommandExecutor {
    fun execute(command: String, params: String, device: DeviceInfo, success: ((result: Any) -> Unit)?, failed: ((error: Any) -> Unit)?)
}
