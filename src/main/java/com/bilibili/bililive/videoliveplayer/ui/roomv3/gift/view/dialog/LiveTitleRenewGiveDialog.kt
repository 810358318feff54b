/*
 * Shows a bottom-anchored dialog for giving a title renewal card package to another user by UID.
 * newInstance puts the package into the fragment arguments. onCreateView picks a landscape or
 * portrait layout, and onViewCreated reads the package back, binds views, then observes the gift
 * view model. The user types a UID in an input panel, taps verify to call verifyUid, and the view
 * model's showUidName and verifyUidEnable values fill the tips text and enable send. Send calls
 * sendCardToUid, and the result observer either refreshes the count or switches to the empty view.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.dialog

import android.app.Activity
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.DisplayUtils
import app.player.LiveLog
import common.R
import app.player.ThemeManager

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.norraria.norraria.liveweb.widget.GiftCountInputDialog
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.android.log.BLog
import com.bilibili.norraria.videoliveplayer.ui.requireView

/**
 * 头衔续期卡赠送弹窗
 */
class LiveTitleRenewGiveDialog : LiveRoomDialogFragment(), View.OnClickListener, LogTagProvider {

    /**
     * Looked up lazily from rootViewModel's map on first use, so a missing or wrongly typed entry
     * throws IllegalStateException only when first touched, not at construction.
     */
    private val mGiftViewModel: LiveRoomGiftViewModel by lazy {
        val vm = rootViewModel.viewModelMap[LiveRoomGiftViewModel::class.java]
        if (vm is LiveRoomGiftViewModel) {
            return@lazy vm
        } else {
            throw IllegalStateException(LiveRoomGiftViewModel::class.java.name + " was not injected !")
        }
    }
    /**
     * Filled from arguments in onViewCreated; it stays null without arguments, in which case
     * bindViews leaves the card fields unset and send passes null.
     */
    private var livePackage: NorraRiaPackage? = null
    override fun getLogTag(): String {
        return "LiveTitleRenewGiveDialog"
    }

    companion object {
        /**
         * Stores the package under "key_of_pkg", the same key onViewCreated reads, so the package
         * travels in the fragment arguments rather than a field.
         */
        fun newInstance(pkg: NorraRiaPackage): LiveTitleRenewGiveDialog {
            val dialogFragment = LiveTitleRenewGiveDialog()
            val bundle = Bundle()
            bundle.putParcelable("key_of_pkg", pkg)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    /**
     * The screen mode is checked only at inflate time, and later lookups use the same ids for both
     * layouts, so each layout must define every id used below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (getScreenMode(rootViewModel) === PlayerScreenMode.LANDSCAPE)
            inflater.inflate(R.layout.bili_app_live_title_renew_card_give_horizontal, container, false)
        else
            inflater.inflate(R.layout.bili_app_live_title_renew_card_give, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            livePackage = arguments.getParcelable("key_of_pkg")
        }
        // Taps on the outer view dismiss; the content root gets its own listener on the next line,
        // so taps inside the content are consumed there and do not dismiss.
        view.setOnClickListener({ dismissAllowingStateLoss() })
        requireView().findViewById<LinearLayout>(R.id.root).setOnClickListener({ logDebug { "onClick blank" } })
        bindViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        // These values are cleared before observing so that results left from an earlier use are
        // not replayed into this view; every observer ignores null.
        mGiftViewModel.showUidName.value = null
        mGiftViewModel.verifyUidEnable.value = null
        mGiftViewModel.sendTitleRenewCardResult.value = null
        mGiftViewModel.showUidName.observe(this, "LiveTitleRenewGiveDialog", object : Observer<String> {
            override fun onChanged(uidName: String?) {
                if (uidName != null) {
                    val textView = requireView().findViewById<TextView>(R.id.tips)
                    textView.text = uidName
                    logDebug { "uidName : " + uidName }
                }
            }
        })
        mGiftViewModel.verifyUidEnable.observe(this, "LiveTitleRenewGiveDialog", object : Observer<Boolean> {
            override fun onChanged(verifyUidEnable: Boolean?) {
                if (verifyUidEnable != null) {
                    val send = requireView().findViewById<TintTextView>(R.id.send)
                    send.isEnabled = verifyUidEnable
                    logDebug { "verifyUidEnable: $verifyUidEnable" }
                }
            }
        })
        // Any non-null result, true or false, refreshes the count from livePackage rather than
        // from the result itself; a count of 0 switches to the empty view, and 3 shows "x3".
        mGiftViewModel.sendTitleRenewCardResult.observe(this, "LiveTitleRenewGiveDialog", object : Observer<Boolean> {
            override fun onChanged(success: Boolean?) {
                if (success != null) {
                    if (livePackage?.mGiftNum == 0) {
                        showEmptyView()
                    } else {
                        val num = requireView().findViewById<TextView>(R.id.num)
                        num.text = "x" + livePackage?.mGiftNum
                    }
                }
            }
        })
    }

    /**
     * Hides the card content and send area, shows the empty view, and sets verifyUidEnable to
     * false so the observer above disables send.
     */
    private fun showEmptyView() {
        val content = requireView().findViewById<LinearLayout>(R.id.content)
        content.visibility = View.GONE
        val send = requireView().findViewById<FrameLayout>(R.id.send_layout)
        send.visibility = View.GONE

        val linearLayout = requireView().findViewById<LinearLayout>(R.id.empty_view)
        linearLayout.visibility = View.VISIBLE

        mGiftViewModel.verifyUidEnable.value = false
    }

    /**
     * The dialog itself is the click listener for close, uid, rl_verify, verify and send; onClick
     * tells them apart by comparing against freshly looked-up views.
     */
    private fun bindViews() {
        val image = requireView().findViewById<StaticImageView>(R.id.image)
        requireView().findViewById<TintImageView>(R.id.close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.uid).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_verify).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.verify).setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.send).setOnClickListener(this)

        livePackage?.let {
            ImageLoader.getInstance().loadImage(it.mCardImage, image)
            requireView().findViewById<TintTextView>(R.id.corner).text = it.mCornerMark
            requireView().findViewById<TextView>(R.id.name).text = it.mGiftName
            // A count of 2 shows "x2", while 0 or below shows the live_zero_gift string.
            requireView().findViewById<TextView>(R.id.num).text =
                    if (it.mGiftNum > 0) "x" + it.mGiftNum else context?.getString(R.string.live_zero_gift)
        }

        // In night mode the name turns grey only in landscape, while the send text turns grey in
        // either orientation.
        if (ThemeManager.isNightMode()) {
            when (getScreenMode(rootViewModel)) {
                PlayerScreenMode.LANDSCAPE -> requireView().findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#8E8E8E"))
                else -> {
                }
            }
            requireView().findViewById<TintTextView>(R.id.send).setTextColor(Color.parseColor("#8E8E8E"))
        }
    }

    override fun onClick(v: View?) {
        // Of the registered views, only close falls through to the final branch and dismisses.
        if (v == requireView().findViewById<RelativeLayout>(R.id.rl_verify) || v == requireView().findViewById<TextView>(R.id.uid)) {
            showUidInput()
        } else if (v == requireView().findViewById<TextView>(R.id.verify)) {
            mGiftViewModel.verifyUid(requireView().findViewById<TextView>(R.id.uid).text.toString())
        } else if (v == requireView().findViewById<TintTextView>(R.id.send)) {
            // The UID is taken from the field's text as it is now, not from the last verified
            // value.
            mGiftViewModel.sendCardToUid(livePackage, requireView().findViewById<TextView>(R.id.uid).text.toString())
        } else {
            dismissAllowingStateLoss()
        }

        // Runs after whichever branch was taken.
        logInfo { "onClick $v" }
    }

    private fun showUidInput() {
        val ctx = context
        // The input panel needs an Activity; with any other context the tap does nothing.
        if (ctx is Activity) {
            val panel = GiftCountInputDialog(
            ctx,
            ctx.getString(R.string.live_input_friends_uid),
            listOf(),
            0,
                {
                    val uid = it.toString()
                    // Only a changed UID resets state: it disables send until verified again and
                    // clears the tips; re-entering the same UID keeps the earlier verification.
                    if (uid != requireView().findViewById<TextView>(R.id.uid).text.toString()) {
                        requireView().findViewById<TextView>(R.id.uid).text = it.toString()
                        mGiftViewModel.verifyUidEnable.value = false
                        requireView().findViewById<TextView>(R.id.tips).text = ""
                        logInfo { "LiveBridgeInputPanel num : $it" }
                    }
                }
            )
            panel.show()
        }
    }

    override fun onStart() {
        // The window is set up before super.onStart, which shows the dialog.
        val dialog = dialog!!
        val window = dialog.window ?: return
        val ctx = window.context

        val isCancelableWhenInit = true
        this.isCancelable = isCancelableWhenInit; dialog.setCanceledOnTouchOutside(isCancelableWhenInit);
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
        window.setDimAmount(0.0f)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Live_Animation_PopPannel)
        // Full width, and the height is the screen height minus the status bar height; for
        // example, 1920 minus 72 gives 1848 px.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(ctx) - DisplayUtils.getStatusBarHeight(ctx))
        // The window is not resized when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 调试环境下输出 debug 日志，否则在日志级别允许时输出 info 日志
    private inline fun logDebug(message: () -> String) {
        // With forced logging the message goes out at debug; otherwise it goes out at info only
        // when both checked levels are enabled. The lambda runs only in a taken branch.
        val tag = getLogTag()
        if (LiveLog.isForceLog()) {
            BLog.d(tag, buildLogMessage(message) ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message) ?: "")
        }
    }

    private inline fun logInfo(message: () -> String) {
        val tag = getLogTag()
        // Because the function is inline, the message lambda is built only when this level check
        // passes.
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildLogMessage(message) ?: "")
        }
    }

    // 生成日志内容出错时只记录错误，不影响调用方
    private inline fun buildLogMessage(message: () -> String): String? {
        // An exception thrown while building the message is logged under "LiveLog" and becomes
        // null, which callers replace with an empty string.
        return try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
    }
}
