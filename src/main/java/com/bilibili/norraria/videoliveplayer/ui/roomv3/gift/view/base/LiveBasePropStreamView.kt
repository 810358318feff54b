/*
 * Shows a live room's prop stream, made up of combo gift items, entry-room effects and a fading
 * text switcher, inside a container that a subclass supplies. The constructor wires everything to
 * room data before any view exists: combos from two Rx streams, the combo-hidden flag,
 * ignored-gift messages, entry effects and login changes. Each of these reaches the views through
 * nullable fields, so anything that arrives early is dropped. A subclass then calls initView,
 * which inflates the layout and creates the combo controller, followed by initLayout and
 * initObserver. Clicks on combos, entry effects or messages load a user card through
 * LiveRoomCardViewModel, and onDestroy releases the views, pending tasks and combo caches.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.base

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.arch.lifecycle.LifecycleOwner
import android.graphics.Bitmap
import android.graphics.Color
import android.support.annotation.CallSuper
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import app.player.GuardResources
import app.player.LiveLog
import app.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.combo.ComboItemView
import com.bilibili.norraria.combo.ComboModel
import com.bilibili.norraria.combo.ComboUtils
import com.bilibili.norraria.combo.LiveComboController
import com.bilibili.norraria.combo.LiveComboLayout
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomPropStreamViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.bililive.videoliveplayer.ui.widget.enter.LiveEnterRoomLayout
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Subclasses decide where the stream sits by supplying the container, the margins and the layout
 * params for the current screen mode.
 */
abstract class LiveBasePropStreamView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity),
    LogTagProvider {

    /**
     * Stays null until initView runs, so every enqueue before that point is skipped through a safe
     * call.
     */
    protected var comboController: LiveComboController? = null
        private set
    protected var enterRoomLayout: LiveEnterRoomLayout? = null
        private set
    /**
     * Kept private so that only setComboVisible and setupLayoutTransition change it.
     */
    private var comboLayout: LiveComboLayout? = null
    protected var switcher: TextSwitcher? = null
        private set
    protected var switcherContainer: RelativeLayout? = null
        private set
    protected var propStreamLayout: RelativeLayout? = null
        private set

    /**
     * Assigned once in init from the root view-model map. If the map has no
     * LiveRoomPropStreamViewModel entry, construction fails with IllegalStateException.
     */
    protected val propStreamViewModel: LiveRoomPropStreamViewModel

    init {
        // A true flag hides the combo items and false shows them. A null value is ignored.
        rootViewModel.roomData.comboHidden.observe(
            activity,
            TAG
        ) { due -> due?.let { setComboVisible(it) } }
        val viewModel = rootViewModel.viewModelMap[LiveRoomPropStreamViewModel::class.java]
        if (viewModel !is LiveRoomPropStreamViewModel) {
            throw IllegalStateException(LiveRoomPropStreamViewModel::class.java.name + " was not injected !")
        }
        propStreamViewModel = viewModel
        // Every ignored-gift message gets the shared interaction listener, so its user links open
        // cards.
        propStreamViewModel.ignoreGiftData
            .observe(activity, TAG) { msg -> msg?.let { bindInteraction(it.msg) } }
        // Combos from the serialized stream are dropped, not buffered, when the subscriber falls
        // behind, and each drop is logged. Until initView creates comboController, enqueue is
        // skipped.
        rootViewModel.roomData.serializedRxData.subject.ofType(ComboModel::class.java).onBackpressureDrop(
            BackpressureDropLogger
        ).subscribe({ model ->
            comboController?.enqueue(model)
        }, SerializedErrorLogger)
        // Local combos go straight to enqueue, with no backpressure handling, and each one is
        // logged first.
        rootViewModel.roomData.mainRxData.subject
            .ofType(ComboModel::class.java).subscribe({ model ->
                val logTag = getLogTag()
                // A forced log writes at debug level. Otherwise the message goes out at info level
                // only when both checked levels are enabled.
                if (LiveLog.isForceLog()) {
                    val message = try {
                        "on receive local combo msg"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.d(logTag, message ?: "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "on receive local combo msg"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(logTag, message ?: "")
                }
                comboController?.enqueue(model)
            }, MainErrorLogger)
        propStreamViewModel.entryEffectData.observe(
            activity,
            TAG
        ) { effect ->
            effect?.let {
                // An effect is dropped only in VERTICAL_THUMB mode while the interaction page is
                // not selected. For example, in VERTICAL_THUMB with the page unselected nothing is
                // added, while in any other mode the effect is always added.
                if (getScreenMode(this) != PlayerScreenMode.VERTICAL_THUMB || propStreamViewModel.selectedInteractionPage.value) {
                    enterRoomLayout?.addEffect(effect)
                }
            }
        }
        // Each login change recomputes the combo owner, so combos follow the current account.
        rootViewModel.roomData.isLogin.observe(activity,
            TAG) {
            ref -> ref?.let { updateComboId() }
        }

        // Applies the current flag once at construction. Until initView assigns comboLayout, the
        // safe calls inside setComboVisible do nothing.
        setComboVisible(rootViewModel.roomData.comboHidden.value)
    }

    override fun getLogTag(): String {
        return TAG
    }

    /**
     * Reading this before initView throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContainer: ViewGroup

    abstract fun getContainerView(): ViewGroup
    abstract fun updateLayoutParams()
    abstract fun calculateMargins()

    /**
     * Must run before initLayout and initObserver, because both of those act on the views and the
     * controller created here.
     */
    protected fun initView() {
        mContainer = getContainerView()
        val inflater = LayoutInflater.from(mContainer.context)
        // The layout is inflated with attachToRoot false and then added by hand, so the
        // container's layout params still apply to it.
        propStreamLayout =
                inflater.inflate(R.layout.bili_app_layout_player_live_prop_stream, mContainer, false) as RelativeLayout
        comboLayout = propStreamLayout?.findViewById(R.id.combo)
        switcher = propStreamLayout?.findViewById(R.id.switcher)
        switcherContainer = propStreamLayout?.findViewById(R.id.switcher_container)
        enterRoomLayout = propStreamLayout?.findViewById(R.id.enter_room_layout)
        mContainer.addView(propStreamLayout)
        // The switcher starts fully transparent and stays that way until something raises its
        // alpha.
        switcher?.alpha = 0f
        enterRoomLayout?.setOnUserCardClickListener(userCardClickListener)
        // The achievement level is read again on every call, so each border reflects the room data
        // at the moment it is drawn.
        enterRoomLayout?.setGenerateBorderTask(object : LiveEnterRoomLayout.BorderBitmapFactory {
            override fun createBorder(guardLevel: Int): Bitmap? {
                val level = getAchievementLevel(rootViewModel.roomData)
                val resources = activity.resources

                return GuardSkinBitmaps.getGuardBitmap(level, guardLevel, resources)
            }
        })

        comboLayout?.setOnComboViewClickListener(comboClickListener)
        // Created last so that it receives the comboLayout found above. That layout may be null if
        // the inflated view has no combo id.
        comboController = LiveComboController(comboLayout)
    }

    /** The switcher's text views, then the margins and the layout params of the screen mode. */
    protected fun initLayout() {
        // The switcher has to be set up first, and the layout params are applied only after the
        // margins are calculated.
        setupSwitcher()
        calculateMargins()
        updateLayoutParams()
    }

    /** The combos' owner: the signed-in viewer. */
    protected fun initObserver() {
        updateComboId()
    }

    @CallSuper
    fun updateComboId() {
        // Without a login the owner id is -2. With a login it is the viewer's uid taken from room
        // data.
        var comboId = -2L
        if (checkLogin(rootViewModel, false)) {
            comboId = getUid(rootViewModel.roomData)
        }
        comboController?.setComboId(comboId)
    }

    /**
     * Looks up the card view model at click time rather than at construction, so a missing entry
     * throws only when a combo is clicked.
     */
    private val comboClickListener =
        ComboItemView.ComboClickListener { uid, from ->
            val viewModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
            if (viewModel !is LiveRoomCardViewModel) {
                throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
            }
            viewModel.loadUserCardInfo(
                uid,
                from
            )
        }

    /**
     * Does the same as comboClickListener, but for the avatars shown in entry effects.
     */
    private val userCardClickListener =
        LiveEnterRoomLayout.OnUserCardClickListener { uid, from ->
            val viewModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
            if (viewModel !is LiveRoomCardViewModel) {
                throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
            }
            viewModel.loadUserCardInfo(
                uid,
                from
            )
        }

    protected fun setupSwitcher() {
        // Builds each text view at 14sp with LinkMovementMethod, so clickable spans respond to
        // taps. A transparent highlight keeps a tapped link from showing a colored box.
        switcher?.setFactory {
            val textView = TextView(activity)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setPadding(
                GuardResources.quarterIconSize,
                GuardResources.paddingTiny,
                GuardResources.quarterIconSize,
                GuardResources.paddingTiny
            )
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.gravity = Gravity.CENTER

            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER_VERTICAL
            textView.highlightColor = Color.TRANSPARENT
            textView.layoutParams = lp

            textView
        }

        // If the switcher has no in-animation, this listener is never attached and hideTask is
        // never scheduled.
        switcher?.inAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // The text hides 3000 ms after it finishes sliding in. Because a new slide-in
                // cancels the pending hide, the text always stays for three seconds after the
                // latest one.
                switcher?.postDelayed(hideTask, 3000)
            }

            override fun onAnimationStart(animation: Animation) {
                switcher?.removeCallbacks(hideTask)
            }
        })
        setupLayoutTransition()
    }



    private fun setupLayoutTransition() {
        val layoutTransition = LayoutTransition()

        // New combo items slide in from 500 px to the left. Removed items fade out and rise 150 px
        // at the same time.
        comboLayout?.layoutTransition = layoutTransition.apply {
            // 出现动画
            val anim = ObjectAnimator.ofFloat(
                null, "translationX", -500f, 0f
            )
            setAnimator(LayoutTransition.APPEARING, anim)

            // 消失动画
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(null, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(null, "translationY", 0f, -150f)
            )
            setAnimator(LayoutTransition.DISAPPEARING, animatorSet)
        }
    }

    /**
     * Makes the switcher transparent and clears its text, but leaves the view in place.
     */
    private val hideTask = Runnable {
        switcher?.alpha = 0f
        switcher?.setText(null)
    }

    /**
     * Open so that subclasses can add to the binding. An override should keep this assignment, or
     * the message links stop working.
     */
    open fun bindInteraction(msg: LatiaoMsg) {
        msg.clickListener = interactionListener
    }

    private val interactionListener = object : BaseClickableMsg.ClickCallback {

        // This path passes the message itself along with the uid and source.
        override fun onUserClickMsg(uid: Long, userCardFrom: String, msg: BaseClickableMsg) {
            val viewModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
            if (viewModel !is LiveRoomCardViewModel) {
                throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
            }
            viewModel.loadUserCardInfo(uid, userCardFrom, msg)
        }

        // userCardFrom is not used here, and only the uid reaches loadUpCardInfo.
        override fun onUserClick(uid: Long, userCardFrom: String) {
            val viewModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
            if (viewModel !is LiveRoomCardViewModel) {
                throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
            }
            viewModel.loadUpCardInfo(uid)
        }
    }

    fun showPropStream() {
        // Only GONE is changed to VISIBLE, so a layout that is INVISIBLE stays INVISIBLE.
        if(propStreamLayout?.visibility == View.GONE) {
            propStreamLayout?.visibility = View.VISIBLE
        }
    }

    fun hidePropStream() {
        // Only VISIBLE is changed to GONE. Before initView, propStreamLayout is null and neither
        // method does anything.
        if(propStreamLayout?.visibility == View.VISIBLE) {
            propStreamLayout?.visibility = View.GONE
        }
    }

    /**
     * A true value hides the items. Both branches do nothing until comboLayout exists.
     */
    private fun setComboVisible(value: Boolean) {
        if (value) {
            comboLayout?.hideItems()
        } else {
            comboLayout?.showItems()
        }
    }

    /**
     * The pending hide is removed first so that it cannot run on the switcher after teardown. The
     * caches cleared here belong to the shared ComboUtils instance, not to this view.
     */
    private fun releaseResources() {
        switcher?.removeCallbacks(hideTask)
        comboController?.release()
        enterRoomLayout?.reset()
        ComboUtils.getInstance().clearCaches()
    }

    /**
     * Resources are released after the base class finishes its own onDestroy.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        releaseResources()
    }

    companion object {
        private const val TAG = "LiveBasePropStreamView"

        /**
         * Runs once for each combo dropped from the serialized stream and logs under the tag
         * "serializedRxData". The dropped model is not included in the message.
         */
        object BackpressureDropLogger : Action1<Any?> {
            override fun call(o: Any?) {
                if (LiveLog.isForceLog()) {
                    val message = try {
                        "handle ${ComboModel::class.java.simpleName} onBackpressureDrop"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.d("serializedRxData", message ?: "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "handle ${ComboModel::class.java.simpleName} onBackpressureDrop"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i("serializedRxData", message ?: "")
                }
            }
        }

        /**
         * Logs only when level 1 is enabled. Under Rx rules the subscription has ended by the time
         * onError is called, so no further serialized combos arrive.
         */
        object SerializedErrorLogger : Action1<Throwable> {
            override fun call(throwable: Throwable) {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "handle ${ComboModel::class.java.simpleName} onerror:${throwable.message}"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.e("serializedRxData", message ?: "")
                }
            }
        }

        /**
         * Handles errors from the main stream in the same way, under the tag "mainRxData". After
         * it runs, local combos stop being enqueued.
         */
        object MainErrorLogger : Action1<Throwable> {
            override fun call(e: Throwable) {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "handle ${ComboModel::class.java.simpleName} onerror:${e.message}"
                    } catch (error: Exception) {
                        BLog.e("LiveLog", "getLogMessage", error)
                        null
                    }
                    BLog.e("mainRxData", message ?: "")
                }
            }
        }
    }
}
