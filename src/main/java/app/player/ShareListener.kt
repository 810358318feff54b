/*
 * Callbacks a share helper notifies after a share succeeds or fails.
 */
package app.player

import com.bilibili.lib.sharewrapper.ShareResult

interface ShareListener {
    fun onShareSuccess(channel: String?, shareResult: ShareResult?)
    fun onShareFailure(channel: String?, shareResult: ShareResult?)
}
