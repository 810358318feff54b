/*
 * Shows a live room's super banner dialog, unless preferences already flag that banner id as
 * shown. showIfNeeded checks the flag and downloads the cover. Only after a non-null bitmap
 * arrives and listener reports a login does it show the dialog, write the flag and report the
 * show. The dialog's clicks go through handleUrl, and the dialog is closed and the click reported
 * only when handleUrl returns true. listener must be set before the download finishes, or nothing
 * is shown.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3.superbanner


import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.superbanner.SuperBannerDialog
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.superbanner.SuperBannerReportTask
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import com.bilibili.base.BiliPreferences
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import app.player.LiveLog

internal class SuperBannerPresenter(
    private val roomId: Long,
    private val activity: FragmentActivity,
    private val superBanner: NorraRiaRoomBanner.LiveSuperBanner
) {

    /**
     * Implemented by the host: login state for the download check, opening of urls, and dismissal
     * when a native url is tapped while logged out.
     */
    interface SuperBannerCallback {
        fun isLoggedIn(): Boolean
        fun openUrl(url: String)
        fun dismiss()
    }

    /**
     * If this is null when the download completes, nothing is shown, and handleUrl's calls on it
     * do nothing.
     */
    var listener: SuperBannerCallback? = null

    fun showIfNeeded() {
        val showedBefore = isShowedBefore(superBanner.id)
        LiveLog.logDebug("LiveRoomSuperBanner") { "showIfNeed(), showedBefore:$showedBefore" }
        if (!showedBefore) {
            // A null or empty cover means no download, no dialog and no flag, so the banner is
            // checked again on the next call.
            superBanner.cover?.takeIf { it.isNotEmpty() }?.let { url ->
                LiveLog.logInfo("LiveRoomSuperBanner") { "startDownloadImage, url:$url" }
                ImageLoader.getInstance().loadImageLegacy(activity, url, object : ImageLoadingListener {
                    override fun onLoadStarted(id: String?, view: View?) = Unit

                    // A failed download writes no flag, so a later call tries again.
                    override fun onLoadFailed(id: String?, view: View?, reason: String?) = Unit

                    override fun onLoadCompleted(id: String?, view: View?, result: Bitmap?) {
                        LiveLog.logInfo("LiveRoomSuperBanner") { "download image complete, url:$id" }
                        if (result == null || listener?.isLoggedIn() != true) {
                            return
                        }
                        showDialog()
                        // The flag is written only after the dialog is added, under a key built
                        // from the banner id, for example live_super_banner_showed_42.
                        saveShowedState(superBanner.id, true)
                        SuperBannerReportTask("room_operate_show", roomId).report()
                    }
                })
            }
        }
    }

    private fun isShowedBefore(id: Long): Boolean {
        // Defaults to false, so an id that was never stored counts as not shown.
        return BiliPreferences.getInstance(activity).getBoolean("live_super_banner_showed_$id", false)
    }

    private fun saveShowedState(id: Long, showed: Boolean) {
        BiliPreferences.getInstance(activity).setBoolean("live_super_banner_showed_$id", showed)
    }

    private fun showDialog() {
        LiveLog.logInfo("LiveRoomSuperBanner") { "showSuperBannerDialogInternal()" }
        val dialog = SuperBannerDialog()
        val arguments = Bundle()
        // The dialog receives only the cover url; the click urls stay here and are reached through
        // the listener.
        arguments.putString("image_url", superBanner.cover)
        dialog.arguments = arguments
        dialog.listener = object : SuperBannerDialog.SuperBannerListener {
            override fun onCloseClick() {
                SuperBannerReportTask("operate_close_click", roomId).report()
                LiveLog.logInfo("LiveRoomSuperBanner") { "onCloseButtonClicked()" }
            }

            override fun onCoverClick() {
                val url = superBanner.jumpUrl
                // An empty or refused url leaves the dialog open and reports nothing; only the log
                // line runs.
                if (!url.isNullOrEmpty() && handleUrl(url)) {
                    dialog.dismissAllowingStateLoss()
                    SuperBannerReportTask("operate_pic_click", roomId).setUrl(url).report()
                }
                LiveLog.logInfo("LiveRoomSuperBanner") { "onImageClicked(), url:$url" }
            }

            override fun onButtonAreaClick() {
                val url = superBanner.buttonJumpUrl
                if (!url.isNullOrEmpty() && handleUrl(url)) {
                    dialog.dismissAllowingStateLoss()
                    SuperBannerReportTask("operate_button_click", roomId).setUrl(url).report()
                }
                LiveLog.logInfo("LiveRoomSuperBanner") { "onHotButtonClicked()" }
            }
        }
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, though the dialog may then be lost on restore.
        activity
            .supportFragmentManager
            .beginTransaction()
            .add(dialog, "live_room_super_banner")
            .commitAllowingStateLoss()
    }

    /**
     * Login state here comes from BiliAccount, not from listener. When logged out, a native url
     * makes listener dismiss and returns false. When logged in, a capsule-toy url with the webview
     * config on opens a fixed webview page instead. Every other case opens the url as given and
     * returns true, even when listener is null.
     */
    private fun handleUrl(url: String): Boolean {
        val isLoggedIn = BiliAccount.get(activity).isLoggedIn
        if (!isLoggedIn && isNativeUrl(url)) {
            listener?.dismiss()
            return false
        }

        if (isLoggedIn && isCapsuleToyUrl(url) && LogConfigProvider.isCapsuleUseWebview()) {
            listener?.openUrl("https://stream.example/p/html/live-app-gacha/index.html?hybrid_set_header=1&is_live_webview=1&cid=2")
        } else {
            listener?.openUrl(url)
        }
        return true
    }

    private fun isNativeUrl(url: String): Boolean {
        // The pay panel url must match exactly, so any added query string makes it not native.
        if (TextUtils.equals("bilibili://live/panel/pay", url)) {
            return true
        }

        return isCapsuleToyUrl(url) ||
                isGoldSeedsUrl(url) ||
                isBuyMasterUrl(url)
    }

    /**
     * Prefix match on both http and https, so any path or query after the prefix also matches.
     */
    private fun isCapsuleToyUrl(url: String) =
        url.startsWith("https://stream.example/live/playground/index/capsule-toy") ||
                url.startsWith("http://stream.example/live/playground/index/capsule-toy")

    private fun isGoldSeedsUrl(url: String) =
        url.startsWith("https://stream.example/live/user-center/my-info/operation/gold-seeds") ||
                url.startsWith("http://stream.example/live/user-center/my-info/operation/gold-seeds")

    private fun isBuyMasterUrl(url: String) =
        url.startsWith("https://stream.example/live/user-center/my-info/operation/buy-master") ||
                url.startsWith("http://stream.example/live/user-center/my-info/operation/buy-master")

    companion object
}
