/*
 * Drives the danmaku input bar and its on/off switch, which sit beside the tab strip on the video
 * detail screen. The constructor sizes the tab strip and wires the click and page listeners. When
 * danmaku is enabled, it also observes player loading, collapse and video-detail live data, so
 * changes from the player view model animate the bar between a wide input and a narrow switch.
 * refreshInputView sets the hint, width and clickability for each page, and updateSwitchState
 * applies a state without animation. animateInputSwitch plays cached show and hide AnimatorSets,
 * which are built from currentInputWidth; refreshInputView drops the cache whenever
 * isDanmakuClosed changes, so the sets are rebuilt with the new width.
 */
package tv.danmaku.bili.ui.video.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.player.EventReporter2
import app.player.NeuronsEventReporter
import app.player.PlayerParamsHelper3
import app.player.PlayerSettings
import app.player.SpannableHelper
import app.player.ThemeUtils

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.router.Router

import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.VideoDetailsActivity
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.widgets.DanmakuInputDialog
import tv.danmaku.bili.utils.AccountUtils
import tv.danmaku.bili.widget.PagerSlidingTabStrip
import tv.danmaku.bili.widget.PinnedBottomScrollingBehavior
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

/**
 * pagerParent is the root for every lazy view lookup below, so a null pagerParent makes them all
 * null and most methods do nothing; isWatchLater turns danmaku off, which makes nearly every
 * public method a no-op.
 */
class VideoDetailDanmakuInputHelper(context: Context?, val pagerParent: View?, isWatchLater: Boolean) : View.OnClickListener, DanmakuInputDialog.DanmakuInputListener {
    /**
     * The two hints are swapped by the dialog show and dismiss callbacks; like the other lazy
     * values, they are resolved from the constructor's context on first access.
     */
    private val defaultHint: CharSequence by lazy(DefaultHintFactory(context))
    private val writingHint: CharSequence by lazy(WritingHintFactory(context))
    /**
     * Created on the first accepted click and then reused, so until then updateInputDialog has
     * nothing to update.
     */
    private var inputDialog: DanmakuInputDialog? = null
    /**
     * False only when the constructor was told the screen is watch-later; it gates the observers,
     * clickability, tab sizing and all switch drawing.
     */
    var isDanmakuEnabled: Boolean = true
        private set
    /**
     * True means the bar is expanded and accepts clicks. It starts from the hide-by-default
     * setting and is then flipped by the loading observer or reset when the video changes.
     */
    var isInputEnabled: Boolean = true
    /**
     * Mirrors page.dm.closed from the last refreshInputView; while true, the loading observer and
     * setInputVisible leave the bar alone.
     */
    var isDanmakuClosed: Boolean = false
        private set
    /**
     * Avid of the last detail seen, kept as a string so that a switch to a different video can be
     * detected.
     */
    private var lastAvid: String? = null
    private val newInputMinWidth: Int by lazy(NewInputMinWidthFactory(context))
    private val newInputMaxWidth: Int by lazy(NewInputMaxWidthFactory(context))
    /**
     * Target width of the input background when it is on: newInputMinWidth normally, or
     * newInputMaxWidth when the page's danmaku is closed. The animators read it when they are
     * built.
     */
    private var currentInputWidth: Int
    private val newInputSwitchMinWidth: Int by lazy(NewInputSwitchMinWidthFactory(context))
    private val newInputPadding: Int by lazy(NewInputPaddingFactory(context))
    private val newInputTextColor: Int by lazy(NewInputTextColorFactory(context))
    private val newInputBgColor: Int by lazy(NewInputBgColorFactory(context))
    private val newSwitchBgColor: Int by lazy(NewSwitchBgColorFactory(context))
    private val radius: Float by lazy(RadiusFactory(context))
    /**
     * A single shared drawable that both updateSwitchState and the animators mutate and then
     * reassign as the switch background.
     */
    private val switchDrawable: GradientDrawable by lazy(SwitchDrawableFactory.INSTANCE)
    private val clickEventName = "community.ugc-video-detail.dm-send.answer.click"
    private val tabStrip by lazy({
        this.pagerParent?.findViewById(AppResources.AppId.tabs) as PagerSlidingTabStrip?
    })
    private val pager by lazy({
        this.pagerParent?.findViewById(AppResources.AppId.pager) as ViewPager?
    })
    /**
     * Cached animator sets; a null value means the set is built on the next animateInputSwitch
     * call.
     */
    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null
    private val newDanmakuContainer by lazy {
        this.pagerParent?.findViewById(AppResources.AppId.new_danmaku_container) as View?
    }
    private val newDanmakuInput by lazy({
        this.pagerParent?.findViewById(AppResources.AppId.new_danmaku_input) as TextView?
    })
    private val newDanmakuSwitch by lazy({
        this.pagerParent?.findViewById(AppResources.AppId.new_danmaku_switch) as ImageView?
    })
    private val newDanmakuSwitchBubble by lazy {
        this.pagerParent?.findViewById(AppResources.AppId.new_danmaku_switch_bubble) as View?
    }
    private val newDanmakuDivider by lazy {
        this.pagerParent?.findViewById(AppResources.AppId.new_danmaku_divider) as View?
    }

    init {
        // Must be assigned before anything reads it; this also forces the min-width dimension to
        // be resolved here.
        currentInputWidth = newInputMinWidth
        // Has to run before the height and observer steps below, because both of them depend on
        // isDanmakuEnabled.
        if (isWatchLater) {
            isDanmakuEnabled = false
        }
        val layoutParams = this.tabStrip?.layoutParams
        if (layoutParams != null) {
            // The tab strip is 38dp tall when danmaku is enabled, otherwise 30dp.
            layoutParams.height = AccountUtils.dipToPx(context, if (this.isDanmakuEnabled) 38.0F else 30.0F)
        }
        this.tabStrip?.setLayoutParams(layoutParams)
        bindClickListeners()
        if (this.isDanmakuEnabled) {
            // A user who hides danmaku by default starts with the input off.
            isInputEnabled = !PlayerSettings.DanmakuSettings.isHideByDefault(context)
            // Kept unclickable until refreshInputView enables it for a concrete page.
            setInputClickable(false)
            // A true value expands the bar and a false value collapses it. Values equal to the
            // current state, or arriving while danmaku is closed, are ignored so the animation is
            // not replayed; e.g. with isInputEnabled true, a false value plays the hide set and
            // stores false.
            PlayerUgcVideoViewModel.observeLoading(ThemeUtils.getActivity(context), Observer<Boolean> { isLoading ->
                if (isLoading != null) {
                    if (!this@VideoDetailDanmakuInputHelper.isDanmakuClosed && this@VideoDetailDanmakuInputHelper.isInputEnabled != isLoading) {
                        this@VideoDetailDanmakuInputHelper.animateInputSwitch(isLoading)
                        this@VideoDetailDanmakuInputHelper.isInputEnabled = isLoading
                    }
                }
            })
            // When collapsed is true, the divider and switch are hidden through
            // setInputVisible(false).
            PlayerUgcVideoViewModel.observeCollapsed(ThemeUtils.getActivity(context), Observer<Boolean> { isCollapsed ->
                if (isCollapsed != null) {
                    this@VideoDetailDanmakuInputHelper.setInputVisible(!isCollapsed)
                }
            })
            // The detail observer is registered only when the context is a FragmentActivity, which
            // also serves as the lifecycle owner.
            if (context is FragmentActivity) {
                val model = UgcVideoModel.get(context)
                if (model != null) {
                    val detailLiveData = model.detailLiveData
                    if (detailLiveData != null) {
                        detailLiveData.observe(context as LifecycleOwner, Observer<BiliVideoDetail> { detail ->
                            this@VideoDetailDanmakuInputHelper.onVideoDetailChanged(detail)
                        })
                    }
                }
            }
        }
    }

    /**
     * The first non-null detail only records its avid. A later detail with another avid, e.g.
     * lastAvid "100" and then avid 200, resets the flag. No visuals are redrawn here; they follow
     * at the next refreshInputView or loading change.
     */
    private fun onVideoDetailChanged(detail: BiliVideoDetail?) {
        if (detail != null) {
            // a different video resets the input state to the user's default setting
            if (lastAvid != null && lastAvid != detail.mAvid.toString()) {
                this.isInputEnabled = !PlayerSettings.DanmakuSettings.isHideByDefault(BiliContext.application())
            }
            lastAvid = detail.mAvid.toString()
        }
    }

    private fun bindClickListeners() {
        newDanmakuInput?.setOnClickListener(this)
        newDanmakuSwitch?.setOnClickListener(this)
        tabStrip?.setOnPageChangeListener(PageChangeListener())
    }

    /**
     * Dispatches on the view id; views with any other id are ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.id
            if (id == AppResources.AppId.new_danmaku_input) {
                this.onInputClicked(v)
            } else if (id == AppResources.AppId.new_danmaku_switch) {
                // This reports the state the switch would move to. isInputEnabled itself is not
                // changed here; only the loading observer or a video change alters it.
                NeuronsEventReporter.reportDanmakuSwitch(!this.isInputEnabled)
                PlayerUgcVideoViewModel.setMessage(ThemeUtils.getActivity(v.context))
            }
        }
    }

    /**
     * Clicks are ignored while the input is off. A logged-out user goes to login, answer status 1
     * or 2 goes to the answer page, and every other status opens the dialog.
     */
    private fun onInputClicked(view: View?) {
        if (view != null && view.context != null && this.isInputEnabled) {
            val context = view.context
            val account = BiliAccount.getInstance(context)
            if (!account.isLoggedIn()) {
                LoginNavigator.openLogin(context)
            } else if (account.getAnswerStatus() != 1 && account.getAnswerStatus() != 2) {
                // The dialog is created once and reused, so any state set on it through
                // updateInputDialog carries over between shows.
                if (this.inputDialog == null) {
                    this.inputDialog = DanmakuInputDialog(context, this)
                }
                this.inputDialog?.show()
                NeuronsEventReporter.reportDanmakuTextarea()
            } else {
                // users still in the answer test are sent to the answer page
                val hashMap = HashMap<String, String>()
                // Status 1 is reported as "begin" and status 2 as "on"; the map is never empty
                // here, because this branch is only reached for those two statuses.
                when (account.getAnswerStatus()) {
                    1 -> {
                        hashMap.put("state", "begin")
                    }
                    2 -> {
                        hashMap.put("state", "on")
                    }
                }
                EventReporter2.reportEvent(false, this.clickEventName, hashMap)
                // The answer page is opened with request code 202 so that its result returns to
                // the hosting activity.
                Router.getInstance().withContext(context).withRequestCode(202).open("activity://main/go-to-answer")
            }
        }
    }

    /**
     * Content is forwarded only when the hosting activity is a VideoDetailsActivity, but the send
     * event is reported in every case.
     */
    override fun onDanmakuSent(context: Context?, content: String?) {
        val activity = ThemeUtils.getActivity(context)
        if (activity is VideoDetailsActivity) {
            activity.onDanmakuSent(content)
            // Null or empty content re-enables the dialog through updateInputDialog(true, "").
            if (TextUtils.isEmpty(content)) {
                updateInputDialog(true, "")
            }
        }
        NeuronsEventReporter.reportDanmakuSend()
    }

    override fun onDialogShow(dialog: DialogInterface) {
        newDanmakuInput?.setHint(writingHint)
    }

    override fun onDialogDismiss(dialog: DialogInterface) {
        newDanmakuInput?.setHint(defaultHint)
    }

    /**
     * Does nothing until the first accepted click has created the dialog.
     */
    fun updateInputDialog(isEnabled: Boolean, disabledTip: String?) {
        inputDialog?.update(isEnabled, disabledTip)
    }

    /**
     * With the player feature flag on, the container is hidden and the hint, width, clickability
     * and isDanmakuClosed are all left unchanged.
     */
    fun refreshInputView(context: Context?, detail: BiliVideoDetail?, page: BiliVideoDetail.Page?) {
        if (context != null && this.isDanmakuEnabled) {
            if (PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                newDanmakuContainer?.setVisibility(View.GONE)
            } else {
                newDanmakuContainer?.setVisibility(View.VISIBLE)
                newDanmakuSwitchBubble?.setVisibility(View.GONE)
                var hint: CharSequence = defaultHint
                val account = BiliAccount.getInstance(context)
                // The status check reads the account, but the suffix is chosen from accountInfo2;
                // if the two disagree, the builder is never assigned and the default hint stays.
                if (account.getAnswerStatus() == 1 || account.getAnswerStatus() == 2) {
                    val builder = SpannableStringBuilder()
                    builder.append(context.getString(AppResources.StringRes2.new_danmaku_input_user_level_hint_1) as CharSequence)
                    val span = ForegroundColorSpan(ThemeUtils.getThemeColor(context, AppResources.ColorRes2.daynight_color_theme_pink))
                    val accountInfo = account.accountInfo2
                    when (accountInfo.getAnswerStatus()) {
                        1 -> {
                            SpannableHelper.appendSpanned(context.getString(AppResources.StringRes2.new_danmaku_input_user_level_hint_2), span, 33, builder)
                            hint = builder
                        }
                        2 -> {
                            SpannableHelper.appendSpanned(context.getString(AppResources.StringRes2.new_danmaku_input_user_level_hint_3), span, 33, builder)
                            hint = builder
                        }
                    }
                }
                // A missing page or dm counts as not closed.
                val closed = page?.dm?.closed ?: false
                // For a closed page, the closed hint replaces any answer-status hint, the input
                // becomes unclickable, and the bar is drawn at full width as on. The color, icon
                // and background lines must follow updateSwitchState, because that call sets the
                // same properties.
                if (closed) {
                    hint = context.getString(AppResources.StringRes2.new_danmaku_input_close_danmaku)
                    setInputClickable(false)
                    newDanmakuDivider?.setVisibility(View.VISIBLE)
                    currentInputWidth = newInputMaxWidth
                    updateSwitchState(true)
                    newDanmakuInput?.setTextColor(ThemeUtils.getThemeColor(context, AppResources.ColorRes2.daynight_color_text_supplementary_light))
                    newDanmakuSwitch?.setImageResource(AppResources.AppDrawable.ic_danmaku_forbidden)
                    newDanmakuSwitch?.setBackgroundColor(Color.TRANSPARENT)
                } else {
                    // For an open page, the input is clickable at min width and the switch shows
                    // the current isInputEnabled.
                    setInputClickable(true)
                    newDanmakuDivider?.setVisibility(View.GONE)
                    currentInputWidth = newInputMinWidth
                    updateSwitchState(this.isInputEnabled)
                }
                // Only a change of the closed state resizes the container. E.g. going from open to
                // closed drops both animators and sets the container width to newInputMaxWidth.
                if (this.isDanmakuClosed != closed) {
                    // cached animators were built for the previous width
                    this.showAnimator = null
                    this.hideAnimator = null
                    val layoutParams = newDanmakuContainer?.getLayoutParams()
                    if (layoutParams != null) {
                        layoutParams.width = this.currentInputWidth
                    }
                    newDanmakuContainer?.setLayoutParams(layoutParams)
                }
                // Stored after the comparison above, so that the next call compares against this
                // page.
                this.isDanmakuClosed = closed
                // For paid content this replaces any earlier clickability, including the closed
                // case. Because && binds tighter than ||, the bar is clickable if the video is
                // paid, or if it is a preview and the page number is 1.
                if (detail != null && VideoDetailUtils.hasUgcPayInfo(detail)) {
                    setInputClickable(VideoDetailUtils.isPaid(detail) || VideoDetailUtils.isPreview(detail) && page != null && page.mPage == 1)
                }
                // The hint is applied last, after every branch has chosen it.
                newDanmakuInput?.setHint(hint)
            }
        }
    }

    /**
     * Ignored while danmaku is closed, so the closed layout keeps its divider. Only the divider
     * and switch are toggled, never the input.
     */
    fun setInputVisible(visible: Boolean) {
        if (!this.isDanmakuClosed) {
            newDanmakuDivider?.setVisibility(if (visible) View.VISIBLE else View.GONE)
            newDanmakuSwitch?.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Sets the input and the switch together, and only when danmaku is enabled.
     */
    fun setInputClickable(clickable: Boolean) {
        if (this.isDanmakuEnabled) {
            newDanmakuInput?.setClickable(clickable)
            newDanmakuSwitch?.setClickable(clickable)
        }
    }

    /**
     * The tab strip gets the screen width minus the min input width and the padding on both sides;
     * e.g. 1080 - 300 - 2 * 24 = 732 px.
     */
    fun updateTabWidth(activity: FragmentActivity?) {
        if (activity != null && this.isDanmakuEnabled) {
            val layoutParams = tabStrip?.layoutParams
            if (layoutParams != null) {
                layoutParams.width = AccountUtils.getScreenWidth(activity) - this.newInputMinWidth - newInputPadding * 2
            }
            tabStrip?.setLayoutParams(layoutParams)
        }
    }

    /**
     * A forward call plays the show set and any other call plays the hide set. Each set is built
     * once and then reused, so it keeps the currentInputWidth it was built with.
     */
    fun animateInputSwitch(forward: Boolean) {
        if (this.pagerParent != null && newDanmakuContainer != null && this.isDanmakuEnabled) {
            if (forward) {
                if (this.showAnimator == null) {
                    this.showAnimator = buildShowAnimator()
                }
                this.showAnimator?.start()
            } else {
                if (this.hideAnimator == null) {
                    this.hideAnimator = buildHideAnimator()
                }
                this.hideAnimator?.start()
            }
        }
    }

    /**
     * Applies the final on or off look without animation. Off keeps the input view in the layout
     * at alpha 0 and shrinks the background to newInputSwitchMinWidth.
     */
    fun updateSwitchState(isOn: Boolean) {
        if (this.isDanmakuEnabled) {
            newDanmakuInput?.setTextColor(newInputTextColor)
            newDanmakuInput?.setAlpha(if (isOn) 1.0F else 0.0F)
            val inputBg: View? = newDanmakuContainer?.findViewById(AppResources.AppId.new_danmaku_input_bg)
            val params = inputBg?.getLayoutParams()
            if (params != null) {
                params.width = if (isOn) this.currentInputWidth else this.newInputSwitchMinWidth
            }
            inputBg?.setLayoutParams(params)
            newDanmakuSwitch?.setImageResource(if (isOn) AppResources.AppDrawable.ic_danmaku_opened else AppResources.AppDrawable.ic_danmaku_closed)
            switchDrawable.setColor(if (isOn) this.newSwitchBgColor else this.newInputBgColor)
            if (isOn) {
                // GradientDrawable radii go top-left, top-right, bottom-right, bottom-left as x/y
                // pairs, so only the right corners are rounded and the switch's square left edge
                // meets the input.
                val array = floatArrayOf(0.0F, 0.0F, this.radius, this.radius, this.radius, this.radius, 0.0F, 0.0F)
                switchDrawable.setCornerRadii(array)
            } else {
                switchDrawable.setCornerRadius(this.radius)
            }
            newDanmakuSwitch?.setBackgroundDrawable(switchDrawable)
        }
    }

    /**
     * Fades the text over 200ms while the width and color change over 250ms, all together. If the
     * container is missing, an empty set is returned.
     */
    private fun buildHideAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        val container = newDanmakuContainer
        if (container != null) {
            val bg: View = container.findViewById(AppResources.AppId.new_danmaku_input_bg)
            val animInputHide = ObjectAnimator.ofFloat(newDanmakuInput, "alpha", 1.0F, 0.0F)
            animInputHide.setDuration(200)
            // Widths run from currentInputWidth down to newInputSwitchMinWidth and are handed to
            // InputShrinkListener along with the background's layout params.
            val animShrink = ValueAnimator.ofInt(this.currentInputWidth, this.newInputSwitchMinWidth)
            val params = bg.getLayoutParams()
            animShrink.addUpdateListener(InputShrinkListener(params, bg))
            animShrink.setDuration(250)
            val animBgColor = ValueAnimator.ofInt(this.newSwitchBgColor, this.newInputBgColor)
            val updateListener = object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val color = animation.getAnimatedValue() as Int
                    switchDrawable.setColor(color)
                    // corners become fully round once the switch is mostly collapsed
                    if (animation.getAnimatedFraction() > 0.6F) {
                        switchDrawable.setCornerRadius(radius)
                    } else {
                        val array = floatArrayOf(0.0F, 0.0F, radius, radius, radius, radius, 0.0F, 0.0F)
                        switchDrawable.setCornerRadii(array)
                    }
                    newDanmakuSwitch?.setBackgroundDrawable(switchDrawable)
                }
            }
            animBgColor.addUpdateListener(updateListener)
            animBgColor.setDuration(250)
            // ArgbEvaluator blends each color channel separately; without it, ofInt would
            // interpolate the packed color ints as plain numbers.
            animBgColor.setEvaluator(ArgbEvaluator())
            animatorSet.playTogether(animInputHide, animShrink, animBgColor)
            val startListener = object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // The closed icon appears as soon as the set starts, not when it ends.
                    newDanmakuSwitch?.setImageResource(AppResources.AppDrawable.ic_danmaku_closed)
                }
            }
            animatorSet.addListener(startListener)
        }
        return animatorSet
    }

    /**
     * Mirrors buildHideAnimator in reverse: alpha 0 to 1, width from the switch minimum to
     * currentInputWidth, and color from the input color to the switch color.
     */
    private fun buildShowAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()
        val container = newDanmakuContainer
        if (container != null) {
            val bg: View = container.findViewById(AppResources.AppId.new_danmaku_input_bg)
            val animInputShow = ObjectAnimator.ofFloat(newDanmakuInput, "alpha", 0.0F, 1.0F)
            animInputShow.setDuration(200)
            val animExpand = ValueAnimator.ofInt(this.newInputSwitchMinWidth, this.currentInputWidth)
            val params = bg.getLayoutParams()
            animExpand.addUpdateListener(InputExpandListener(params, bg))
            animExpand.setDuration(250)
            val animBgColor = ValueAnimator.ofInt(this.newInputBgColor, this.newSwitchBgColor)
            val updateListener = object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val color = animation.getAnimatedValue() as Int
                    switchDrawable.setColor(color)
                    // corners stay fully round until the input is mostly expanded
                    if (animation.getAnimatedFraction() <= 0.6F) {
                        switchDrawable.setCornerRadius(radius)
                    } else {
                        val array = floatArrayOf(0.0F, 0.0F, radius, radius, radius, radius, 0.0F, 0.0F)
                        switchDrawable.setCornerRadii(array)
                    }
                    newDanmakuSwitch?.setBackgroundDrawable(switchDrawable)
                }
            }
            animBgColor.addUpdateListener(updateListener)
            animBgColor.setDuration(250)
            animBgColor.setEvaluator(ArgbEvaluator())
            animatorSet.playTogether(animInputShow, animExpand, animBgColor)
            val startListener = object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // The opened icon appears as soon as the set starts.
                    newDanmakuSwitch?.setImageResource(AppResources.AppDrawable.ic_danmaku_opened)
                }
            }
            animatorSet.addListener(startListener)
        }
        return animatorSet
    }

    /**
     * Does nothing unless pagerParent has a PinnedBottomScrollingBehavior.
     */
    fun pinView(view: View) {
        val behavior = getPinnedBehavior()
        if (behavior != null) {
            behavior.addPinnedView(view)
        }
    }

    /**
     * Does nothing unless pagerParent has a PinnedBottomScrollingBehavior.
     */
    fun unpinView(view: View) {
        val behavior = getPinnedBehavior()
        if (behavior != null) {
            behavior.removePinnedView(view)
        }
    }

    /**
     * Throws AssertionError when the pager lookup fails. Otherwise it returns the behavior only
     * when pagerParent sits in a CoordinatorLayout with a PinnedBottomScrollingBehavior, and null
     * in every other case.
     */
    private fun getPinnedBehavior(): PinnedBottomScrollingBehavior? {
        if (this.pager == null) {
            throw AssertionError("the pager cannot be null!")
        }
        val layoutParams = this.pagerParent?.getLayoutParams()
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = layoutParams.getBehavior()
            if (behavior is PinnedBottomScrollingBehavior) {
                return behavior
            }
        }
        return null
    }

    companion object
}
