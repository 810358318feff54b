/*
 * Share result listener that ignores every result, given to MusicShareHelper.
 */
package com.bilibili.music.app.ui.contribute

import com.bilibili.music.app.base.utils.MusicShareHelper

internal object NoopShareProgressListener : MusicShareHelper.ShareResultListener {
    override fun onShared(requestCode: Long) {}
}
