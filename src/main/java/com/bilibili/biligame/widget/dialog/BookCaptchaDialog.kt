/*
 * Runs the game-booking flow inside a captcha dialog: onShown either loads the captcha or, for a
 * repeat booking, goes straight to the success panel. The solved captcha arrives through
 * submitGeeCaptcha or submitImageCaptcha, which send a booking request whose BookCaptchaCallback
 * passes the server response to handleResult or showError. Those pick one of three result panels
 * (plain success, success with share, failure), and each panel swaps the web view for the result
 * content, resizes the background view and may call notifyResult. The pending and succeeded flags
 * are shared state: notifyResult informs the listener at most once per captcha attempt, and the
 * retry button re-arms pending before loading a new captcha.
 */
package com.bilibili.biligame.widget.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.ApiCall
import app.player.ApiServiceFactory
import app.player.Callback
import app.player.GameNavigator
import app.player.GlobalEventBus
import common.R
import app.player.SafeClickListener
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.hybrid.BiliWebViewClient
import com.bilibili.app.comm.bh.interfaces.AuthCredentials
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2
import com.bilibili.app.comm.bh.interfaces.WebRequest
import com.bilibili.app.comm.bh.interfaces.WebResourceError2
import com.bilibili.biligame.api.BiligameApiResponse
import com.bilibili.biligame.api.BiligameApiService
import com.bilibili.biligame.api.call.ResultCallback
import com.bilibili.biligame.helper.ErrorMessages
import com.bilibili.biligame.report.ReportHelper
import com.bilibili.biligame.web.JavaScriptParams
import java.lang.ref.WeakReference

class BookCaptchaDialog(
        context: Context, private val gameId: Int, private val listener: Callback?, private val bookAgain: Boolean,
        private val adSource: String) : CaptchaDialog(context) {
    /**
     * Last booking request sent, kept so cancelCaptchaRequest can cancel it before a new one is
     * enqueued or when the base class cancels.
     */
    private var currentCall: ApiCall<*>? = null
    private val mBookContent by lazy { dialogView.findViewById<ConstraintLayout>(R.id.book_result_content) }
    /**
     * Retry button; its click listener is set on first access, which happens in showSuccess,
     * showFailure or showSuccessWithShare. A click re-arms pending so the next result reaches the
     * listener again, hides the result panel and reloads the captcha in the web view.
     */
    private val mRetryTv by lazy {
        (dialogView.findViewById(R.id.book_button_retry) as TextView).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View) {
                    pending = true
                    mBookContent.visibility = View.INVISIBLE
                    webView?.visibility = View.VISIBLE
                    loadCaptcha()
                }
            })
        }
    }
    /**
     * Share button, made visible only by showSuccessWithShare; clicking it dismisses the dialog
     * and may open the game detail page.
     */
    private val mShareTv by lazy {
        (dialogView.findViewById(R.id.book_button_share) as TextView).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View) {
                    dismissAndOpen()
                }
            })
        }
    }
    private val mTitleTv by lazy { dialogView.findViewById<TextView>(R.id.info_title) }
    private val mMessageTv by lazy { dialogView.findViewById<TextView>(R.id.info_message) }
    private val mBookResultMainIv by lazy { dialogView.findViewById<ImageView>(R.id.book_image_tv) }
    private val mBookResultIv by lazy { dialogView.findViewById<ImageView>(R.id.book_image_book) }
    private val mBgView by lazy { dialogView.findViewById<View>(R.id.captcha_main) }
    /**
     * Set only for server code 0 or a repeat booking; notifyResult reads it to choose between
     * onSelect and refresh.
     */
    private var succeeded = false
    private val mShareMessageTv by lazy { dialogView.findViewById<TextView>(R.id.share_message) }
    /**
     * True while the current attempt's outcome has not been reported; notifyResult clears it and
     * the retry button sets it again, so each attempt reports once.
     */
    private var pending = true
    /**
     * For a repeat booking no captcha is loaded; the success panel is shown directly, and because
     * showSuccess skips notifyResult when bookAgain is true, the listener is not called.
     */
    override fun onShown() {
        if (!bookAgain) {
            loadCaptcha()
        } else {
            succeeded = true
            showSuccess(context.getString(R.string.biligame_book_again))
        }
    }

    override fun createView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.biligame_dialog_book_captcha_new, null)
    }

    override fun onViewCreated(parent: View?) {
        super.onViewCreated(parent)
        parent?.findViewById<View>(R.id.book_button_close)?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })
    }

    /**
     * Cancels the base class's request and then this dialog's booking call, so a stale response
     * cannot arrive after a new submission.
     */
    override fun cancelCaptchaRequest() {
        super.cancelCaptchaRequest()
        currentCall?.cancel()
    }

    /**
     * Maps web view failures to error codes: a request error shows the "web" message and an HTTP
     * auth request shows "web_ssl"; page start hides the loading image.
     */
    override fun createWebViewClient(): BiliWebViewClient? {
        return object : BiliWebViewClient() {
            override fun onPageStarted(view: BiliWebView?, url: String?) {
                super.onPageStarted(view, url)
                hideLoadingImage()
            }

            override fun onReceivedRequestError(view: BiliWebView?, request: WebRequest?, error: WebResourceError2?) {
                super.onReceivedRequestError(view, request, error)
                showErrorCode("web")
            }

            override fun onHttpAuthRequest(view: BiliWebView?, handler: HttpAuthHandler2?, error: AuthCredentials?) {
                super.onHttpAuthRequest(view, handler, error)
                showErrorCode("web_ssl")
            }

        }
    }

    override fun onError(error: Throwable) {
        super.onError(error)
        showError(error)
    }

    /**
     * Cancels any earlier request, then sends the gee captcha values with report extras, app id,
     * ad source and IS_FORCE_CAPTCHA; the callback is bound to this dialog and gameId.
     */
    override fun submitGeeCaptcha(challenge: String?, validate: String?, seccode: String?, ext: String?) {
        cancelCaptchaRequest()
        val reportHelper = ReportHelper.getInstance(context.applicationContext)
        val reportExtra = reportHelper.buildExtraJson()
        val appId = reportHelper.appId
        val call = apiService.bookWithGeeCaptcha(gameId, challenge, validate, seccode, ext, IS_FORCE_CAPTCHA, adSource, reportExtra, appId)
        call.enqueue(BookCaptchaCallback(this, gameId))
        currentCall = call
    }

    /**
     * Same flow as submitGeeCaptcha but for an image captcha code and token, and without the force
     * flag.
     */
    override fun submitImageCaptcha(code: String?, token: String?) {
        cancelCaptchaRequest()
        val reportHelper = ReportHelper.getInstance(context.applicationContext)
        val reportExtra = reportHelper.buildExtraJson()
        val appId = reportHelper.appId
        val call = apiService.bookWithImageCaptcha(gameId, code, token, adSource, reportExtra, appId)
        call.enqueue(BookCaptchaCallback(this, gameId))
        currentCall = call
    }

    /**
     * Smallest result layout, with the background at biligame_dip_110 and neither retry nor share
     * button visible.
     */
    private fun showSuccess(message: String?) {
        mBookContent.visibility = View.VISIBLE
        webView?.visibility = View.INVISIBLE
        mRetryTv.visibility = View.INVISIBLE
        mBgView?.run {
            val lp = this.layoutParams
            lp?.height = this@BookCaptchaDialog.context.resources.getDimensionPixelOffset(R.dimen.biligame_dip_110)
        }
        mTitleTv.setText(R.string.biligame_book_congratulation)
        mMessageTv.paint.isFakeBoldText = true
        mMessageTv.text = message
        mBookResultMainIv.setImageResource(R.drawable.biligame_tv_success)
        mBookResultIv.setImageResource(R.drawable.biligame_book_success)
        if (!bookAgain) {
            notifyResult()
        }
    }

    /**
     * Looks up the title and message for a string error code under the "book_captcha_title" and
     * "book_captcha" keys.
     */
    private fun showErrorCode(errorCode: String) {
        showFailure(ErrorMessages.getInstance(mContext).getMessage("book_captcha_title", errorCode),
                ErrorMessages.getInstance(mContext).getMessage("book_captcha", errorCode))
    }

    /**
     * Same as showErrorCode but derives the messages from a Throwable; not private because
     * BookCaptchaCallback.onFailure calls it.
     */
    fun showError(error: Throwable?) {
        showFailure(ErrorMessages.getInstance(mContext).getErrorMessage("book_captcha_title", error),
                ErrorMessages.getInstance(mContext).getErrorMessage("book_captcha", error))
    }

    /**
     * Failure layout, with the retry button visible and the background at biligame_dip_150.
     * notifyResult runs with succeeded as it stands, so unless an earlier success set it, the
     * listener gets refresh.
     */
    private fun showFailure(title: String, message: String) {
        hideLoadingImage()
        mBookContent.visibility = View.VISIBLE
        webView?.visibility = View.INVISIBLE
        mRetryTv.visibility = View.VISIBLE
        mBgView?.run {
            val lp = this.layoutParams
            lp?.height = this@BookCaptchaDialog.context.resources.getDimensionPixelOffset(R.dimen.biligame_dip_150)
        }
        mTitleTv.text = title
        mMessageTv.text = message
        mMessageTv.paint.isFakeBoldText = true
        mBookResultMainIv.setImageResource(R.drawable.biligame_tv_failed)
        mBookResultIv.setImageResource(R.drawable.biligame_book_failure)
        notifyResult()
    }

    /**
     * With pending true and a listener, a success posts the booking notify event and calls
     * onSelect, while anything else calls refresh; pending is then cleared. With a null listener
     * nothing happens and pending stays true.
     */
    private fun notifyResult() {
        if (pending && listener != null) {
            if (succeeded) {
                sendNotify(gameId)
                listener.onSelect(gameId)
            } else {
                listener.refresh()
            }
            pending = false
        }
    }

    /**
     * Largest result layout (biligame_dip_170), showing the share button and share message and
     * hiding retry.
     */
    private fun showSuccessWithShare(message: String?) {
        mBookContent.visibility = View.VISIBLE
        webView?.visibility = View.INVISIBLE
        hideLoadingImage()
        mRetryTv.visibility = View.INVISIBLE
        mShareTv.visibility = View.VISIBLE
        mBgView?.run {
            val lp = this.layoutParams
            lp?.height = this@BookCaptchaDialog.context.resources.getDimensionPixelOffset(R.dimen.biligame_dip_170)
        }
        mTitleTv.setText(R.string.biligame_book_congratulation)
        mMessageTv.text = message
        mMessageTv.paint.isFakeBoldText = true
        mBookResultMainIv.setImageResource(R.drawable.biligame_tv_success)
        mBookResultIv.setImageResource(R.drawable.biligame_book_success)
        mShareMessageTv.visibility = View.VISIBLE
        notifyResult()
    }

    /**
     * Dispatches on the server code. For example, 0 sets succeeded and shows success with share,
     * so notifyResult calls onSelect; -905 shows the same layout with the message looked up for
     * "-905" but leaves succeeded false, so the listener gets refresh; -105 and any unlisted code
     * show the failure panel; -101 only opens login and changes no panel.
     */
    private fun handleResult(response: BiligameApiResponse<JSONObject>) {
        when (response.code) {
            -905 -> {
                showSuccessWithShare(ErrorMessages.getInstance(mContext).getMessage("book_captcha", response.code.toString()))
            }
            -105 -> showErrorCode(response.code.toString())
            // not logged in: open login with request code 1000
            -101 -> GameNavigator.openLogin(context, 1000)
            0 -> {
                succeeded = true
                showSuccessWithShare(mContext.getString(R.string.biligame_book_success))
            }
            else -> showErrorCode(response.code.toString())
        }
    }

    /**
     * Dismisses first, then opens the auto-share game detail page only when there is no listener
     * or the listener reports it cannot handle gameId.
     */
    private fun dismissAndOpen() {
        dismiss()
        if (listener == null || !listener.canHandle(gameId)) {
            GameNavigator.openGameDetailAutoShare(mContext, gameId)
        }
    }

    override fun onClose() {
        dismiss()
    }

    companion object {
        private const val IS_FORCE_CAPTCHA = 1

        /**
         * Posts a single NotifyInfo for gameId on the global event bus; any Throwable is
         * swallowed, so callers are unaffected.
         */
        fun sendNotify(gameId: Int) {
            try {
                val notifyInfoList = ArrayList<JavaScriptParams.NotifyInfo>()
                notifyInfoList.add(JavaScriptParams.NotifyInfo(1, true, gameId.toString()))
                GlobalEventBus.getInstance().post(notifyInfoList)
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    /**
     * Holds the dialog through a WeakReference, so the in-flight request does not keep it
     * reachable.
     */
    private class BookCaptchaCallback internal constructor(dialog: BookCaptchaDialog, private val gameId: Int) : ResultCallback<BiligameApiResponse<JSONObject>>() {
        private val dialogRef: WeakReference<BookCaptchaDialog>

        init {
            dialogRef = WeakReference(dialog)
        }

        /**
         * If the dialog is gone, a successful booking still posts the notify event. In both cases
         * a successful booking sends a second request that marks the game as followed, and if that
         * succeeds, another NotifyInfo with state 1 is posted; a failure of that request is
         * ignored.
         */
        override fun onSuccess(response: BiligameApiResponse<JSONObject>) {
            val dialog = dialogRef.get()
            if (dialog != null) {
                dialog.handleResult(response ?: throw NullPointerException())
            } else if (response?.isSuccess == true) {
                sendNotify(gameId)
            }
            if (response?.isSuccess == true) {
                val apiService = ApiServiceFactory.createService(BiligameApiService::class.java)
                apiService.modifyFollowGameStatus(gameId, 1)
                        .enqueue(object : ResultCallback<BiligameApiResponse<JSONObject>>() {
                            override fun onSuccess(result: BiligameApiResponse<JSONObject>) {
                                if (result.isSuccess) {
                                    val notifyInfoList = ArrayList<JavaScriptParams.NotifyInfo>()
                                    val notifyInfo = JavaScriptParams.NotifyInfo(8, true, gameId.toString())
                                    notifyInfo.state = 1.toByte()
                                    notifyInfoList.add(notifyInfo)
                                    GlobalEventBus.getInstance().post(notifyInfoList)
                                }
                            }

                            override fun onFailure(t: Throwable) {

                            }
                        })
            }
        }

        /**
         * The error panel is shown only if the dialog is still reachable.
         */
        override fun onFailure(error: Throwable?) {
            val dialog = dialogRef.get()
            dialog?.showError(error)
        }
    }
}
