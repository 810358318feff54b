/*
 * Shows a live-room dialog for a danmaku lottery, which is either a join prompt or a countdown
 * once joined. The companion show() attaches the dialog with a lottery already set. Then
 * onViewCreated finds the views, picks a state from hasJoined() and starts watching the room's
 * follow flag. The not-joined state offers a send button, which calls the join API and dismisses,
 * and a follow toggle backed by the user view model. The joined state runs a one-second RxJava
 * timer, which onDestroyView cancels.
 */
package app.player

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.okretro.GeneralResponse
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import tv.danmaku.android.log.BLog
import java.util.concurrent.TimeUnit
import com.bilibili.norraria.videoliveplayer.ui.requireView
import com.bilibili.norraria.videoliveplayer.ui.live.base.logI
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge

class LiveDanmakuLotteryInfoDialog : LiveRoomDialogFragment(), LogTagProvider {

  companion object {
    fun show(host: FragmentActivity, info: LiveDanmakuLottery) {
      try {
        // The lottery is assigned before the transaction is committed, so onViewCreated finds it
        // when the view is built.
        LiveDanmakuLotteryInfoDialog().apply {
          this.lottery = info
        }.let {
          // commitAllowingStateLoss lets the dialog attach even after the host has saved its
          // state; any exception from the transaction is only logged, and only when LiveLog level
          // 1 is enabled.
          host.supportFragmentManager
              .beginTransaction()
              .add(it, "LiveDanmakuLotteryInfoDialog")
              .commitAllowingStateLoss()
        }
      } catch (e: Exception) {
        if (LiveLog.isLevelEnabled(1)) {
          BLog.e("LiveDanmakuLotteryInfoDialog", "show error", e)
        }
      }
    }
  }

  /**
   * Stays null unless show() sets it; with null, onViewCreated skips binding, and the award and
   * timer areas stay hidden.
   */
  private var lottery: LiveDanmakuLottery? = null
  private lateinit var mTextAwardInfo: TextView
  private lateinit var mTimerGroup: ViewGroup
  private lateinit var mTextJoined: TextView
  private lateinit var mTextTimer: TextView
  private lateinit var mActionDone: TextView
  private lateinit var mActionFollow: TextView
  /**
   * Holds the running countdown so startTimer and onDestroyView can cancel it.
   */
  private var timerSubscription: Subscription? = null
  override fun getLogTag(): String = "LiveDanmakuLotteryInfoDialog"

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(
        R.layout.live_dialog_danmaku_lottery_info,
        container,
        false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // bindViews must run first, because bindLottery and the follow observer write to the lateinit
    // fields, and reading them before assignment throws.
    bindViews(view)
    lottery?.let(this::bindLottery)
    observeFollowState()
  }

  private fun bindViews(view: View) {
    mTextAwardInfo = view.findViewById(R.id.text_award_info)
    mTimerGroup = view.findViewById(R.id.timer_group)
    mTextJoined = view.findViewById(R.id.text_joined)
    mTextTimer = view.findViewById(R.id.text_timer)
    mActionDone = view.findViewById(R.id.action_done)
    mActionFollow = view.findViewById(R.id.action_follow)
    view.findViewById<ImageView>(R.id.action_close).setOnClickListener {
      dismissAllowingStateLoss()
    }

    // Both content areas start hidden and the action texts blank; bindLottery then reveals exactly
    // one area through showJoinedState or showAwardState.
    mTextAwardInfo.visibility = View.GONE
    mTimerGroup.visibility = View.GONE

    mActionDone.text = ""
    mActionFollow.text = ""
  }

  private fun observeFollowState() {
    // Null emissions are ignored, and the button is rebound only while the lottery is known and
    // not joined, so a joined dialog keeps its follow button hidden.
    rootViewModel.roomData.isFollowed
        .observe(this, "LiveDanmakuLotteryInfoDialog", Observer<Boolean> {
          if (it == null) return@Observer
          if (isNotJoined()) {
            bindFollowState(it)
          } else {
            logI { "observeFollowState, but should not show follow button" }
          }
        })
  }

  /**
   * Each state wires the click to the opposite action: a followed anchor's button unfollows, and
   * an unfollowed anchor's button follows.
   */
  private fun bindFollowState(follow: Boolean) {
    logI { "bindFollowState, follow:$follow" }
    if (follow) {
      mActionFollow.setTextColor(ThemeUtils.getColorById(context, R.color.live_daynight_text_color_gray))
      mActionFollow.text = resolveString(R.string.live_is_followed)
      mActionFollow.setOnClickListener {
        updateFollowState(false)
      }
    } else {
      mActionFollow.setTextColor(ThemeUtils.getColorById(context, R.color.theme_color_secondary))
      mActionFollow.text = resolveString(R.string.live_damaku_dialog_follow_anchor)
      mActionFollow.setOnClickListener {
        updateFollowState(true)
      }
    }
  }

  private fun resolveString(@StringRes stringId: Int): String {
    // Falls back to a fixed string when the fragment has no context, so callers never get null.
    return context?.getString(stringId) ?: "'"
  }

  // False when no lottery is bound
  private fun isNotJoined() = lottery?.hasJoined() == false

  /**
   * Both branches fetch the user view model from the root view model's map by class and throw
   * IllegalStateException if it is absent or of another type.
   */
  private fun updateFollowState(follow: Boolean) {
    if (follow) {
      val model = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java]
      if (model !is LiveRoomUserViewModel) {
        throw IllegalStateException(LiveRoomUserViewModel::class.java.name + " was not injected !")
      }
      model.requestFollowUp()
    } else {
      val model = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java]
      if (model !is LiveRoomUserViewModel) {
        throw IllegalStateException(LiveRoomUserViewModel::class.java.name + " was not injected !")
      }
      model.requestUnFollowUp()
    }
  }

  private fun bindLottery(lottery: LiveDanmakuLottery) {
    if (lottery.awardIcon.isNotEmpty()) {
      ImageLoader.getInstance()
          .loadImage(
              lottery.awardIcon,
              requireView().findViewById<ScalableImageView>(R.id.award_image)
          )
    }

    // The award name is set in both states; the icon is loaded only when its URL is non-empty.
    requireView().findViewById<TextView>(R.id.award_name).text = lottery.awardName

    if (lottery.hasJoined()) {
      logI { "bindData.hasJoined" }
      showJoinedState(lottery)
    } else {
      logI { "bindData.NotJoined" }
      showAwardState(lottery)
    }
  }

  private fun showJoinedState(lottery: LiveDanmakuLottery) {
    mTimerGroup.visibility = View.VISIBLE
    mTextAwardInfo.visibility = View.GONE
    mActionFollow.visibility = View.GONE

    mTextJoined.text = resolveString(R.string.live_danmaku_lottery_has_joined)
    mTextTimer.text = ""
    // The countdown text is drawn once at once, because the first timer tick only arrives after a
    // second.
    updateCountdownText(lottery)

    mActionDone.text = resolveString(R.string.already_known)
    mActionDone.setOnClickListener {
      logI { "mActionDone clicked" }
      dismissAllowingStateLoss()
    }

    startTimer(lottery)
  }

  private fun startTimer(lottery: LiveDanmakuLottery) {
    // currenTime is compared against wall-clock seconds, so it is in seconds. For example,
    // currenTime 1000, leftTime 90 and now 1030 give 60, so the timer emits 60 times.
    val leftTimeInSeconds = (lottery.currenTime + lottery.leftTime) - System.currentTimeMillis() / 1000
    // Negative remainders clamp to 0, and then no timer is started.
    val leftSeconds = maxOf(leftTimeInSeconds, 0L).toInt()
    logI { "startTimer, leftMinutes:${leftSeconds / 60}, leftSeconds: $leftSeconds" }
    // Cancels any earlier timer so a repeated call never leaves two subscriptions updating the
    // same view.
    timerSubscription?.unsubscribe()
    if (leftSeconds > 0) {
      // interval ticks on a background scheduler, so observeOn moves each update to the main
      // thread before it touches the TextView; take stops the stream after leftSeconds ticks.
      timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
          .take(leftSeconds)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              {
                updateCountdownText(lottery)
              },
              {
                loge(it) { "startTimer error" }
              }
          )
    }
  }

  private fun updateCountdownText(lottery: LiveDanmakuLottery) {
    // Each call re-reads minutesOfLeftTime and secondsOfLeftTime from the lottery rather than
    // counting ticks itself.
    val formatTime = "${lottery.minutesOfLeftTime.tw()}:${lottery.secondsOfLeftTime.tw()}"
    val themeColor = ThemeUtils.getColorById(context, R.color.theme_color_secondary)
    val rawText = context?.getString(R.string.live_danmaku_lottery_count_down_text, formatTime) ?: ""
    logI { "updateCountDownText, formateTime:$formatTime, rawText:$rawText" }
    val coloredText = SpannableString(rawText)
    // Colors from a fixed offset of 6 through the end of the formatted text, so the string
    // resource must be at least 6 characters long or setSpan throws.
    coloredText.setSpan(
        ForegroundColorSpan(themeColor),
        6,
        coloredText.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    mTextTimer.text = coloredText
  }

  /**
   * Pads single digits to two places: 7 gives "07" and 12 gives "12".
   */
  private fun Int.tw(): String {
    return if (this < 10)
      "0$this"
    else
      toString()
  }

  private fun showAwardState(lottery: LiveDanmakuLottery) {
    mTimerGroup.visibility = View.GONE
    mTextAwardInfo.visibility = View.VISIBLE
    mActionFollow.visibility = View.VISIBLE

    mTextAwardInfo.text = getAwardInfo(lottery)

    mActionDone.text = resolveString(R.string.live_danmaku_lottery_send_danmaku)
    mActionDone.setOnClickListener {
      // The join request starts before the dismiss, and its callbacks use the application context
      // because the dialog is already gone by the time they arrive.
      requestSendDanmaku(lottery)
      dismissAllowingStateLoss()
    }

    val follow = rootViewModel.roomData.isFollowed.value
    bindFollowState(follow)
  }

  private fun getAwardInfo(lottery: LiveDanmakuLottery): SpannableString {
    val rawText = context?.getString(
        R.string.live_danmaku_lottery_award_info,
        lottery.awardAmount,
        buildLeftTimeText(lottery),
        lottery.danmu
    ) ?: ""

    val themeColor = ThemeUtils.getColorById(context, R.color.theme_color_secondary)
    // The span covers exactly the digits of awardAmount from offset 3. An amount of 100 has length
    // 3, so characters 3 to 6 are colored.
    val numLength = lottery.awardAmount.toString().length
    logI { "getAwardInfo, rawText$rawText, numLength:$numLength" }
    val coloredText = SpannableString(rawText)
    coloredText.setSpan(
        ForegroundColorSpan(themeColor),
        3,
        3 + numLength,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return coloredText
  }

  private fun buildLeftTimeText(lottery: LiveDanmakuLottery): String {
    var h = lottery.hoursOfLeftTime
    var m = lottery.minutesOfLeftTime
    // Round remaining seconds up to a full minute
    if (lottery.secondsOfLeftTime > 0) {
      // A carry example: with 1 hour, 59 minutes and 5 seconds, m becomes 60 and resets to 0, h
      // becomes 2, and the text shows just the hour part.
      if (++m == 60) {
        h++
        m = 0
      }
    }
    val sb = StringBuilder()
    if (h > 0) sb.append(h).append(resolveString(R.string.live_hour))
    if (m > 0) sb.append(m).append(resolveString(R.string.live_minutes))
    // With nothing left after rounding, the text still reads as zero minutes instead of an empty
    // string.
    if (h <= 0 && m <= 0) sb.append(0).append(resolveString(R.string.live_minutes))
    logI {
      "getLeftHour, server:${lottery.currenTime}, left:${lottery.leftTime}, client:${System.currentTimeMillis()}, result:$sb"
    }
    return sb.toString()
  }

  private fun requestSendDanmaku(lottery: LiveDanmakuLottery) {
    // Falls back to 0 when no account or account info is available.
    val mid = BiliAccount.getInstance(context)?.accountInfo2?.mid ?: 0L
    LiveApiClient.getInstance().joinDanmakuLottery(lottery.id, mid, object : BiliApiCallback<JSONObject>() {
      override fun onData(data: JSONObject?) {
        logI { "requestSendDanmaku, dataSuccess:${data?.toString()}" }
      }

      override fun onResponse(responseInfo: GeneralResponse<JSONObject>?) {
        logI { "requestSendDanmaku.onSuccess, code:${responseInfo?.code}, message:${responseInfo?.message}" }
        // Only the in-memory lottery object is marked joined; the dialog has already closed, so
        // this view is not redrawn.
        this@LiveDanmakuLotteryInfoDialog.lottery?.setStatusJoined()

        BiliContext.getApplication()?.let {
          // Prefers a non-empty server message and falls back to the local success string.
          val message = if (responseInfo?.message != null && responseInfo.message.isNotEmpty()) {
            responseInfo.message
          } else {
            it.getString(R.string.live_danmaku_lottery_join_success_tips)
          }
          ToastUtils.showLong(it, message)
        }
      }

      override fun onError(throwable: Throwable?, data: JSONObject?) {
        loge(throwable) { "requestSendDanmaku error" }
        BiliContext.getApplication()?.let {
          if (throwable is BiliApiException) {
            // -47: the lottery has already been joined
            if (throwable.mCode == -47) {
              this@LiveDanmakuLotteryInfoDialog.lottery?.setStatusJoined()
            }
            // API errors show the server's message, while any other throwable gets the generic
            // failure string.
            ToastUtils.showLong(it, throwable.message)
          } else {
            ToastUtils.showLong(it, R.string.live_danmaku_lottery_join_failed_tips)
          }
        }
      }
    })
  }

  override fun onStart() {
    super.onStart()
    // The dialog window exists by onStart, so the style is applied here rather than in
    // onCreateView.
    applyWindowStyle()
  }

  private fun applyWindowStyle() {
    dialog?.run {
      window?.run {
        attributes?.run {
          // The dialog is centered with a light 0.3 dim, full-screen flags and a transparent
          // background, so only the layout's own background shows.
          gravity = Gravity.CENTER
          dimAmount = 0.3f
        }
        addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setBackgroundDrawableResource(android.R.color.transparent)
      }
    }
  }

  override fun onDestroyView() {
    // Stops the countdown before the view goes away so ticks no longer write into a detached
    // TextView.
    timerSubscription?.unsubscribe()
    super.onDestroyView()
  }
}
