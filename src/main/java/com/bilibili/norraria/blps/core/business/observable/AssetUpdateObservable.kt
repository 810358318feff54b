/*
 * Fans the asset-update callback of a media player item out to many listeners: the constructor
 * installs one bridge on the subject, and each callback runs dispatch and returns an asset chosen
 * from the listeners' answers.
 */
package com.bilibili.norraria.blps.core.business.observable

import tv.danmaku.ijk.media.player.IjkAssetUpdateReason
import tv.danmaku.ijk.media.player.IjkMediaAsset
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem

class AssetUpdateObservable(subject: IjkMediaPlayerItem) :
    BusinessObservable<IjkMediaPlayerItem, IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener>(subject) {

    init {
        subject.setAssetUpdateListener(object :
            IjkMediaPlayerItem.IjkMediaPlayerItemAssetUpdateListener {
            override fun onAssetUpdate(ijkAssetUpdateReason: IjkAssetUpdateReason): IjkMediaAsset? {
                var result: IjkMediaAsset? = null
                dispatch {
                    // Null answers are skipped, so the last non-null asset wins, and null is
                    // returned if no listener supplies one.
                    it.onAssetUpdate(ijkAssetUpdateReason)?.let { newAsset -> result = newAsset }
                }
                return result
            }
        })
    }
}
