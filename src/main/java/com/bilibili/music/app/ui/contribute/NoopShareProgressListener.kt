package com.bilibili.music.app.ui.contribute

import com.bilibili.music.app.base.utils.MusicShareDelegate

/**
 * Share results are ignored. This listener does nothing when a share finishes.
 */
internal object NoopShareProgressListener : MusicShareDelegate.ShareResultListener {
    override fun onShared(requestCode: Long) {}
}
