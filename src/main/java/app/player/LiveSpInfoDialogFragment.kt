/*
 * Shows a dialog for a pay-live room whose access check failed, and picks its image, text and
 * buttons from an error code in the arguments. newInstance packs the values into a Bundle and
 * onCreate unpacks them. onViewCreated sizes the window and wires the views, while onStart and
 * onConfigurationChanged apply that size. Every user choice goes out through LiveSpInfoListener,
 * and no shown path dismisses the dialog itself.
 */
package app.player

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.DialogFragment
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayLiveInfo
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.utils.dpToPx

import java.text.SimpleDateFormat

import kotlin.properties.Delegates

import tv.danmaku.android.log.BLog

class LiveSpInfoDialogFragment: DialogFragment() {
    private lateinit var mRootView: View
    /**
     * May be null; only its endTime is read, to fill the end-time tip for codes 5001 and 5004.
     */
    private var payLiveInfo: NorraRiaPayLiveInfo? = null

    private var listener: LiveSpInfoListener? = null

    /**
     * Pixels or LayoutParams constants computed by updateWindowSize; both stay 0 until it runs.
     */
    private var windowWidth: Int = 0
    private var windowHeight: Int = 0
    private var isLandscape = false
    private var roomId = 0

    private var countDownTimer: CountDownTimer? = null

    /**
     * The host handles every outcome through these callbacks; with a null listener, taps and back
     * presses do nothing.
     */
    interface LiveSpInfoListener {
        fun onClose()

        fun onGotoBuy()

        fun onLogin()

        fun onRetry()
    }

    /**
     * Set only in onCreate from the arguments. Reading one first, or when arguments are null,
     * throws IllegalStateException, so the fragment must be built through newInstance.
     */
    private var mScreenMode by Delegates.notNull<Int>()
    private var mErrorCode by Delegates.notNull<Int>()
    private var mErrorMessage by Delegates.notNull<String>()

    companion object LiveSpInfoFactory {
        // Each value goes under a fixed key that onCreate reads back, also after the system
        // recreates the fragment.
        fun newInstance(roomId: Long, screenMode: Int, errorCode: Int, errorMessage: String, payLiveInfo: NorraRiaPayLiveInfo?): LiveSpInfoDialogFragment {
            val fragment = LiveSpInfoDialogFragment()
            val args = Bundle()
            args.putInt("bundle_key_screen_mode", screenMode)
            args.putInt("bundle_live_room_auth_error_code", errorCode)
            args.putLong(
                "room_id",
                roomId
            )
            args.putString("bundle_live_room_auth_error_message", errorMessage)
            args.putParcelable("bundle_live_room_pay_live_info", payLiveInfo)
            fragment.arguments = args
            return fragment
        }

    }

    fun setListener(listener: LiveSpInfoListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            payLiveInfo = getParcelable("bundle_live_room_pay_live_info")
            mScreenMode = getInt("bundle_key_screen_mode")
            mErrorCode = getInt("bundle_live_room_auth_error_code")
            mErrorMessage = getString("bundle_live_room_auth_error_message")
            roomId = getLong("room_id").toInt()
            isLandscape = mScreenMode == 1
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.bili_live_layout_live_room_sp_live_dialog, container, false)
        return mRootView
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated, so updateWindowSize has already replaced the initial 0 by 0
        // size passed to setLayout.
        dialog.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//禁止状态栏弹出
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)); //设置dialog的背景色
            setLayout(windowWidth, windowHeight)
        }
    }

    private fun updateWindowSize(){
        // Landscape gets a fixed 375dp width in pixels, or WRAP_CONTENT when there is no context;
        // the height always wraps its content.
        windowWidth = if (isLandscape) {
            //横屏
            context?.dpToPx(375f) ?: ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            //竖屏
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateWindowSize()
        // Outside touches are ignored here and the back key is intercepted below, so only the
        // host, reacting to callbacks, closes the dialog.
        dialog.setCanceledOnTouchOutside(false)

        // Back is consumed even when listener is null, so the system never dismisses the dialog
        // with it; other keys fall through.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                listener?.onClose()
                return@setOnKeyListener true
            }
            false
        }

        val errorImg = view.findViewById<ImageView>(R.id.iv_error_img)
        val messageTv = view.findViewById<TextView>(R.id.tv_message)
        val bottomButtonLayout = view.findViewById<View>(R.id.ll_two_buttons)
        val negativeTv = view.findViewById<TextView>(R.id.tv_negative)
        val positiveTv = view.findViewById<TextView>(R.id.tv_positive)
        val gotoBuyTv = view.findViewById<TextView>(R.id.tv_goto_buy)
        val backTv = view.findViewById<TextView>(R.id.tv_back)
        val liveEndTipsTv = view.findViewById<TextView>(R.id.tv_tips)
        val bottomSpace = view.findViewById<View>(R.id.bottom_space_holder)

        // Set first so each branch keeps it, except the fallback branch, which replaces it with
        // the generic retry text.
        messageTv.setText(mErrorMessage)
        // The branches only choose which rows, links, tips and spacer show. The positive button's
        // action is chosen separately, from the same code, in its click listener below.
        when (mErrorCode) {
           1005 -> {//未登录
                bottomButtonLayout.visibility = View.VISIBLE
                backTv.visibility = View.GONE
                positiveTv.text = getString(R.string.live_sp_dialog_login)
                gotoBuyTv.visibility = View.GONE
                bottomSpace.visibility = View.VISIBLE
                errorImg.setImageResource(R.drawable.live_ic_sp_sorry)
            }
            5001 -> {//用户未购买
                bottomButtonLayout.visibility = View.VISIBLE
                backTv.visibility = View.GONE
                positiveTv.text = getString(R.string.live_sp_dialog_goto_buy)
                gotoBuyTv.visibility = View.VISIBLE
                bottomSpace.visibility = View.GONE

                // Turns the goto-buy view into an underlined link whose tap calls onRetry.
                showRetryAuthLink(gotoBuyTv)

                val dateFormat = SimpleDateFormat("MM月dd日 HH:mm")
                // The tip stays hidden when there is no pay info or no end time.
                payLiveInfo?.endTime?.let { endTime ->
                    liveEndTipsTv.text =
                            context?.getString(R.string.live_sp_dialog_live_end_time, dateFormat.format(endTime))
                    liveEndTipsTv.visibility = View.VISIBLE
                }

                errorImg.setImageResource(R.drawable.live_ic_sp_sorry)
            }
           5004 -> {//不可购买
                bottomButtonLayout.visibility = View.GONE
                backTv.visibility = View.VISIBLE
                gotoBuyTv.visibility = View.VISIBLE

                showRetryAuthLink(gotoBuyTv)

                val dateFormat = SimpleDateFormat("MM月dd日 HH:mm")
                payLiveInfo?.endTime?.let { endTime ->
                    liveEndTipsTv.text =
                            context?.getString(R.string.live_sp_dialog_live_end_time, dateFormat.format(endTime))
                    liveEndTipsTv.visibility = View.VISIBLE
                }
                errorImg.setImageResource(R.drawable.live_ic_sp_sorry)

                reportCanNotBuy()
            }
           5002 -> {//只显示返回按钮
                bottomButtonLayout.visibility = View.GONE
                backTv.visibility = View.VISIBLE
                gotoBuyTv.visibility = View.GONE
                bottomSpace.visibility = View.VISIBLE
                errorImg.setImageResource(R.drawable.live_ic_sp_sorry)
            }
            else -> {
                bottomButtonLayout.visibility = View.VISIBLE
                backTv.visibility = View.GONE
                gotoBuyTv.visibility = View.GONE
                bottomSpace.visibility = View.VISIBLE
                messageTv.text = getString(R.string.live_sp_dialog_error_pls_retry)
                positiveTv.text = "5s"
                startCountdown(positiveTv)
                errorImg.setImageResource(R.drawable.live_ic_sp_sorry)
            }
        }

        negativeTv.setOnClickListener {
            listener?.onClose()
        }

        backTv.setOnClickListener {
            listener?.onClose()
        }

        // 1005 asks the host to log in and 5001 to buy; every other code, including the countdown
        // case, retries the auth request.
        positiveTv.setOnClickListener {
            when (mErrorCode) {
                1005 -> {//登录
                    listener?.onLogin()
                }
                5001 -> {//去购买
                    listener?.onGotoBuy()
                }
                else -> {
                    BLog.e("LiveRoomSpInfoDialogFragment", "unknown error($mErrorCode) need retry auth request ")
                    listener?.onRetry()
                }
            }

        }


    }

    private fun reportCanNotBuy() {
        EventReporter.report(LiveClickEventTask.Builder()
                .setImmediately(true)
                .setEventId("paylive_canotbuy_show")
                .setParams(ReporterMap().addParams("roomid", roomId)).build())
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration counts as portrait. The size is then recomputed and reapplied so
        // the width fits the new orientation.
        isLandscape = newConfig?.let {
            it.orientation == Configuration.ORIENTATION_LANDSCAPE
        } ?: false

        updateWindowSize()
        dialog.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //禁止状态栏弹出
            setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            setLayout(windowWidth, windowHeight)
        }
    }

    private fun startCountdown(tv: TextView) {
        // Cancelling first keeps a single timer updating the button.
        countDownTimer?.cancel()
        countDownTimer = object: CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv.isEnabled = false
                // Integer division rounds down, so +1 rounds up: 4990 ms left gives 4 + 1 = 5s,
                // and 999 ms gives 0 + 1 = 1s.
                tv.text = ((millisUntilFinished / 1000) + 1).toString() + "s"
            }

            // Re-enables the button so a tap can reach onRetry.
            override fun onFinish() {
                tv.isEnabled = true
                tv.text = getString(R.string.live_sp_dialog_retry)
            }
        }
        countDownTimer?.start()
    }

    private fun showRetryAuthLink(textView: TextView) {
        val linkStr = getString(R.string.live_sp_dialog_tips_retry_auth)
        val spannableStr = SpannableString(linkStr)
        // The span covers the whole text and only styles it with the secondary theme color and an
        // underline. Its onClick is empty; taps go to the view's click listener below.
        spannableStr.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                //do nothing!
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ThemeUtils.getThemeColor(context, R.color.theme_color_secondary)
                ds.isUnderlineText = true
            }

        }, 0, spannableStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableStr
        textView.setOnClickListener {
            listener?.onRetry()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks from updating the button of a destroyed fragment.
        countDownTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
