/*
 * Shows a share panel for a live room at the bottom of the screen, with no title bar, and builds
 * the share data for whichever channel the user picks. Callers create it through the factory, fill
 * the room, author and image fields through the setters, then call show. onActivityCreated styles
 * the dialog window and shows the menu, which is built on first use. The menu sends channel
 * choices back to this fragment as a ShareCallback: getShareContent reports the channel to the
 * optional callback and returns a Bundle, and onSuccess, onFailure and onCancel turn the outcome
 * into toasts or a tip.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.share

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.player.ErrorReporter2
import app.player.OnMenuItemClickListener
import common.R
import app.player.ImShareLauncher
import app.player.ShareMenuBuilder as SuperMenu
import app.player.ToastHelper
import com.bilibili.app.comm.supermenu.core.MenuItem2
import com.bilibili.app.comm.supermenu.core.MenuView
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder
import com.bilibili.base.AppHolder
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.widget.ShareSuccessTip
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.ShareSupportChecker
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import java.io.File

/**
 * The setters must run before the menu asks for content, since getShareContent reads the fields at
 * that moment rather than copying them earlier.
 */
class ShareDialogFragment : DialogFragment(), ShareCallbacks.ShareCallback {

    private var mRoomId: Long = 0
    private var mTitle: String? = null
    private var mUid: Long = 0
    private var mImageUrl: String? = null
    private var mAuthorName: String? = null
    private var mExtra: String? = null
    private var mDynamicUrl: String? = null
    private var mScreenMode: PlayerScreenMode? = null

    /**
     * Receives the statistics name of each picked channel from notifyChannel; when null, nobody is
     * told.
     */
    private var mShareCallback: ((String) -> Unit)? = null

    /**
     * Set only by the factory and passed to the menu builders, the success tip and the IM
     * launcher; it stays null if the fragment is built without create.
     */
    private var mActivity: FragmentActivity? = null
    /**
     * Set as soon as show runs, before the transaction commits and isAdded turns true, so two
     * quick show calls add only one fragment; onDismiss clears it.
     */
    private var showing: Boolean = false

    companion object Factory {
        fun create(activity: FragmentActivity): ShareDialogFragment {
            return ShareDialogFragment().apply {
                mActivity = activity
            }
        }
    }

    /**
     * Built on the first getMenu call, which has to come after the dialog has its content view, or
     * findViewById finds no MenuView. It lists every channel across several groups, sends content
     * and result callbacks to this fragment, and closes the dialog on any item click.
     */
    private val menuLazy = kotlin.lazy {
        val channels = ShareMenuBuilder.getAllChannels()
        val menuView: MenuView? = dialog?.run {
            findViewById(R.id.share_super_menu) as MenuView?
        }
        SuperMenu.create(mActivity)
                .setMenuView(menuView)
                .addMenus(
                        ShareMenuBuilder(mActivity)
                                .addItems(*channels)
                                .setSingleGroup(false)
                                .groups
                )
                .setMenuItemClickListenerDeprecated(this)
                .setOnMenuItemClickListener(object : OnMenuItemClickListener {
                    // Dismisses the panel on every item click and returns false, so the click is
                    // not marked as consumed here.
                    override fun onMenuItemClick(item: MenuItem2?): Boolean {
                        dismiss()
                        return false
                    }

                })
    }

    private fun getMenu() = menuLazy.value

    fun setRoomId(roomId: Long) {
        mRoomId = roomId
    }

    fun setTitle(title: String?) {
        mTitle = title
    }

    fun setUid(uid: Long) {
        mUid = uid
    }

    fun setImageUrl(imageUrl: String?) {
        mImageUrl = imageUrl
    }

    fun setAuthorName(authorName: String?) {
        mAuthorName = authorName
    }

    fun setExtra(extra: String?) {
        mExtra = extra
    }

    fun setDynamicUrl(dynamicUrl: String?) {
        mDynamicUrl = dynamicUrl
    }

    fun setScreenMode(screenMode: PlayerScreenMode?) {
        mScreenMode = screenMode
    }

    fun setShareCallback(callback: ((String) -> Unit)?) {
        mShareCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent; the window's width, height and gravity are set later in
        // onActivityCreated.
        return inflater.inflate(R.layout.bili_live_layout_live_room_land_share_panel, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The no-title feature is requested before super.onActivityCreated sets the dialog's
        // content view, because a window rejects feature requests once content is set.
        dialog?.run {
            window?.run {
                requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
        super.onActivityCreated(savedInstanceState)
        // Once content is attached, the window becomes full screen, undimmed, transparent and full
        // width at the bottom; the menu is shown last so its lazy lookup finds the MenuView.
        dialog?.run {
            window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                applyCutoutMode(this)
                setDimAmount(0f)
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                getMenu().show()
            }
        }
    }

    /**
     * The status bar turns translucent and the cutout field is set only on KITKAT and newer, and
     * only for displays that the round-hole check accepts. A reflection failure, such as the field
     * not existing on the platform's layout params, is swallowed and leaves the window unchanged.
     */
    private fun applyCutoutMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && LiveDisplayCutout.isSamsungRoundHoleDisplay(window)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val layoutParams = window.attributes
            // The field is set reflectively so the layout may extend into the display cutout
            try {
                val layoutInDisplayCutoutMode = layoutParams::class.java.getField("layoutInDisplayCutoutMode")
                layoutInDisplayCutoutMode.isAccessible = true
                layoutInDisplayCutoutMode.setInt(layoutParams, 1)
                // Reassigning attributes is what applies the changed params to the window.
                window.attributes = layoutParams
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * A null config, or any orientation other than landscape, closes the panel;
     * dismissAllowingStateLoss keeps this from failing when the activity state is already saved.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig == null) {
            dismissAllowingStateLoss()
        } else {
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Ignores the call while the fragment is already added or its add is still pending.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        if (isAdded || showing) return
        showing = true
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        showing = false
        // Closes the menu along with the dialog; calling getMenu here builds the menu if it was
        // never built.
        if (getMenu().isShowing) {
            getMenu().dismiss()
        }
        super.onDismiss(dialog)
    }

    /**
     * Called by the menu for the picked channel. It reports the channel, looks up a local file for
     * the image URL, then builds one of two bundles. Channels that ShareSupportChecker supports
     * get an extra bundle with room, author and the default text plus URL. All other channels get
     * a content bundle whose title and text depend on the channel key.
     */
    override fun getShareContent(channel: String?): Bundle? {
        notifyChannel(channel)
        var bitmap: File? = null
        try {
            val loader = ImageLoader.getInstance()
            // Any failure is reported and leaves bitmap null, which later drops the image path but
            // keeps the image URL.
            bitmap = loader.getFileForUrl(mImageUrl)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
        var params: Bundle? = null
        var title = mTitle
        var text = getShareText()
        val url = getShareUrl()
        // Fixed before the channel branches, so the extra bundle always carries the default text
        // and never a channel-specific one; room 42 gives the share text, a space, then a URL
        // ending in /42.
        val content = "$text $url"
        if (TextUtils.equals(channel, "GENERIC")) {
            text = getThirdPartyTitle() + url
        } else if (TextUtils.equals(channel, "COPY")) {
            // The text is only the URL with share_source=copy_link appended, for example a URL
            // ending in /42?share_source=copy_link.
            text = "$url?share_source=copy_link"
        } else if (TextUtils.equals(channel, "SINA")) {
            text = getSinaContent()
        } else if (TextUtils.equals(channel, "WEIXIN_MONMENT") || TextUtils.equals(channel, "QQ")) {
            title = getThirdPartyTitle()
        }
        if (ShareSupportChecker.isSupported(channel)) {
            var imgUrl = mImageUrl
            var titleForInternal = mTitle
            var shareSource = ""
            // This channel uses the dynamic URL as the image, or an empty string when it is null.
            // It joins the extra to the title with a dash when the extra is non-empty, so title
            // Room and extra Live give Room-Live.
            if ("biliDynamic" == channel) {
                imgUrl = if (mDynamicUrl != null) mDynamicUrl else ""
                titleForInternal = if (!TextUtils.isEmpty(mExtra)) "$mTitle-$mExtra" else titleForInternal
                shareSource = "live_detail"
            }
            params = ShareExtraBuilder()
                    .setContentUrl(imgUrl)
                    .setAuthorId(mUid)
                    .setAuthorName(mAuthorName)
                    .setTitle(titleForInternal)
                    .setContentId(mRoomId)
                    .setContentType(4)
                    .setContentText(content)
                    .setFrom(shareSource)
                    .build()
        } else {
            val builder = ShareContentBuilder()
                    .setTitle(title)
                    .setContent(text)
                    .setTargetUrl(url)
                    .setImagePath(if (bitmap == null || !bitmap.exists()) null else bitmap.absolutePath)
                    .setImageUrl(mImageUrl)
                    .setContentType("type_video")
            params = builder.build()
        }
        return params
    }

    override fun onSuccess(channel: String?, result: ShareResult?) {
        // Only biliIm outside landscape gets the share tip; every other channel gets the plain toast.
        if (TextUtils.equals(channel, "biliIm") && mScreenMode != PlayerScreenMode.LANDSCAPE) {
            // Tapping the tip opens the IM share launcher with the result's extras, which may be
            // null.
            val shareSuccessTip = ShareSuccessTip(mActivity)
            shareSuccessTip.showAt(mActivity, Gravity.BOTTOM)
            shareSuccessTip.setOnClickListener {
                ImShareLauncher.launch(mActivity, result?.extras)
            }
        } else {
            ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_success)
        }
    }

    /**
     * Only outside platforms, or the app's own channels whose result carries data with result
     * type 2, show a message; every other failure is silent.
     */
    override fun onFailure(channel: String?, result: ShareResult?) {
        val data = result?.extras
        if (ShareSupportChecker.isThirdPartyChannel(channel)) {
            ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_failed)
        } else if (ShareSupportChecker.isSupported(channel) && data != null) {
            // getInt returns 0 when the key is absent, so extras without share_result show
            // nothing.
            val type = data.getInt("share_result")
            if (type == 2) {
                val message = data.getString("share_message")
                // An empty message falls back to the generic failure text in a short toast;
                // otherwise the given message shows in a long toast.
                if (TextUtils.isEmpty(message)) {
                    ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_failed)
                } else {
                    ToastHelper.showLong(AppHolder.getApplication(), message)
                }
            }
        }
    }

    override fun onCancel(channel: String?, result: ShareResult?) {
        // Every cancellation shows the same toast, whatever the channel.
        ToastHelper.showShort(AppHolder.getApplication(), R.string.tip_share_canceled)
    }

    // Reports the chosen channel under its statistics name
    private fun notifyChannel(channel: String?) {
        // A null channel or any key not listed, GENERIC included, maps to other.
        val value = when (channel) {
            "biliIm" -> "bi_message"
            "SINA" -> "weibo"
            "WEIXIN" -> "weixin"
            "WEIXIN_MONMENT" -> "friend"
            "COPY" -> "link"
            "QQ" -> "qq"
            "QZONE" -> "qqzone"
            "biliDynamic" -> "bi_bo"
            else -> "other"
        }
        mShareCallback?.invoke(value)
    }

    private fun getShareText(): String {
        // The !! throws if AppHolder has no application yet.
        return AppHolder.getApplication()!!.getString(R.string.live_share_text, mAuthorName)
    }

    private fun getThirdPartyTitle(): String {
        return AppHolder.getApplication()!!.getString(R.string.live_share_third_party_title, mAuthorName, mTitle)
    }

    private fun getSinaContent(): String {
        return AppHolder.getApplication()!!.getString(R.string.live_share_sina_content, mAuthorName, mTitle)
    }

    private fun getShareUrl(): String {
        // The room id is appended as it is, so the default 0 gives a URL ending in /0.
        return "http://live.bilibili.com/" + mRoomId
    }
}
