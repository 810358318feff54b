/*
 * A guessing panel shown as a dialog, in either a portrait or a landscape layout chosen from the
 * "screen_mode" argument. On view creation it asks LiveRoomOperationViewModel for match info.
 * Results come back through the public methods: updateLplData for the data, and showWaitTime or
 * showRemainderTime for the countdown. bindMatchInfo fills two team cards and a price from the
 * first guess entry, or switches to the empty or error state. Tapping a card toggles selectedTeam,
 * and the button submits matchId, selectedTeam and guessId only while isGuessStart is set. A
 * wallet listener keeps the balance text current between onCreateView and onDestroyView.
 */
package app.player

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveWalletManager
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationViewModel
import com.bilibili.norraria.videoliveplayer.utils.CountFormatter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.LoadingImageView

class LplGuessPanel : LiveRoomDialogFragment(),
  View.OnClickListener,
  LiveWalletManager.WalletChangeListener {

  private lateinit var contentView: View
  private lateinit var firstTeam: View
  private lateinit var secondTeam: View
  private lateinit var icon: StaticImageView
  private lateinit var teamLayout: View
  private lateinit var priceTip: View
  private lateinit var buttonTextView: TextView
  private lateinit var reminderTimeView: TextView
  private lateinit var mLoadingIv: LoadingImageView
  private lateinit var killButton: LinearLayout
  private lateinit var errorLayout: ViewGroup
  private lateinit var errorButton: TextView
  /**
   * Set only by showRemainderTime and cleared by showWaitTime; the button's click handler submits
   * nothing while it is false.
   */
  private var isGuessStart = false
  /**
   * Nullable because it is filled by findViewById after inflation and stays null before
   * onCreateView runs.
   */
  private var seedBalanceView: TextView? = null
  /**
   * screenMode 1 means landscape; any other value, including the default 0, gives portrait.
   */
  private var isPortrait = true
  private var screenMode = 0
  private var price = 0
  /**
   * -1 means no team is chosen; otherwise it holds the team id read from a card's tag.
   */
  private var selectedTeam = -1
  /**
   * Both ids stay -1 until bindMatchInfo receives a non-empty guess list.
   */
  private var matchId = -1
  private var guessId = -1
  /**
   * Released in onDismiss so the owner can drop its reference to this panel.
   */
  private var listener: Releasable? = null

  /**
   * Only the first wallet value is shown; the second parameter is not displayed.
   */
  override fun onWalletChanged(group: Long, bp: Long) {
    seedBalanceView?.apply {
      text = CountFormatter.formatCount(group)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    logD("onCreate()","bundle is null:${savedInstanceState==null}")
    // Without arguments the defaults stay, so the panel opens in portrait.
    arguments?.run {
      screenMode = getInt("screen_mode", 0)
      isPortrait = screenMode != 1
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    logD("onCreateView()")
    // Each registration here is paired with the removeListener call in onDestroyView, so recreated
    // views do not stack listeners.
    LiveWalletManager.getInstance(activity).addListener(this)
    if (isPortrait) {
      contentView = inflater.inflate(R.layout.live_lpl_guess_portrait, container, false)
      // Only the portrait layout gets a close button; in landscape the dialog closes by a touch
      // outside, which onCreateDialog enables.
      contentView.findViewById<View>(R.id.close)
        .setOnClickListener(this)
    } else {
      contentView = inflater.inflate(R.layout.live_lpl_guess_landspace, container, false)
    }
    errorButton = contentView.findViewById(R.id.error_action)
    firstTeam = contentView.findViewById(R.id.first_team)
    secondTeam = contentView.findViewById(R.id.second_team)
    teamLayout = contentView.findViewById(R.id.team)
    priceTip = contentView.findViewById(R.id.price_tip)
    icon = contentView.findViewById(R.id.icon)
    reminderTimeView = contentView.findViewById(R.id.title_time)
    killButton = contentView.findViewById(R.id.button_layout)
    buttonTextView = contentView.findViewById(R.id.click_button)
    seedBalanceView = contentView.findViewById(R.id.seed_balance)
    mLoadingIv = contentView.findViewById(R.id.loading)
    errorLayout = contentView.findViewById(R.id.error_layout)
    // Shows the wallet's current gold at once; the refresh below later reports newer values
    // through onWalletChanged.
    seedBalanceView?.apply {
      val wallet = LiveWalletManager.getInstance(activity)
      text = CountFormatter.formatCount(wallet.gold)
    }
    errorButton.setOnClickListener(this)
    killButton.setOnClickListener(this)
    firstTeam.setOnClickListener(this)
    secondTeam.setOnClickListener(this)
    // requestMatchInfo must run after all lateinit views are bound, because it touches errorLayout
    // and mLoadingIv.
    LiveWalletManager.getInstance().refreshWallet()
    requestMatchInfo()
    return contentView
  }

  override fun onDestroyView() {
    logD("onDestroyView()")
    LiveWalletManager.getInstance(activity).removeListener(this)
    super.onDestroyView()
    // Clears the cache after the hierarchy is gone so getCachedView cannot return views from a
    // destroyed layout.
    clearViewCache()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    logD("onCreateDialog()")
    return super.onCreateDialog(savedInstanceState).apply {
      setCanceledOnTouchOutside(true)
      // The title feature is requested while the dialog is created, before any content is set, as
      // Window.requestFeature requires.
      window?.requestFeature(Window.FEATURE_NO_TITLE)
    }
  }

  override fun onStart() {
    logD("onStart()")
    super.onStart()
    // Portrait shows as a full-width sheet at the bottom; landscape shows as a full-height side
    // panel at the end edge, both with no dim and a transparent background.
    dialog!!.window?.run {
      setDimAmount(0.0f)
      addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
      setBackgroundDrawableResource(android.R.color.transparent)
      if (isPortrait){
        setGravity(Gravity.BOTTOM)
        setWindowAnimations(R.style.Live_Animation_PopPannel)
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      } else {
        setGravity(Gravity.END)
        setWindowAnimations(R.style.Live_Animation_SidePannel)
        setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
      }

    }
  }

  /**
   * Entry point for fetched match data; it binds directly to views, so it must be called only
   * while the view exists.
   */
  fun updateLplData(data: NorraRiaActivityLOLMatchInfo) {
    logD("updateLPLData()")
    bindMatchInfo(data)
  }


  override fun onDismiss(dialog: DialogInterface?) {
    logD("onDismiss()")
    // Releases the owner's listener before the dialog finishes dismissing.
    listener?.release()
    super.onDismiss(dialog)
  }


  /**
   * Does not stop the spinner itself; bindMatchInfo hides loading before it calls this.
   */
  fun showEmptyState() {
    hideGuessViews()
    contentView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
    errorLayout.visibility = View.GONE
    if (isPortrait) contentView.findViewById<View>(R.id.error_title).visibility = View.VISIBLE
  }

  /**
   * Stops loading itself, so it can be called straight after a failed fetch as well as from
   * bindMatchInfo.
   */
  fun showErrorState() {
    hideLoading()
    hideGuessViews()
    contentView.findViewById<View>(R.id.empty_view).visibility = View.GONE
    errorLayout.visibility = View.VISIBLE
    if (isPortrait) contentView.findViewById<View>(R.id.error_title).visibility = View.VISIBLE
  }

  private fun hideGuessViews() {
    icon.visibility = View.GONE
    killButton.visibility = View.GONE
    priceTip.visibility = View.GONE
    teamLayout.visibility = View.GONE
    reminderTimeView.visibility = View.GONE
    contentView.findViewById<TextView>(R.id.guess_detail).visibility = View.GONE
    contentView.findViewById<TextView>(R.id.price).visibility = View.GONE
  }

  private fun showGuessViews() {
    if (isPortrait) contentView.findViewById<View>(R.id.error_title).visibility = View.GONE
    contentView.findViewById<View>(R.id.empty_view).visibility = View.GONE
    errorLayout.visibility = View.GONE
    icon.visibility = View.VISIBLE
    priceTip.visibility = View.VISIBLE
    teamLayout.visibility = View.VISIBLE
    reminderTimeView.visibility = View.VISIBLE
    contentView.findViewById<TextView>(R.id.guess_detail).visibility = View.VISIBLE
    contentView.findViewById<TextView>(R.id.price).visibility = View.VISIBLE
    killButton.visibility = View.VISIBLE
  }


  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.close -> {
        dismiss()
      }
      R.id.first_team -> {
        logD("onClick()", "firstTeam")
        // The tag holds the team id set in bindMatchInfo, with 0 as the fallback before binding.
        // With tags 12 and 34, tapping first gives 12, tapping second gives 34 and resets the
        // first card, and tapping second again gives -1.
        val team = firstTeam.tag as? Int ?: 0
        if (selectedTeam == team) {
          contentView.findViewById<View>(R.id.first_team)
            .setBackgroundResource(R.drawable.shape_white14_8)
          selectedTeam = -1
        } else {
          contentView.findViewById<View>(R.id.first_team)
            .setBackgroundResource(R.drawable.shape_white14_8_stroke)
          contentView.findViewById<View>(R.id.second_team)
            .setBackgroundResource(R.drawable.shape_white14_8)
          selectedTeam = team
        }

      }
      R.id.second_team -> {
        logD("onClick()", "secondTeam")
        var team: Int
        // This mirrors the first-card branch: a repeat tap deselects, and a new choice strokes
        // this card and clears the other.
        team = secondTeam.tag as? Int ?: 0
        if (selectedTeam == team) {
          contentView.findViewById<View>(R.id.second_team)
            .setBackgroundResource(R.drawable.shape_white14_8)
          selectedTeam = -1
        } else {
          contentView.findViewById<View>(R.id.second_team)
            .setBackgroundResource(R.drawable.shape_white14_8_stroke)
          contentView.findViewById<View>(R.id.first_team)
            .setBackgroundResource(R.drawable.shape_white14_8)
          selectedTeam = team
        }

      }
      R.id.button_layout -> {
        logD("onClick()","button_layout, isGuessStart:$isGuessStart")
        // Before the countdown starts the tap is ignored. Once it has started, a missing selection
        // shows a toast instead of sending a request.
        if (isGuessStart) {
          if (selectedTeam < 0) {
            context?.run {
              ToastHelper.show(this,R.string.live_lpl_guess_pls_select, Toast.LENGTH_SHORT)
            }
          } else {
            // Throws if the room did not register LiveRoomOperationViewModel, the same check that
            // requestMatchInfo makes.
            val model = rootViewModel.viewModelMap[LiveRoomOperationViewModel::class.java]
            if (model !is LiveRoomOperationViewModel) {
              throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
            }
            model.requestLPLGuess(matchId, selectedTeam, guessId)
          }
        }
      }
      R.id.error_action -> {
        logD("onClick()","error_action")
        requestMatchInfo()
      }
    }
  }

  private fun requestMatchInfo() {
    // Hides any earlier error and starts the spinner. The answer arrives later through
    // updateLplData or showErrorState, not as a return value.
    errorLayout.visibility = View.GONE
    showLoading()
    logD("start post LPLRequestMatchInfoEvent")
    val model = rootViewModel.viewModelMap[LiveRoomOperationViewModel::class.java]
    if (model !is LiveRoomOperationViewModel) {
      throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
    }
    model.fetchLOLMatchInfo()
  }


  private fun showLoading() {
    mLoadingIv.startLoading()
    mLoadingIv.visibility = View.VISIBLE
  }

  private fun hideLoading() {
    mLoadingIv.stopLoading()
    mLoadingIv.visibility = View.GONE
  }

  private fun bindMatchInfo(info: NorraRiaActivityLOLMatchInfo) {
    logD("onLoadLolMatchInfoSuccess()")
    hideLoading()
    // Only the first guess entry is used; a null or empty list leads to the empty state.
    if (info.guessInfo == null || info.guessInfo.isEmpty()) {
      showEmptyState()
    } else {
      val guessDetail = info.guessInfo[0]
      showGuessViews()
      matchId = info.matchId
      guessId = guessDetail.guessId
      ImageLoader.getInstance().loadImage(guessDetail.guessImg, icon)
      // Portrait wraps the name in a format string, while landscape shows the raw name.
      contentView.findViewById<TextView>(R.id.guess_detail).text = if (isPortrait) getString(R.string.live_lpl_guess_name, guessDetail.guessName) else guessDetail.guessName
      // This check runs after the guess views are shown and the ids are set, so fewer than two
      // teams replaces them with the error state.
      if (info.teamInfo == null || info.teamInfo.size < 2) {
        showErrorState()
        return
      }
      ImageLoader.getInstance().loadImage(info.teamInfo[0].teamLogo, contentView.findViewById<ImageView>(R.id.first_icon))
      contentView.findViewById<TextView>(R.id.first_name).text = info.teamInfo[0].teamName
      // The team id goes into the card's tag, which onClick reads back as the value to submit.
      firstTeam.tag = info.teamInfo[0].teamId
      ImageLoader.getInstance().loadImage(info.teamInfo[1].teamLogo, contentView.findViewById<ImageView>(R.id.second_icon))
      contentView.findViewById<TextView>(R.id.second_name).text = info.teamInfo[1].teamName
      secondTeam.tag = info.teamInfo[1].teamId
      price = guessDetail.price
      contentView.findViewById<TextView>(R.id.price).text = getString(R.string.live_lpl_guess_price, CountFormatter.formatCount(guessDetail.price.toLong()))
    }
  }


  fun setListener(listener: Releasable?) {
    // A null argument keeps the previous listener instead of clearing it.
    if (listener != null) this.listener = listener

  }

  /**
   * Switches the button to its waiting look and disables submission. The seconds count rounds up:
   * 4500 ms gives 4500/1000+1 = 5, and 999 ms gives 1.
   */
  fun showWaitTime(time: Long) {
    isGuessStart = false
    if (reminderTimeView.visibility != View.GONE) {
      reminderTimeView.visibility = View.GONE
    }
    // The visibility checks avoid resetting a view that is already in the target state on every
    // tick.
    if (contentView.findViewById<View>(R.id.lightning).visibility != View.GONE) {
      contentView.findViewById<View>(R.id.lightning).visibility = View.GONE
    }
    killButton.setBackgroundResource(R.drawable.shape_white25_6)
    buttonTextView.text = getString(R.string.live_lpl_guess_wait_time, time / 1000 + 1)
  }

  /**
   * Opens submission and shows the remaining time truncated to whole seconds: 4500 ms gives 4.
   */
  fun showRemainderTime(time: Long) {
    isGuessStart = true
    if (reminderTimeView.visibility != View.VISIBLE) {
      reminderTimeView.visibility = View.VISIBLE
    }
    reminderTimeView.text = getString(R.string.live_lpl_guess_remainder_time, time / 1000)
    if (contentView.findViewById<View>(R.id.lightning).visibility != View.VISIBLE) {
      contentView.findViewById<View>(R.id.lightning).visibility = View.VISIBLE
    }
    killButton.setBackgroundResource(R.drawable.shape_theme_6)
    buttonTextView.text = getString(R.string.live_lpl_guess_start)
  }

  // Debug builds log at debug level; otherwise the message goes out at info level when that level is enabled
  private fun logD(vararg parts: String) {
    if (LiveLog.isForceLog()) {
      // If joining the parts throws, the error is logged and an empty message is written instead.
      val message = try {
        parts.joinToString(", ")
      } catch (e: Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
      }
      BLog.d("LiveLPLGuessPanel", message ?: "")
    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
      val message = try {
        parts.joinToString(", ")
      } catch (e: Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
      }
      BLog.i("LiveLPLGuessPanel", message ?: "")
    }
  }

  /**
   * Maps view ids to looked-up views. A null result is stored but looked up again on the next
   * call, because null counts as a miss.
   */
  private val viewCache = hashMapOf<Int, View?>()

  /**
   * Returns null while the fragment has no view; otherwise the first findViewById result is reused
   * until clearViewCache.
   */
  fun getCachedView(viewID: Int): View? {
    var cached = viewCache[viewID]
    if (cached == null) {
      val root = view ?: return null
      cached = root.findViewById(viewID)
      viewCache[viewID] = cached
    }
    return cached
  }

  fun clearViewCache() {
    viewCache.clear()
  }

  companion object Factory {
    /**
     * Passing 1 gives the landscape layout; any other value gives portrait, as read back in
     * onCreate.
     */
    fun newInstance(screenMode: Int): LplGuessPanel {
      val fragment = LplGuessPanel()
      val bundle = Bundle()
      bundle.putInt("screen_mode", screenMode)
      fragment.arguments = bundle
      return fragment
    }
  }

}
