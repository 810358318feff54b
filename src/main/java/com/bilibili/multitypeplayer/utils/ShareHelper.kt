/*
 * Caches the data for one shareable item and supplies it to the share library through a single
 * ShareCallbackAdapter. setPlayInfo and setPlayInfoBean copy the item's fields and immediately
 * start a share to the "biliDynamic" channel, while setShareData only copies them and returns the
 * adapter for the caller to use. When the library asks for content, the adapter builds a Bundle
 * from the cached fields; on success or failure it shows a toast and notifies the optional
 * ShareCallback.
 */
package com.bilibili.multitypeplayer.utils

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.multitypeplayer.domain.playlist.bean.InfoBean
import app.player.ToastUtils

/**
 * 分享相关操作
 */
class ShareHelper(val activity: FragmentActivity?) {
    private var videoId: Long = 0
    private var upperMid: Long = 0
    private var upperName: String = ""
    private var title: String = ""
    private var content: String = ""
    private var cover: String = ""
    private var callback: ShareCallback? = null

    /**
     * Set playInfo data to cache.
     */
    fun setPlayInfo(playinfo: MultitypePlaylist.Info) {
        videoId = playinfo.id
        // A missing upper leaves upperMid at 0 and upperName empty.
        upperMid = playinfo.upper?.mid?.toLong() ?: 0
        upperName = playinfo.upper?.name ?: ""
        title = playinfo.title
        cover = playinfo.cover
        ShareCallbacks(activity, shareListener).shareTo("biliDynamic")
    }

    fun setPlayInfoBean(playinfo: InfoBean) {
        videoId = playinfo.id
        upperMid = playinfo.upper?.mid?.toLong() ?: 0
        upperName = playinfo.upper?.name ?: ""
        // InfoBean's nullable title and cover fall back to empty strings.
        title = playinfo.title ?: ""
        cover = playinfo.cover ?: ""
        ShareCallbacks(activity, shareListener).shareTo("biliDynamic")
    }

    /**
     * The adapter is created once with the helper. Every share started here, and every adapter
     * returned by setShareData, therefore reads whatever fields are cached at the moment the
     * library calls getShareContent.
     */
    private val shareListener: ShareCallbacks.ShareCallbackAdapter = object : ShareCallbacks.ShareCallbackAdapter() {
        override fun getShareContent(channel: String?): Bundle {
            return createShareExtras(channel)
        }

        override fun onSuccess(channel: String?, result: ShareResult?) {
            super.onSuccess(channel, result)
            ToastUtils.showShort(activity, "分享成功")
            callback?.onShared(channel)
        }

        override fun onFailure(channel: String?, result: ShareResult?) {
            super.onFailure(channel, result)
            ToastUtils.showShort(activity, "分享失败")
            callback?.onShareFailed()
        }
    }

    private fun createShareExtras(channel: String?): Bundle {
        // Only the "biliDynamic" channel gets a filled Bundle; any other or null channel gets an
        // empty one.
        val bundle = if (channel == "biliDynamic") {
            ShareExtraBuilder()
                .setContentType(19)
                .setCoverUrl(cover)
                .setAuthorId(upperMid)
                .setAuthorName(upperName)
                .setTitle(title)
                .setContentId(videoId)
                .build()
        } else Bundle()
        return bundle
    }

    fun setShareData(avId: Long, upperMid: Long, authorName: String, title: String, content: String, cover: String): ShareCallbacks.ShareCallbackAdapter {
        videoId = avId
        this.upperName = authorName
        this.upperMid = upperMid
        this.title = title
        this.content = content
        this.cover = cover
        return shareListener
    }

    fun setShareCallback(callback: ShareCallback) {
        this.callback = callback
    }

    interface ShareCallback {
        fun onShared(channel: String?)
        fun onShareFailed()
    }
}
