/*
 * Shows a gift-claim dialog that either runs a captcha to claim a gift code or, when not in
 * clipboard mode, goes straight to a "not downloaded" panel whose button opens the game's detail
 * page. A solved Gee captcha is sent through apiService, and the weakly held ResponseCallback
 * passes the result to handleResponse. A zero code fills the result panel with the gift code. Any
 * other code, a network failure or a WebView error shows a toast and closes the dialog through
 * showMessage. Both paths report once to the CaptchaResultListener through notifyResult, guarded
 * by the shared flags giftClaimed and callbackPending.
 */
package com.bilibili.biligame.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.ApiCall
import app.player.AppResources6
import app.player.CaptchaResultListener
import app.player.DownloadUtils
import app.player.GameNavigator
import app.player.GiftActionListener
import tv.danmaku.android.util.StringParseUtils
import app.player.SafeClickListener
import app.player.ToastHelper
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.hybrid.BiliWebViewClient
import com.bilibili.app.comm.bh.interfaces.AuthCredentials
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2
import com.bilibili.app.comm.bh.interfaces.WebRequest
import com.bilibili.app.comm.bh.interfaces.WebResourceError2
import com.bilibili.biligame.api.BiligameApiResponse
import com.bilibili.biligame.api.BiligameGiftCode
import com.bilibili.okretro.OkRetroGeneralCallback
import java.lang.ref.WeakReference
import tv.danmaku.android.log.BLog

/**
 * clipboardMode decides both the first screen in onShown and what the go button does, and callback
 * receives the single outcome report.
 */
class GiftCaptchaDialog(
    context: Context,
    private val giftId: String,
    private val gameBaseId: String,
    private val gameName: String,
    private val pkgName: String,
    private var callback: CaptchaResultListener?,
    private val clipboardMode: Boolean
) : CaptchaDialog(context) {

    /**
     * This flag is set only when the server returns code 0, and it picks updateText over onRetry
     * in notifyResult.
     */
    private var giftClaimed = false
    /**
     * This starts true and becomes false after the first notifyResult, or when a caller such as
     * GiftDialogLauncher.dismiss turns it off so that no report is sent.
     */
    private var callbackPending = true
    /**
     * The last enqueued gift request is kept so that cancelCaptchaRequest can cancel it, and each
     * new submission replaces it.
     */
    private var pendingRequest: ApiCall<*>? = null
    private var listener: GiftActionListener? = null

    fun setCallbackPending(callbackPending: Boolean) {
        this.callbackPending = callbackPending
    }

    fun setListener(listener: GiftActionListener?) {
        this.listener = listener
    }

    /**
     * This is the result panel that showSuccessState and showFailureState make visible in place of
     * the WebView.
     */
    private val mGiftContent by lazy {
        dialogView.findViewById<ConstraintLayout>(AppResources6.IdRes2.gift_result_content)
    }

    // In clipboard mode the gift code is copied and the game launched; otherwise the game page is opened.
    private val mGoTv by lazy {
        val goView = dialogView.findViewById<TextView>(AppResources6.IdRes2.gift_button_go)
        // The listener is attached once, on the first access to mGoTv, which happens inside
        // showSuccessState or showFailureState.
        goView.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                if (isClipboardMode()) {
                    try {
                        val giftCodeView = mGiftContent?.findViewById<TextView>(AppResources6.IdRes2.info_message)
                        // The code is read back from info_message, which only showSuccessState
                        // fills.
                        val giftCode = giftCodeView?.text.toString()
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("gift code", giftCode)
                        clipboard?.setPrimaryClip(clip)
                        // The app is launched with pkgName and gameName, and in this branch the
                        // dialog stays open.
                        DownloadUtils.launchApp(goView.context, getPkgName(), showLoadingImage())

                        getLoadingImage()?.onGiftDownloadRequested(initWebView())
                    } catch (e: Throwable) {
                        // A failure while copying or launching is only logged, so the listener
                        // call above may not run.
                        BLog.e("BaseCaptchaDialog", e)
                    }

                } else {
                    getLoadingImage()?.onGiftDownloadRequested(initWebView())
                    // gameBaseId is parsed as an int to pick the detail page, and the dialog
                    // closes afterwards.
                    GameNavigator.openGameDetail(goView.context, StringParseUtils.parseInt(initWebView()))
                    dismiss()
                }
            }
        })
        goView
    }

    private val mBgView: View? by lazy {
        dialogView.findViewById<View>(AppResources6.IdRes2.captcha_main)
    }

    /**
     * In non-clipboard mode the captcha is never loaded and the failure panel shows at once.
     */
    override fun onShown() {
        if (!clipboardMode) {
            showFailureState()
        } else {
            loadCaptcha()
        }
    }

    override fun createView(): View {
        return LayoutInflater.from(mContext).inflate(AppResources6.LayoutIds.biligame_dialog_gift_captcha_new, null)
    }

    override fun onViewCreated(root: View?) {
        super.onViewCreated(root)
        root?.findViewById<View>(AppResources6.IdRes2.gift_button_close)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
            }
        })
    }

    /**
     * These accessors return constructor values and the listener: gameBaseId, gameName, the
     * GiftActionListener and pkgName.
     */
    fun initWebView(): String {
        return this@GiftCaptchaDialog.gameBaseId
    }

    fun showLoadingImage(): String {
        return this@GiftCaptchaDialog.gameName
    }

    fun getLoadingImage(): GiftActionListener? {
        return this@GiftCaptchaDialog.listener
    }

    fun getPkgName(): String {
        return this@GiftCaptchaDialog.pkgName
    }

    fun isClipboardMode(): Boolean {
        return this@GiftCaptchaDialog.clipboardMode
    }

    /**
     * This also cancels the in-flight gift request, so a cancelled captcha gets no late response.
     */
    override fun cancelCaptchaRequest() {
        super.cancelCaptchaRequest()
        pendingRequest?.cancel()
    }

    /**
     * Any error event shown here closes the dialog through showMessage, and because giftClaimed is
     * still false the callback gets onRetry.
     */
    override fun createWebViewClient(): BiliWebViewClient? {
        return object : BiliWebViewClient() {
            override fun onPageStarted(view: BiliWebView?, url: String?) {
                super.onPageStarted(view, url)
                hideLoadingImage()
            }

            override fun onReceivedRequestError(view: BiliWebView?, request: WebRequest?, error: WebResourceError2?) {
                super.onReceivedRequestError(view, request, error)
                showMessage(mContext.getString(AppResources6.StringIds.biligame_network_exception))
            }

            override fun onHttpAuthRequest(view: BiliWebView?, handler: HttpAuthHandler2?, response: AuthCredentials?) {
                super.onHttpAuthRequest(view, handler, response)
                showMessage(mContext.getString(AppResources6.StringIds.biligame_network_exception))
            }
        }
    }

    override fun onError(error: Throwable) {
        super.onError(error)
        showMessage(mContext.getString(AppResources6.StringIds.biligame_network_exception))
    }

    override fun submitGeeCaptcha(challenge: String?, gt: String?, secCode: String?, validate: String?) {
        // Any earlier request is cancelled first, so at most one gift request is in flight.
        cancelCaptchaRequest()
        val request = apiService.giftWithGeeCaptcha(giftId, challenge, gt, secCode, validate, 1)
        request.enqueue(ResponseCallback(this))
        pendingRequest = request
    }

    /**
     * Image captchas are never sent, and the dialog always shows an error and closes.
     */
    override fun submitImageCaptcha(value: String?, key: String?) {
        showMessage(context.getString(AppResources6.StringIds.biligame_gift_image_captcha_error))
    }

    override fun onClose() {
        dismiss()
    }

    /**
     * Toasts, reports the outcome and closes, which is the shared exit for every error path.
     */
    private fun showMessage(message: String) {
        ToastHelper.showShort(context, message)
        notifyResult()
        dismiss()
    }

    /**
     * Shows the undownloaded panel, sets the button text to download and hides the code line.
     */
    private fun showFailureState() {
        mGiftContent.visibility = View.VISIBLE
        webView?.visibility = View.INVISIBLE
        hideLoadingImage()

        mGoTv.visibility = View.VISIBLE
        mGoTv.setText(AppResources6.StringIds.biligame_gift_download)
        val info_title = mGiftContent.findViewById<TextView>(AppResources6.IdRes2.info_title)
        val message = mGiftContent.findViewById<TextView>(AppResources6.IdRes2.info_message)
        message.visibility = View.GONE
        val gift_image_tv = mGiftContent.findViewById<ImageView>(AppResources6.IdRes2.gift_image_tv)
        val gift_image_gift = mGiftContent.findViewById<ImageView>(AppResources6.IdRes2.gift_image_gift)
        info_title.setText(AppResources6.StringIds.biligame_gift_undownload)
        gift_image_tv.setImageResource(AppResources6.DrawableRes2.biligame_tv_failed)
        gift_image_gift.setImageResource(AppResources6.DrawableRes2.biligame_gift_failure)


        // The failure panel uses the shorter height resource, while success uses the taller one.
        mBgView?.layoutParams?.height = context.resources.getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_150)
    }

    // Reports the outcome to the callback at most once.
    private fun notifyResult() {
        // For example, after a success the callback gets updateText(gameBaseId, giftId), and any
        // later notifyResult from showMessage does nothing.
        if (callbackPending) {
            callback?.let {
                if (giftClaimed) {
                    it.updateText(gameBaseId, giftId)
                } else {
                    it.onRetry()
                }
            }

            callbackPending = false
        }
    }

    /**
     * Fills the panel with the claimed code and leaves the dialog open so that the go button can
     * use it.
     */
    private fun showSuccessState(giftCode: String) {
        mGiftContent.visibility = View.VISIBLE
        webView?.visibility = View.INVISIBLE
        hideLoadingImage()

        mGoTv.visibility = View.VISIBLE
        mGoTv.setText(AppResources6.StringIds.biligame_gift_go)
        val info_title = mGiftContent?.findViewById<TextView>(AppResources6.IdRes2.info_title)
        val info_message = mGiftContent?.findViewById<TextView>(AppResources6.IdRes2.info_message)
        val gift_image_tv = mGiftContent?.findViewById<ImageView>(AppResources6.IdRes2.gift_image_tv)
        val gift_image_gift = mGiftContent?.findViewById<ImageView>(AppResources6.IdRes2.gift_image_gift)

        info_title?.setText(AppResources6.StringIds.biligame_gift_success)
        info_message?.visibility = View.VISIBLE
        info_message?.text = giftCode
        gift_image_tv?.setImageResource(AppResources6.DrawableRes2.biligame_tv_success)
        gift_image_gift?.setImageResource(AppResources6.DrawableRes2.biligame_gift_success)


        mBgView?.layoutParams?.height = context.resources.getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_180)

        notifyResult()
    }


    /**
     * The dialog is held weakly, so a pending request does not keep a closed dialog in memory, and
     * results that arrive after it is collected are dropped.
     */
    private class ResponseCallback(dialog: GiftCaptchaDialog) : OkRetroGeneralCallback<BiligameApiResponse<BiligameGiftCode>>() {
        private val dialogRef = WeakReference(dialog)

        override fun onSuccess(result: BiligameApiResponse<BiligameGiftCode>) {
            dialogRef?.get()?.handleResponse(result)
        }

        override fun onError(error: Throwable) {
            dialogRef?.get()?.let {
                it.showMessage(it.context.getString(AppResources6.StringIds.biligame_network_exception))
            }
        }

    }

    /**
     * Code 0 counts as a claim. Any other code shows the server message, or the generic network
     * error string when that message is empty.
     */
    private fun handleResponse(result: BiligameApiResponse<BiligameGiftCode>) {
        when (result.code) {
            0 -> {
                giftClaimed = true
                showSuccessState(result.data.giftCode)
            }
            else -> {
                if (TextUtils.isEmpty(result.message)) {
                    showMessage(mContext.getString(AppResources6.StringIds.biligame_network_error))
                } else {
                    showMessage(result.message)
                }
            }
        }
    }
}
