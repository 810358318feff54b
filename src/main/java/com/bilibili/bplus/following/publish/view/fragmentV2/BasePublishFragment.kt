/*
 * Runs a half-screen page for writing and publishing a post, and leaves the specific publish logic
 * to subclasses. The text box has a soft limit of 233 characters. Toolbar buttons fill a bottom
 * sheet with child fragments for emoji, @-users and topics. Lottery, vote and mall pages open for
 * a result, and onActivityResult turns that result into spans or views. The fields keyboardShown,
 * pendingView and pendingHideRunnable are shared by runAfterPanelHideEntry and the keyboard
 * callbacks, so the panel content is only swapped once the soft keyboard has gone. onViewCreated
 * binds the views and sets up the sheet, and only then does onActivityCreated read the intent and
 * check login. buildFollowingContent gathers the spans for publishing, and the share result goes
 * out to the callback route at most once.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import app.player.AccountLoginHelper
import app.player.DensityUtils
import app.player.DialogFactory2
import app.player.EmoticonImageSpan
import app.player.EmoticonSpanHelper
import app.player.ErrorReporter2
import app.player.FollowingTextEditor
import app.player.HalfPublishTip
import app.player.KeyboardUtils
import app.player.PublishBaseFragment
import app.player.R
import app.player.RecentAttentionCache
import app.player.RouteUtils
import app.player.ScreenUtils2
import app.player.TopicSearchFragment
import app.player.StatEvent
import app.player.StatTracker
import app.player.StatusBarUtils
import app.player.ThemeManager
import app.player.ThemeUtils
import app.player.ToastHelper

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks
import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore
import com.bilibili.bplus.baseplus.sticker.Sticker
import com.bilibili.bplus.baseplus.sticker.StickerManageActivity
import com.bilibili.bplus.baseplus.sticker.StickerPanelAdapter
import com.bilibili.bplus.following.help.BindPhoneHelper
import com.bilibili.bplus.emoji.EmojiDetail
import com.bilibili.bplus.following.publish.behavior.PublishActionListener
import com.bilibili.bplus.following.publish.behavior.PublishHalfBehavior
import com.bilibili.bplus.following.publish.behavior.view.PublishBottomView
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity
import com.bilibili.bplus.following.publish.view.TimelineWrapper
import com.bilibili.bplus.following.publish.view.web.FollowingWebActivity
import com.bilibili.bplus.following.widget.FollowingDialogs
import com.bilibili.bplus.following.widget.ListenSoftKeyView
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.bplus.following.widget.NestScrollViewHideSoftInput
import com.bilibili.bplus.following.widget.SelectIndexEditText
import com.bilibili.bplus.followingcard.api.entity.FollowingContent
import com.bilibili.bplus.followingcard.api.entity.PublishExtension
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallResult
import com.bilibili.bplus.followingcard.helper.ControlSpans
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.FollowingMallViewV2
import com.bilibili.bplus.followingcard.widget.recyclerView.IndexListener
import com.bilibili.bplus.followingcard.widget.span.LotterySpan
import com.bilibili.bplus.followingcard.widget.span.VoteSpan
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.router.Router

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import tv.danmaku.android.log.BLog

/**
 * Subclasses supply the content layout, the input limit, the publish and upload-cancel actions and
 * the sticker-file handling. bindViews must have run before anything touches bottomSheetBehavior.
 */
abstract class BasePublishFragment : PublishBaseFragment(), View.OnClickListener, TimelineWrapper.PublishView, ListenSoftKeyView.SoftKeyListener {

    /**
     * Assigned only in setupBottomSheet, and only when the layout has a publish_bottom_layout
     * view. Any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetBehavior: PublishHalfBehavior<View>

    /**
     * Obtained in onCreate and released in onDestroy. InputTextWatcher uses it to turn
     * multi-character input into emoticon spans.
     */
    private var emoticonSpanHelper: EmoticonSpanHelper? = null
    /**
     * The same instance is removed and added back around edits made in code, so those edits do not
     * fire the watcher again.
     */
    protected var textWatcher: TextWatcher? = null
        private set
    /**
     * Work waiting for the keyboard to close. runAfterPanelHideEntry sets it, and onSoftKeyHidden
     * runs it once and then clears it.
     */
    private var pendingHideRunnable: (() -> Unit)? = null
    /**
     * The toolbar view whose content the panel shows or is about to show. onSoftKeyShown resets it
     * to null, so the next button tap counts as a new choice.
     */
    protected var pendingView: View? = null
        private set

    /**
     * Built lazily by findViewCache and emptied when the fragment's view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks in the cache first, then searches the fragment view and stores the result. A null
     * result is stored too, but the next call finds null and searches again, so missing views keep
     * being looked up.
     */
    override fun findViewCache(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before onCreateView, or after the view is destroyed, this returns null and caches
            // nothing.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private var progressDialog: ProgressDialog? = null
    /**
     * Route from the "share_callback_url" intent extra. onShareResult, or onDestroy as a fallback,
     * sends shareResult to it.
     */
    private var shareResultUrl: String? = null

    /**
     * Preferences file named AGREE_PROTOCOL. It holds the EMOJI_FIRST_SHOW flag that drives the
     * red dot on the emoji icon.
     */
    protected lateinit var mHelper: PreferenceStore
        private set

    private var toolbar: Toolbar? = null
    private var publishButton: TextView? = null
    private var bottomContainerTitle: TextView? = null
    private lateinit var mContentView: ViewGroup
    protected var publishExtension: PublishExtension? = null
        private set

    var picButton: ImageView? = null
        private set
    private var emojiButton: ImageView? = null
    internal var atButton: ImageView? = null
    internal var topicButton: ImageView? = null
    protected var lotteryButton: ImageView? = null
        private set
    private var textNumView: TextView? = null
    private var voteButton: ImageView? = null
    protected var voteLayout: RelativeLayout? = null
        private set
    private var voteTipView: ImageView? = null

    protected var editText: SelectIndexEditText? = null
        private set
    private var softKeyLayout: ListenSoftKeyView? = null
    private var hideSoftInputView: NestScrollViewHideSoftInput? = null

    /**
     * Set by onSoftKeyShown and showKeyboardPanel, and cleared by onSoftKeyHidden and
     * hideKeyboardAndPanel. It decides whether a panel action must wait for the keyboard to close.
     */
    private var keyboardShown = false
    /**
     * Read only once, in onActivityCreated.
     */
    private var autoShowKeyboard = false
    /**
     * Makes the over-limit toast show once each time the length crosses above 233. It is reset
     * when the length drops back.
     */
    private var overLimitWarned = false
    /**
     * True while the text is longer than 233 characters. updatePublishButton then disables
     * publishing.
     */
    private var overLimit = false
    /**
     * Changed through setCanPublish. It is one of the conditions in updatePublishButton.
     */
    private var canPublish: Boolean = true

    /** Whether the "@" or "#" just before the cursor is removed when the picked item is inserted. */
    private var removeTriggerChar = false

    /** Whether the edit box takes focus again once the bottom panel is hidden. */
    private var focusEditOnHidden = false

    /**
     * Starts as SHARE_RESULT_NONE. If no result has been sent yet, onDestroy sends this value to
     * the share callback.
     */
    protected var shareResult: Int = SHARE_RESULT_NONE
    protected var shareExt: String = ""
    protected var shareFlags = 0
    /**
     * Set by onShareResult so that onDestroy does not send a second result.
     */
    private var shareSent = false

    /**
     * Resolved when the fragment is constructed. The !! throws if no application context is
     * available yet.
     */
    val application: Application = BiliContext.application()!!
    protected var shareFromSource: String? = ""
        private set
    /**
     * Decides whether the emoji panel is created with stickers, and whether the emoji icon shows a
     * red dot.
     */
    protected var stickerEnabled = false

    /**
     * Created once by showEmojiFragment and reused for every later opening.
     */
    private var emoticonFragment: EmojiFragment? = null
    /**
     * Reused until a user is picked. The selection listener then sets it to null, so the next
     * opening builds a fresh list.
     */
    protected var attentionFragment: AttentionListFragment? = null
    private var topicFragment: TopicSearchFragment? = null

    /**
     * Set to PUBLISH_MODE_EMOJI, PUBLISH_MODE_AT or PUBLISH_MODE_TOPIC when the matching panel
     * fragment is requested. It is sent as the message of the expanded-toolbar stat event.
     */
    var publishMode: Int = 0

    override fun getContentRoot(): View? {
        // Returns the parent of the soft-key layout, so it needs bindViews to have found that
        // layout.
        return softKeyLayout?.parent as View
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emoticonSpanHelper = EmoticonSpanHelper.getInstance(application)
        // The preferences are opened under the AGREE_PROTOCOL name, the same name preferenceName
        // returns.
        mHelper = PreferenceStore(application, AGREE_PROTOCOL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every subclass shares this layout. Subclass content is inflated into
        // following_publish_content later, in bindViews.
        return inflater.inflate(R.layout.activity_half_screen_following_publish_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        emoticonSpanHelper?.clearForContext(application)
        // A fallback for pages closed before onShareResult ran. For example, closing without
        // sharing sends share_result 0 (SHARE_RESULT_NONE), as long as the route can be opened.
        if (!shareSent && !TextUtils.isEmpty(shareResultUrl) && Router.getGlobal().canOpen(shareResultUrl)) {
            val bundle = Bundle()
            bundle.putInt("share_result", shareResult)
            Router.getGlobal().createRoute(shareResultUrl).addExtras(bundle).run()
        }
    }

    /**
     * The order matters. onAttachExtra lets subclasses prepare first. Login starts if the account
     * is logged out. handleIntent needs the editText bound in onViewCreated, which has already run
     * at this point. initToolbarState and updatePublishButton then set the initial UI.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onAttachExtra()
        progressDialog = DialogFactory2.createProgressDialog(activity)
        val account = BiliAccount.get(BiliContext.application())
        if (!account.isLoggedIn()) {
            AccountLoginHelper.startLoginFromActivity(activity, REQUEST_BILI_LOGIN)
        }
        // Needs a host activity with an intent, or the !! throws.
        handleIntent(activity?.intent!!)
        initToolbarState()
        updatePublishButton()
        if (autoShowKeyboard) {
            // The 300 ms delay lets the layout settle before focus and the keyboard are requested.
            requestEditFocus(300L)
        }
    }

    /**
     * Finds the shared views, wires the click and text listeners, then inflates the subclass
     * content and sets up the bottom sheet.
     */
    fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.nav_top_bar)
        publishButton = view.findViewById(R.id.publish_bt)
        mContentView = view.findViewById(R.id.following_publish_content)
        hideSoftInputView = view.findViewById(R.id.nestscrollview_hidesoftinput)
        softKeyLayout = view.findViewById(R.id.following_softkey_layout)
        softKeyLayout?.setSoftKeyListener(this)
        picButton = view.findViewById(R.id.add_publish_pic)
        emojiButton = view.findViewById(R.id.add_publish_expression)
        bottomContainerTitle = view.findViewById(R.id.bottom_container_title)
        atButton = view.findViewById(R.id.add_publish_aite)
        topicButton = view.findViewById(R.id.add_publish_topic)
        lotteryButton = view.findViewById(R.id.add_publish_lottery)
        textNumView = view.findViewById(R.id.publish_text_num)
        voteButton = view.findViewById(R.id.add_publish_vote)
        voteLayout = view.findViewById(R.id.add_publish_vote_layout)
        voteTipView = view.findViewById(R.id.add_publish_vote_tip)

        // Starts dimmed to match a disabled button until updatePublishButton decides the real
        // state.
        publishButton?.alpha = 0.5f

        editText = view.findViewById(R.id.following_edit)
        publishButton?.setOnClickListener(this)
        picButton?.setOnClickListener(this)
        emojiButton?.setOnClickListener(this)
        atButton?.setOnClickListener(this)
        topicButton?.setOnClickListener(this)
        textNumView?.setOnClickListener(this)
        publishButton?.setOnClickListener(this)
        lotteryButton?.setOnClickListener(this)
        voteLayout?.setOnClickListener(this)

        // The mall button is optional in the layout, so it is looked up through the nullable
        // cache.
        val mallButton = findViewCache(R.id.add_publish_mall) as ImageView?
        mallButton?.setOnClickListener(this)

        // A hard cap of 600 characters. The 233 limit below only warns and disables publishing.
        editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(600))

        // The instance is kept in textWatcher so insertVote and the watcher itself can detach and
        // reattach it.
        textWatcher = InputTextWatcher()
        editText?.addTextChangedListener(textWatcher)
        // the box takes up to 600 characters, but more than 233 counts as over the limit
        editText?.setOnNumCountChangeListener(object : FollowingTextEditor.TextLengthListener {
            // Worked example: length 240 gives overLimit true, the counter shows -7 in the
            // secondary color, and the toast appears once. Length 200 shows 33 and clears
            // overLimitWarned.
            override fun onLengthChanged(length: Int) {
                overLimit = length > 233
                textNumView?.setTextColor(if (overLimit) ContextCompat.getColor(
                    application,
                    R.color.theme_color_secondary
                ) else ContextCompat.getColor(application, R.color.theme_color_text_second_light))
                textNumView?.text = (233 - length).toString()
                if (overLimit && !overLimitWarned) {
                    ToastHelper.showShort(application, R.string.over_publish_num)
                    overLimitWarned = true
                } else if (!overLimit) {
                    overLimitWarned = false
                }
                updatePublishButton()
            }
        })
        // Called by the scroll view when it wants the bottom area gone. It hides the keyboard and
        // moves the sheet to STATE_HIDDEN.
        hideSoftInputView?.hideBottom = {
            KeyboardUtils.hideKeyboard(hideSoftInputView)
            bottomSheetBehavior.state = STATE_HIDDEN
        }

        val bottomHandleLayout = findViewCache(R.id.bottom_handle_layout) as LinearLayout?
        bottomHandleLayout?.setOnClickListener {
            // The handle toggles between expanded and collapsed, hiding the keyboard on the way
            // down. Other states ignore the tap.
            if (bottomSheetBehavior.state == STATE_EXPANDED) {
                KeyboardUtils.hideKeyboard(view)
                bottomSheetBehavior.state = STATE_COLLAPSED
            } else if (bottomSheetBehavior.state == STATE_COLLAPSED) {
                bottomSheetBehavior.state = STATE_EXPANDED
            }
        }
        // Reads stickerEnabled as it is at bind time.
        refreshEmojiIcon()

        // The content container is cleared so that only the subclass layout fills it.
        mContentView.removeAllViews()
        val inflater = LayoutInflater.from(view.context)
        val contentLayout = inflater.inflate(getPublishTextLimitLayout(), mContentView, true)
        // Runs before setupBottomSheet, so bottomSheetBehavior is not yet assigned inside
        // initViewsAbstract.
        initViewsAbstract(contentLayout)
        setupBottomSheet()
        // Called last so the optional mall button, found through the cache, is dimmed too.
        setAlphaForButtons()
    }

    private fun setAlphaForButtons() {
        // Night mode draws the toolbar icons at half alpha.
        val alpha = if (ThemeManager.isNightMode()) 0.5f else 1.0f
        picButton?.alpha = alpha
        emojiButton?.alpha = alpha
        atButton?.alpha = alpha
        topicButton?.alpha = alpha
        lotteryButton?.alpha = alpha
        voteButton?.alpha = alpha
        (findViewCache(R.id.add_publish_mall) as ImageView?)?.alpha = alpha
    }

    /**
     * The sheet starts hidden with a 275 dp peek. Its height is the screen height minus the status
     * bar minus 35 dp. Example: 2000 px screen, 60 px status bar and 35 dp = 105 px at density 3
     * give 1835 px.
     */
    private fun setupBottomSheet() {
        val bottomSheet = findViewCache(R.id.publish_bottom_layout) as PublishBottomView?
        if (bottomSheet != null) {
            bottomSheetBehavior = PublishHalfBehavior.from(bottomSheet)
            bottomSheetBehavior.setHideable(true)
            bottomSheetBehavior.state = STATE_HIDDEN
            bottomSheetBehavior.setPeekHeight(DensityUtils.dpToPx(application, 275f))
            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.layoutParams?.height =
                ScreenUtils2.getScreenHeight(application) - StatusBarUtils.getStatusBarHeight(application) - DensityUtils.dpToPx(application, 35f)

            // 滑动背景
            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.scrollCallBack = { slideOffset ->
                if (slideOffset > 0) {
                    (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.alpha = slideOffset
                    (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.visibility = View.VISIBLE
                } else {
                    (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.visibility = View.GONE
                }
            }
            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.isFocusable = true
            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.isFocusableInTouchMode = true

            // 滑动状态监听
            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.stateCallBack = { state ->
                when (state) {
                    // The half-open panel shows the tip, lets taps in the scroll view hide the
                    // sheet, and gives focus back to the text box.
                    STATE_COLLAPSED -> {
                        HalfPublishTip.getInstance().show(activity, null)
                        hideSoftInputView?.enableHideBottom()
                        editText?.requestFocus()
                    }
                    // When hidden, the scrim goes and every icon returns to its default. If
                    // setPanelVisibleFor asked for it, the keyboard comes back after 150 ms, and
                    // the flag is cleared so it works only once.
                    STATE_HIDDEN -> {
                        (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.visibility = View.GONE
                        hideSoftInputView?.disableHideBottom()
                        refreshIcons(null)
                        if (focusEditOnHidden) {
                            requestEditFocus(150L)
                            focusEditOnHidden = false
                        }
                    }
                    // Any drag hides the keyboard so the keyboard and the sheet are not both on
                    // screen.
                    STATE_DRAGGING -> {
                        KeyboardUtils.hideKeyboard(view)
                    }
                    // Reports a stat event when fully expanded, with the current publishMode as
                    // its message.
                    STATE_EXPANDED -> {
                        StatTracker.report(
                            StatEvent.Builder("dt_publish_toolbar_all_expanded_show")
                                .pageTab("dt")
                                .msg(publishMode.toString())
                                .build()
                        )
                    }
                }
            }

            (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.setOnClickListener {
                // A tap on the scrim takes an expanded sheet back to the collapsed, half-open
                // state.
                KeyboardUtils.hideKeyboard(view)
                bottomSheetBehavior.state = STATE_COLLAPSED
            }

            (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.setOnTouchListener { _, _ ->
                hideKeyboardAndPanel()
                // Returning false leaves the touch unconsumed, so the sheet still receives it
                // after the keyboard is hidden.
                false
            }
        }
    }

    /**
     * Hides the keyboard and the sheet, and asks for the edit box to take focus again once the
     * hidden state is reached.
     */
    protected fun showPanelForView(targetView: View?) {
        setPanelVisibleFor(targetView, true)
    }

    /**
     * The focusEditOnHidden flag is read by the STATE_HIDDEN branch of the sheet state callback.
     */
    protected fun setPanelVisibleFor(targetView: View?, shouldRequestFocus: Boolean) {
        KeyboardUtils.hideKeyboard(targetView)
        bottomSheetBehavior.state = STATE_HIDDEN
        focusEditOnHidden = shouldRequestFocus
    }

    private fun requestEditFocus(delay: Long) {
        // Posted on the fragment view, so nothing runs if the view is gone.
        view?.postDelayed({
            editText?.requestFocus()
            KeyboardUtils.showKeyboard(editText)
        }, delay)
    }

    /**
     * Subclasses that handle more view ids must call this so the shared toolbar buttons keep
     * working.
     */
    @CallSuper
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_publish_expression -> {
                StatTracker.report(
                    StatEvent.Builder("dt_emoji_icon_click")
                        .pageTab("dt")
                        .build()
                )
                // The emoji fragment goes into the panel only after the keyboard has closed. When
                // stickers are enabled, the first-show flag is stored so that later
                // refreshEmojiIcon calls drop the red dot.
                runAfterPanelHideEntry(v, true) { showFragmentInPanelEntry(v, showEmojiFragment(stickerEnabled)) }
                if (stickerEnabled) mHelper.putBoolean(EMOJI_FIRST_SHOW, true)
            }

            R.id.add_publish_aite -> {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_at_iconclick").status().build())
                // removeTrigger is false because the button was tapped and no "@" was typed.
                runAfterPanelHideEntry(v, true) { showAtPanel(v, false) }
            }

            R.id.publish_bt -> {
                val account = BiliAccount.get(application)
                // A logged-out user is sent to login with REQUEST_BILI_LOGIN. onActivityResult
                // closes the page if login still has not happened.
                if (!account.isLoggedIn()) {
                    AccountLoginHelper.startLoginFromActivity(activity, REQUEST_BILI_LOGIN)
                } else {
                    onPublish()
                }
            }

            R.id.add_publish_topic -> {
                runAfterPanelHideEntry(v, true) { showTopicPanel(v, false) }
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_topic").followingCard(null).build())
            }

            R.id.add_publish_lottery -> {
                // The current lottery config goes with the request, so the page edits it rather
                // than starting over.
                openLotteryPage()
            }

            R.id.add_publish_vote_layout -> {
                openVotePage()
            }

            R.id.add_publish_mall -> {
                openMallPage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (keyboardShown) {
            onKeyboardVisibilityChanged(false, 0)
            resetQuery()
        }
    }

    /**
     * Every button except the pressed one gets its default icon back. The pressed one shows a
     * tinted keyboard icon, which signals that another tap returns to typing. A null argument
     * resets all four.
     */
    private fun refreshIcons(pressedButton: View?) {
        if (emojiButton != pressedButton) emojiButton?.setImageResource(R.drawable.img_painting_publish_emoji)
        if (topicButton != pressedButton) topicButton?.setImageResource(R.drawable.ic_publish_topic)
        if (atButton != pressedButton) atButton?.setImageResource(R.drawable.ic_publish_at)
        if (picButton != pressedButton) picButton?.setImageResource(R.drawable.ic_publish_pic)
        if (pressedButton is ImageView) {
            pressedButton.setImageDrawable(
                ThemeUtils.tintDrawable(
                    pressedButton.context,
                    ContextCompat.getDrawable(pressedButton.context, R.drawable.ic_publish_keyboard),
                    R.color.theme_color_secondary
                )
            )
        }
    }

    private fun openMallPage() {
        // The mall index of the current mall card is encoded once as the shop page's query value,
        // then the whole shop URL is encoded again as the route's url parameter. REQUEST_MALL
        // brings the result back.
        RouteUtils.startForResult(
            this,
            Uri.parse(
                "bilibili://mall/web?url=" + Uri.encode(
                    "https://shop.example/shop/select.html?noTitleBar=1&indexData=" + Uri.encode(
                        (findViewCache(R.id.following_mall_layout) as FollowingMallViewV2?)?.mallCard?.mallIndex
                    )
                )
            ),
            REQUEST_MALL
        )
    }

    private fun openLotteryPage() {
        var lotteryStr = ""
        // Only the first LotterySpan counts. With none, an empty string makes lotteryUrl return
        // the bare page address.
        val lotterySpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), LotterySpan::class.java)
        if (lotterySpans != null && lotterySpans.isNotEmpty() && lotterySpans[0] != null) {
            lotteryStr = lotterySpans[0].lotteryInfo
        }
        val lotteryPageUrl = lotteryUrl(lotteryStr)
        startActivityForResult(FollowingWebActivity.newIntent(activity, Uri.parse(lotteryPageUrl)), REQUEST_LOTTERY)
    }

    private fun openVotePage() {
        val voteSpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), VoteSpan::class.java)
        // Only the first VoteSpan's config is used. voteUrl serialises it to JSON, and a null
        // config opens the bare create page.
        val voteStr = voteSpans?.takeIf { it.isNotEmpty() }?.let { it[0]?.voteCfg }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_poll").status().build())
        val voteUrl = voteUrl(voteStr)
        startActivityForResult(FollowingWebActivity.newIntent(activity, Uri.parse(voteUrl)), REQUEST_VOTE)
    }

    /**
     * Runs [onHidden] once the soft keyboard is gone, or right away when it is not shown.
     */
    fun runAfterPanelHideEntry(targetView: View?, shouldRequestFocus: Boolean, onHidden: () -> Unit) {
        // There are three cases. If the keyboard is up and no panel is shown, the keyboard is
        // hidden and onHidden is left for onSoftKeyHidden. If neither is shown, onHidden runs now
        // and the sheet collapses open. If the panel is already shown, see the branches below.
        if (!isPanelShowing()) {
            if (keyboardShown) {
                KeyboardUtils.hideKeyboard(editText)
                pendingHideRunnable = onHidden
            } else {
                onHidden()
                collapseSheet()
            }
        } else {
            // A different button while the panel is open swaps the content straight away. For
            // example, with emoji showing, tapping @ replaces the content with the user list and
            // no keyboard round-trip.
            if (pendingView != null && pendingView != targetView) {
                pendingHideRunnable = null
                onHidden()
                pendingView = targetView
                return
            }
            // Tapping the same button again goes back to the keyboard. The onSoftKeyShown that
            // follows then hides the panel.
            if (shouldRequestFocus) {
                editText?.requestFocus()
                KeyboardUtils.showKeyboard(editText)
            }
        }
        // Remembered so the next call can tell a repeat tap from a switch to another button.
        pendingView = targetView
    }

    private fun refreshEmojiIcon() {
        val firstShown = mHelper.getBoolean(EMOJI_FIRST_SHOW, false)
        // The red dot shows only while stickers are enabled and the first-show flag has not yet
        // been stored.
        if (stickerEnabled && !firstShown) {
            emojiButton?.setImageResource(R.drawable.ic_publish_emoji_dot)
        } else {
            emojiButton?.setImageResource(R.drawable.img_painting_publish_emoji)
        }
    }

    /**
     * Moves the bottom toolbar so it sits right above the keyboard. Example: a root height of
     * 1800, a toolbar of 120 and a keyboard of 700 give y = 980. Once the keyboard is hidden, y is
     * 1680.
     */
    override fun onKeyboardVisibilityChanged(shown: Boolean, height: Int) {
        if (shown) {
            onSoftKeyShown(height)
            val toolLayout = findViewCache(R.id.bottom_tool_layout) as LinearLayout?
            if (toolLayout != null) {
                // Needs softKeyLayout to be bound, or the !! throws.
                val rootHeight = softKeyLayout?.height!!
                toolLayout.y = (rootHeight - (findViewCache(R.id.bottom_tool_layout) as LinearLayout?)!!.height - height).toFloat()
            }
        } else {
            onSoftKeyHidden(height)
            val toolLayout = findViewCache(R.id.bottom_tool_layout) as LinearLayout?
            if (toolLayout != null) {
                val rootHeight = softKeyLayout?.height!!
                toolLayout.y = (rootHeight - (findViewCache(R.id.bottom_tool_layout) as LinearLayout?)!!.height).toFloat()
            }
        }
    }

    /**
     * Only the first show counts, so repeated height reports do nothing. The scroll view's
     * listener is told, and an open panel is hidden so the keyboard takes its place.
     */
    override fun onSoftKeyShown(height: Int) {
        if (!keyboardShown) {
            hideSoftInputView?.softKeyListener?.onSoftKeyShown(height)
            keyboardShown = true
            if (isPanelShowing()) {
                hideBottomPanel()
            }
            // Clearing this makes any toolbar tap after typing count as a new choice in
            // runAfterPanelHideEntry.
            pendingView = null
        }
    }

    override fun onSoftKeyHidden(height: Int) {
        hideSoftInputView?.softKeyListener?.onSoftKeyHidden(height)
        keyboardShown = false
        // With a pending action, the sheet is made visible and collapsed first, so the fragment
        // the action installs lands in a panel that is already open. The action runs once.
        if (pendingHideRunnable != null) {
            collapseSheet()
            pendingHideRunnable!!.invoke()
            pendingHideRunnable = null
        } else if (bottomSheetBehavior.state == STATE_COLLAPSED) {
            bottomSheetBehavior.state = STATE_HIDDEN
        }
    }

    private fun collapseSheet() {
        (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.visibility = View.VISIBLE
        bottomSheetBehavior.state = STATE_COLLAPSED
        hideSoftInputView?.enableHideBottom()
    }

    /**
     * Only the view is hidden and the behavior state is left alone. That is why isPanelShowing
     * checks both the state and the visibility.
     */
    protected fun hideBottomPanel() {
        (findViewCache(R.id.publish_bottom_layout) as PublishBottomView?)?.visibility = View.GONE
        (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.alpha = 0f
        (findViewCache(R.id.bottom_view_bg) as FrameLayout?)?.visibility = View.GONE
        hideSoftInputView?.disableHideBottom()
        refreshIcons(null)
    }

    private fun isPanelShowing(): Boolean {
        // The panel counts as showing only when the state is collapsed and the view is visible. An
        // expanded sheet returns false here.
        if (bottomSheetBehavior.state == STATE_COLLAPSED) {
            val bottomView = findViewCache(R.id.publish_bottom_layout) as PublishBottomView?
            if (bottomView != null && bottomView.visibility == View.VISIBLE) {
                return true
            }
        }
        return false
    }

    @CallSuper
    override fun handleIntent(intent: Intent) {
        shareResultUrl = intent.getStringExtra("share_callback_url")
        val bundle = intent.extras
        if (bundle != null) {
            shareFromSource = bundle.getString("share_from")
            val extStr = bundle.getString("share_extension")
            if (!TextUtils.isEmpty(extStr)) {
                try {
                    // The extension is parsed with fastjson. On failure the exception is
                    // swallowed, and publishExtension keeps its value from before, null on a first
                    // start.
                    this.publishExtension = JSON.parseObject(extStr, PublishExtension::class.java)
                } catch (e: Exception) {
                    // a malformed extension is ignored
                }
            }
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("content"))) {
            val content = intent.getStringExtra("content")
            val text = editText?.text
            if (text != null) {
                // Shared text is inserted at the cursor with its topics turned into links. This
                // needs editText to be bound already.
                val index = editText?.selectionStart!!
                text.insert(index, FollowingSpanHelper.linkTopics(editText?.context, content, null))
            }
        }
    }

    fun updatePublishButton() {
        val enable: Boolean
        // Publishing is allowed only when the subclass limit is not -1, the text is within 233
        // characters, canPublish is true and there are at most 10 @-mentions. For example, 11
        // mentions disable the button.
        if (getInputFilterLimit() != -1 && !overLimit && canPublish) {
            enable = editText?.atIndexCount!! <= 10
        } else {
            enable = false
        }
        updatePublishEnabled(enable)
    }

    private fun updatePublishEnabled(enable: Boolean) {
        if (enable) {
            publishButton?.alpha = 1.0f
        } else {
            publishButton?.alpha = 0.5f
        }
        // Alpha and the enabled state change together, so a dimmed button also ignores taps.
        publishButton?.isEnabled = enable
    }

    internal fun showAtPanel(targetView: View?, removeTrigger: Boolean) {
        // The flag is read later by insertAtUser or insertTopic, when an item is picked in the
        // panel.
        removeTriggerChar = removeTrigger
        showFragmentInPanelEntry(targetView, getAttentionFragmentInstance())
    }

    fun showTopicPanel(targetView: View?, removeTrigger: Boolean) {
        removeTriggerChar = removeTrigger
        showFragmentInPanelEntry(targetView, getTopicFragmentInstance())
    }

    override fun getHostActivity(): Activity? = activity

    /**
     * If the character just before the cursor is a "#" and removeTriggerChar is set, it is deleted
     * first. The insert then uses the cursor as read after the deletion. Example: "hi #" with the
     * cursor at 4 becomes "hi " and then "hi #topic#".
     */
    open fun insertTopic(topic: String) {
        val start = editText?.selectionStart
        if (removeTriggerChar) {
            if (start!! > 0) {
                val text = editText?.text!!
                if (text.length > 0) {
                    if ("#" == Character.toString(editText?.text!![start - 1])) {
                        editText?.text!!.delete(start - 1, start)
                    }
                }
            }
        }
        editText?.text!!.insert(editText?.selectionStart!!, FollowingSpanHelper.linkWholeText(editText?.context, topic, null))
    }

    /**
     * Does the same with a preceding "@", then inserts the mention through the editor and warns if
     * there are now more than 10 @-mentions.
     */
    open fun insertAtUser(name: String, uid: Long) {
        val start = editText?.selectionStart
        if (removeTriggerChar) {
            if (start!! > 0) {
                val text = editText?.text!!
                if (text.length > 0) {
                    if ("@" == Character.toString(editText?.text!![start - 1])) {
                        editText?.text!!.delete(start - 1, start)
                    }
                }
            }
        }
        editText?.setContentText(name, uid)
        checkAtIndexLimit()
    }

    /**
     * The message comes from a string resource id. The dialog is created in onActivityCreated, so
     * it is null before then.
     */
    override fun showProgress(text: Int) {
        progressDialog?.setMessage(resources.getString(text))
        progressDialog?.show()
    }

    override fun dismissProgress() {
        val activity = getActivity()
        if (activity != null && progressDialog != null) {
            // Dismisses only while the dialog is showing and the activity is not finishing.
            if (progressDialog?.isShowing!! && !activity.isFinishing) progressDialog?.dismiss()
        }
    }

    override fun isActivityGone(): Boolean {
        val activity = getActivity()
        val activityGone = activity?.run {
            // True when the activity is finishing or the fragment is not added. On API 17 and
            // above it is also true when the activity is destroyed.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (isDestroyed || isFinishing || !isAdded)
            ||
            isFinishing || !isAdded
        } ?: true
        return activityGone
    }

    override fun showBindPhoneDialog() {
        if (!isActivityGone()) {
            val bindPhoneDialogMsg = getString(R.string.following_dialog_bindphone_publish)
            val hostContext: Context = activity!!
            AlertDialog.Builder(hostContext).setMessage(bindPhoneDialogMsg).setNegativeButton(
                R.string.following_dialog_bindphone_cancel, null
            ).setPositiveButton(R.string.following_dialog_bindphone_confirm) { dialog, _ ->
                BindPhoneHelper.openBindPhone(context, false)
                dialog.dismiss()
            }.create().show()
        }
    }

    override fun setCanPublish(canPublish: Boolean) {
        // Recomputes the button straight away, so the new flag takes effect without waiting for a
        // text change.
        this.canPublish = canPublish
        updatePublishButton()
    }

    /**
     * 检查@个数
     */
    protected fun checkAtIndexLimit() {
        val atIndexCount = editText?.atIndexCount!!
        // More than 10 mentions only shows a centered toast. The mention is kept, and
        // updatePublishButton is what blocks publishing.
        if (atIndexCount > 10) {
            val toast = Toast.makeText(application, R.string.following_max_atindex, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            ToastHelper.showCompat(toast)
        }
    }

    open fun buildFollowingContent(): FollowingContent {
        // The editor's content gets a fresh PublishExtension, so any extension it had is replaced
        // before the span configs are copied in.
        val content = editText?.followingContent
        if (content != null) {
            content.extension = PublishExtension()
        }

        val lotterySpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), LotterySpan::class.java)
        // Only the first lottery span and the first vote span are stored, even if the text holds
        // more than one.
        if (lotterySpans != null && lotterySpans.isNotEmpty() && lotterySpans[0] != null && content != null) {
            content.extension?.lottCfg = lotterySpans[0].lotteryInfo
        }

        val voteSpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), VoteSpan::class.java)
        if (voteSpans != null && voteSpans.isNotEmpty() && voteSpans[0] != null && content != null) {
            content.extension?.voteCfg = voteSpans[0].voteCfg
        }

        // Every emoticon span becomes one EmojiDetail with its key and url. When none are found
        // the list stays empty, not null.
        val emotions = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), EmoticonImageSpan::class.java)
        val emojiDetails = ArrayList<EmojiDetail>()
        if (emotions != null) {
            for (entry in emotions) {
                val detail = EmojiDetail()
                detail.emojiName = entry.key
                detail.url = entry.url
                emojiDetails.add(detail)
            }
        }
        content?.emojiDetails = emojiDetails

        // Location, mall index and mall items come from their views when present. The bottom data
        // is carried over from the extension parsed out of the intent.
        content?.extension?.lbsCfg = (findViewCache(R.id.locationView) as LocationView?)?.locationInfo

        content?.extension?.openGoodsCfg = (findViewCache(R.id.following_mall_layout) as FollowingMallViewV2?)?.mallCard?.mallIndex
        content?.mallInfos = (findViewCache(R.id.following_mall_layout) as FollowingMallViewV2?)?.mallCard?.mallInfos
        content?.extension?.bottom = publishExtension?.bottom
        // Throws if the editor returned no content.
        return content!!
    }

    open fun showCancelUploadDialog() {
        if (!isActivityGone()) {
            val activity = getActivity()
            if (activity != null) {
                // The dialog is built only while the activity is alive. Confirming cancels the
                // upload through the subclass and then closes the page.
                try {
                    AlertDialog.Builder(activity).setMessage(R.string.tip_cancel_upload)
                        .setPositiveButton(R.string.sure) { dialog, _ ->
                            onCancelUpload()
                            dialog.dismiss()
                            finishPublishActivity()
                        }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.create().show()
                } catch (e: IllegalArgumentException) {
                    // An IllegalArgumentException thrown while showing the dialog is reported and
                    // not rethrown.
                    ErrorReporter2.report(e)
                }
            }
        }
    }

    fun updateLotteryInfo(lotteryInfo: String?) {
        val text: CharSequence = editText!!.text
        val lotterySpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(text), LotterySpan::class.java)
        // An existing lottery span is updated in place, so the text never holds two lottery spans.
        if (lotterySpans != null && lotterySpans.size != 0) {
            lotterySpans[0].updateLotteryInfo(lotteryInfo)
        } else {
            // The title is the trimmed JSON "title" when that key exists, or the default lottery
            // string when it is missing. Empty info gives an empty title. Example: {"title":"
            // Prize "} becomes "Prize".
            var title = ""
            if (!TextUtils.isEmpty(lotteryInfo)) {
                val obj = JSON.parseObject(lotteryInfo)
                if (obj.containsKey("title")) {
                    title = obj.getString("title")
                    if (!TextUtils.isEmpty(title)) {
                        title = title.trim { it <= ' ' }
                    }
                } else {
                    title = getString(R.string.following_lottery)
                }
            }
            // A new lottery span always goes at the start of the text, wherever the cursor is.
            editText!!.text!!.insert(0, ControlSpans.buildLotterySpan(editText!!.context, title, null, lotteryInfo))
        }
    }

    fun insertVote(cfg: VoteSpan.VoteCfg) {
        val voteSpans = FollowingSpanHelper.getSpansOf(SpannableStringBuilder(editText?.text), VoteSpan::class.java)
        // The vote's default text is inserted while the watcher is still attached, so
        // InputTextWatcher processes it like typed input.
        editText?.text!!.insert(editText?.selectionStart!!, cfg.defaultText)

        // The watcher is detached while the old vote span is removed and the new span is inserted.
        // Those edits do not open panels or rescan for emoticons.
        editText?.removeTextChangedListener(textWatcher)
        if (voteSpans != null && voteSpans.size > 0) {
            // The old span's range is read after the insertion above, so it reflects the span's
            // current position.
            val start = editText?.text!!.getSpanStart(voteSpans[0])
            val end = editText?.text!!.getSpanEnd(voteSpans[0])
            editText?.text!!.delete(start, end)
        }
        editText?.text!!.insert(editText?.selectionStart!!, ControlSpans.buildVoteSpan(editText?.context, cfg.title, null, cfg))
        editText?.addTextChangedListener(textWatcher)
    }

    /** The share that this page was opened for went out. */
    open fun onShareSuccess() {
        // Only records the outcome. It is sent by onDestroy unless onShareResult has already sent
        // a result.
        shareResult = SHARE_RESULT_SUCCESS
    }

    protected fun onShareResult(resultCode: Int) {
        // Without a callback route nothing is sent and shareSent stays false.
        if (TextUtils.isEmpty(shareResultUrl)) return
        val bundle = Bundle()
        bundle.putInt("share_result", resultCode)
        Router.getGlobal().createRoute(shareResultUrl).addExtras(bundle).run()
        // Setting this stops onDestroy from sending a second result.
        shareSent = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A user picked from the attention list is inserted as an @-mention.
        if (requestCode == REQUEST_ATTENTION_SELECT && resultCode == Activity.RESULT_OK) {
            val attentionInfo = data?.getParcelableExtra<AttentionInfo>("key_attetion")
            if (attentionInfo != null) {
                insertAtUser(attentionInfo.uname, attentionInfo.uid)
            }
        } else if (requestCode == REQUEST_ATTENTION_LIST) {
            initToolbarState()
        } else if (requestCode == REQUEST_STICKER_MANAGE) {
            emoticonFragment?.resetStickers()
        } else if (requestCode == REQUEST_BILI_LOGIN) {
            // The page cannot be used logged out, so a login screen left without logging in closes
            // the page.
            if (!BiliAccount.get(activity).isLoggedIn()) {
                finishPublishActivity()
            }
        } else if (requestCode == REQUEST_TOPIC_SEARCH && resultCode == Activity.RESULT_OK) {
            val topic = data?.getStringExtra("topic")
            if (!TextUtils.isEmpty(topic)) {
                // The topic is wrapped in "#" on both sides before it is inserted.
                insertTopic("#$topic#")
            }
        } else if (requestCode == REQUEST_LOTTERY) {
            if (data != null) {
                updateLotteryInfo(data.getStringExtra("lotteryInfo"))
            }
        } else if (requestCode == REQUEST_VOTE) {
            if (data != null) {
                // A config that cannot be parsed gives null, and nothing changes.
                val cfg = VoteSpan.VoteCfg.getVoteCfg(data.getStringExtra("voteInfo"))
                if (cfg != null) {
                    insertVote(cfg)
                }
            }
        } else if (requestCode == REQUEST_MALL) {
            if (data != null) {
                val mallResultStr = data.getStringExtra("data")
                if (mallResultStr != null) {
                    // The sheet is hidden before the mall result is applied to the view.
                    bottomSheetBehavior.state = STATE_HIDDEN
                    onMallJsonResult(mallResultStr)
                }
            }
        } else if (requestCode == REQUEST_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            // The agreement is stored as accepted before the subclass continues with
            // onProtocolAgreed.
            FollowingDialogs.setProtocolAgreed(application)
            onProtocolAgreed()
        }
    }

    open fun onMallJsonResult(mallJson: String) {
        // Only a result code equal to RESULT_OK is applied. Its resultData is parsed as a MallCard
        // for the mall view.
        val result = JSONObject.parseObject(mallJson, MallResult::class.java)
        if (result.resultCode == Activity.RESULT_OK) {
            (findViewCache(R.id.following_mall_layout) as FollowingMallViewV2?)?.mallCard = JSONObject.parseObject(result.resultData, MallCard::class.java)
            (findViewCache(R.id.following_mall_layout) as FollowingMallViewV2?)?.itemClickListener = (object : IndexListener {
                override fun onIndexChanged(index: Int) {
                    // Tapping an item of the mall card opens the mall page again with the current
                    // mall index.
                    openMallPage()
                }
            })
        }
    }

    fun showFragmentInPanelEntry(targetView: View?, fragment: Fragment?) {
        // The icons update even when no fragment is shown.
        refreshIcons(targetView)
        if (fragment != null && isAdded) {
            // commitNowAllowingStateLoss makes the replacement synchronous, so the panel has
            // content when the caller next collapses the sheet. It also works after state has been
            // saved.
            childFragmentManager.beginTransaction().replace(R.id.bottom_container, fragment).commitNowAllowingStateLoss()
            if (fragment is TitleProvider) {
                // Fragments that implement TitleProvider set the panel title. For any other
                // fragment the last title stays.
                bottomContainerTitle?.text = fragment.title
            }
        }
    }

    private fun getAttentionFragmentInstance(): AttentionListFragment? {
        // publishMode is updated even when the cached fragment is returned.
        publishMode = PUBLISH_MODE_AT
        val fragment: AttentionListFragment?
        if (attentionFragment != null) {
            fragment = attentionFragment
        } else {
            attentionFragment = AttentionListFragment.newInstance(R.id.bottom_container)
            attentionFragment?.setItemSelectListener(object : PublishActionListener<AttentionInfo> {
                override fun onItemSelected(item: AttentionInfo) {
                    // A trimmed copy of the user with group 1 is saved as a recent contact of the
                    // current account. The mention is then inserted, the list is dropped so the
                    // next opening builds a new one, and the edit box gets focus back.
                    val info = AttentionInfo()
                    info.face = item.face
                    info.group = 1
                    info.uid = item.uid
                    info.uname = item.uname
                    info.mobileVerify = item.mobileVerify
                    info.rank = item.rank
                    RecentAttentionCache.saveRecentAttention(application, BiliAccount.get(application).getMid(), info)
                    insertAtUser(info.uname, info.uid)
                    attentionFragment?.clearUsers()
                    attentionFragment = null
                    showPanelForView(editText)
                }

                override fun onShow() {
                    // Expands the sheet and marks the keyboard as shown while the search inside
                    // the panel is in use.
                    showKeyboardPanel()
                }

                override fun onHide() {
                    KeyboardUtils.hideKeyboard(editText)
                }

                override fun onCancel() {
                }

                override fun onReset() {
                    // Resetting the search hides the keyboard and clears keyboardShown without
                    // moving the sheet.
                    hideKeyboardAndPanel()
                }
            })
            fragment = attentionFragment
        }
        return fragment
    }

    private fun getTopicFragmentInstance(): TopicSearchFragment? {
        // Unlike the attention list, this fragment stays cached after a topic is picked.
        publishMode = PUBLISH_MODE_TOPIC
        val fragment: TopicSearchFragment?
        if (topicFragment != null) {
            fragment = topicFragment
        } else {
            topicFragment = TopicSearchFragment.newInstance()
            topicFragment!!.setListener(object : PublishActionListener<String> {
                override fun onItemSelected(item: String) {
                    insertTopic("#$item#")
                    showPanelForView(editText)
                }

                override fun onShow() {
                    showKeyboardPanel()
                }

                override fun onHide() {
                    KeyboardUtils.hideKeyboard(editText)
                }

                override fun onCancel() {
                }

                override fun onReset() {
                    hideKeyboardAndPanel()
                }
            })
            fragment = topicFragment
        }
        return fragment
    }

    private fun insertEmojiText(text: String?) {
        try {
            val editable = editText?.text!!
            val selectionStart = editText?.selectionStart!!
            val selectionEnd = editText?.selectionEnd!!
            // The selection is replaced by the emoticon's name, so a selected range is overwritten
            // and not kept. Any exception, such as an unbound editor, is logged and the edit is
            // skipped.
            editable.replace(selectionStart, selectionEnd, text)
            StatTracker.report(
                StatEvent.Builder("dt_emoji_click")
                    .pageTab("dt")
                    .msg(text)
                    .build()
            )
        } catch (e: Exception) {
            BLog.e(e.message)
        }
    }

    protected fun showEmojiFragment(needSticker: Boolean): EmojiFragment? {
        // The needSticker argument is stored only when the fragment is first created, so later
        // calls keep the first value.
        publishMode = PUBLISH_MODE_EMOJI
        val fragment: EmojiFragment?
        if (emoticonFragment != null) {
            fragment = emoticonFragment
        } else {
            emoticonFragment = EmojiFragment.create()
            emoticonFragment?.setEmoticonListener(object : EmoticonCallbacks.OnEmoticonClickListener {
                override fun onEmoticonClick(emote: Emote) {
                    insertEmojiText(emote.name)
                }

                override fun onEmoticonClick(text: String, type: Int) {
                    // Text emoticons go in at the editor's currentPos and do not replace the
                    // selection.
                    editText?.text!!.insert(editText?.currentPos!!, text)
                    StatTracker.report(
                        StatEvent.Builder("dt_emoji_click")
                            .pageTab("dt")
                            .msg("emotion")
                            .build()
                    )
                }
            })
            emoticonFragment?.setStickerListener(object : StickerPanelAdapter.PanelListener {
                override fun onStickerLongClicked(sticker: Sticker?) {
                    StatTracker.report(
                        StatEvent.Builder("dt_emoji_longclick")
                            .pageTab("dt")
                            .build()
                    )
                }

                override fun onAddClicked() {
                    StatTracker.report(
                        StatEvent.Builder("dt_emoji_set")
                            .pageTab("dt")
                            .build()
                    )
                    // When the sticker manager returns, onActivityResult reloads the panel's
                    // stickers.
                    startActivityForResult(
                        StickerManageActivity.newIntent(activity, "dt"),
                        REQUEST_STICKER_MANAGE
                    )
                }

                override fun onStickerSelected(sticker: Sticker?) {
                    // The sticker's file is handed to the subclass, and the publish button is
                    // checked again because the media has changed.
                    onFileSelected(sticker?.file)
                    updatePublishButton()
                    StatTracker.report(
                        StatEvent.Builder("dt_emoji_click")
                            .pageTab("dt")
                            .msg("mine")
                            .build()
                    )
                }
            })
            val args = Bundle()
            args.putBoolean(EXTRA_NEED_STICKER, needSticker)
            emoticonFragment?.arguments = args
            fragment = emoticonFragment
        }
        return fragment
    }

    open fun finishPublishActivity() {
        if (activity != null) {
            (activity as FollowingPublishActivity).closeWithDelay()
        }
    }

    protected fun showKeyboardPanel() {
        // Setting the flag first means the following onSoftKeyShown skips its first-show work, so
        // it does not hide this expanded panel.
        keyboardShown = true
        bottomSheetBehavior.state = STATE_EXPANDED
    }

    override fun needsToolbar(): Boolean {
        // Returns true only when it collapsed an expanded sheet. Any other state leaves the sheet
        // alone and returns false.
        if (bottomSheetBehavior.state == STATE_EXPANDED) {
            bottomSheetBehavior.state = STATE_COLLAPSED
            return true
        }
        return false
    }

    fun hideKeyboardAndPanel() {
        KeyboardUtils.hideKeyboard(editText)
        // The flag is cleared directly, so later panel requests do not wait for an onSoftKeyHidden
        // that may never come.
        keyboardShown = false
    }

    protected fun openBindPhone() {
        // The agreement result arrives as REQUEST_BIND_PHONE. RESULT_OK leads to onProtocolAgreed.
        FollowingDialogs.startAgreementForResult(this, REQUEST_BIND_PHONE)
    }

    override fun showToastRes(resId: Int) {
        ToastHelper.showRes(application, resId, Toast.LENGTH_SHORT)
    }

    override fun showToast(message: String?) {
        ToastHelper.showText(application, message, Toast.LENGTH_SHORT)
    }

    /**
     * Runs at the start of onActivityCreated, before the intent is read.
     */
    open fun onAttachExtra() {
    }

    /**
     * Runs from onResume when the keyboard was still marked as shown.
     */
    open fun resetQuery() {
    }

    /** Whether the edit box takes focus and the keyboard once the page has started. */
    protected fun setAutoShowKeyboard(autoShow: Boolean) {
        // onActivityCreated reads this value, so it has to be set before that callback runs.
        autoShowKeyboard = autoShow
    }

    /** The pictures or the video changed: publishing may be allowed or refused now. */
    protected fun refreshMediaState() {
        updatePublishButton()
    }

    protected fun setEditFocus(target: View?) {
        // Focus comes first so the keyboard targets that view.
        target?.requestFocus()
        KeyboardUtils.showKeyboard(target)
    }

    protected fun showPermissionTip(text: String?) {
        showToast(text)
    }

    override fun getToolbar(): Toolbar? = toolbar

    @LayoutRes
    abstract fun getPublishTextLimitLayout(): Int

    /**
     * A return value of -1 keeps the publish button disabled.
     */
    abstract fun getInputFilterLimit(): Int

    abstract fun onCancelUpload()

    abstract fun onPublish()

    abstract fun initToolbarState()

    abstract fun onProtocolAgreed()

    /**
     * Receives the picked sticker's file, which is null if the sticker has none.
     */
    abstract fun onFileSelected(file: File?)

    /**
     * Gets the root of the inflated content layout. It runs before the bottom sheet exists.
     */
    abstract fun initViewsAbstract(view: View)

    override fun clearViewCache() {
        // Emptied so that no views from a destroyed layout are returned after the view is
        // recreated.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    inner class InputTextWatcher : TextWatcher {
        val fragment: BasePublishFragment get() = this@BasePublishFragment

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // More than one character at once, such as a paste, is rewritten with emoticon spans.
            // The watcher is detached so the rewrite does not come back here. Example: 5
            // characters pasted at index 10 are replaced in the range 10 to 15.
            if (count > 1) {
                editText?.removeTextChangedListener(textWatcher)
                val lastInput = s.subSequence(start, start + count)
                // The bounds check skips the rewrite if the text has become shorter than the
                // inserted range.
                if (editText?.text?.length!! >= start + count) {
                    editText?.text?.replace(start, start + count, emoticonSpanHelper?.replaceEmojiInPlace(editText, lastInput))
                }
                editText?.addTextChangedListener(textWatcher)
            } else if (count == 1) {
                // A single typed "@" or "#" goes through runAfterPanelHideEntry with the at or
                // topic button as target and no refocus.
                if ("@" == s.subSequence(start, start + 1).toString()) {
                    runAfterPanelHideEntry(atButton, false, ShowPanelAction(this))
                } else if ("#" == s.subSequence(start, start + 1).toString()) {
                    runAfterPanelHideEntry(topicButton, false, TogglePanelAction(this))
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    companion object {
        private const val HTTPS_PREFIX = "https://"
        /**
         * Base address of the lottery page. lotteryUrl adds the config query to it.
         */
        private val LOTTERY_URL = HTTPS_PREFIX + "dynamic.example/lottery/h5/index/#/config"
        private val VOTE_URL = HTTPS_PREFIX + "dynamic.example/vote/h5/index/#/create"
        /**
         * Preference key, stored once the emoji panel has been opened with stickers enabled.
         */
        private const val EMOJI_FIRST_SHOW = "emoj_first_show"
        val AGREE_PROTOCOL = "agree_protocol"

        /** The preferences that the page and its emoji panel keep their first-show flags in. */
        @JvmStatic
        fun preferenceName(): String = AGREE_PROTOCOL
        /**
         * 240 dp converted to pixels with the system display metrics when the companion object is
         * first loaded.
         */
        private val MAX_WIDTH_PX =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, Resources.getSystem().displayMetrics).toInt()

        /**
         * Values sent as the "share_result" extra to the share callback route.
         */
        val SHARE_RESULT_NONE = 0
        val SHARE_RESULT_SUCCESS = 1
        val SHARE_RESULT_FAILED = 2

        /**
         * Values of publishMode, as set by the panel fragment getters.
         */
        val PUBLISH_MODE_NONE = 0
        private const val PUBLISH_MODE_EMOJI = 1
        private const val PUBLISH_MODE_AT = 2
        private const val PUBLISH_MODE_TOPIC = 3
        val PUBLISH_MODE_PICTURE = 4

        /**
         * Compared with bottomSheetBehavior.state in every state check in this class.
         */
        private const val STATE_DRAGGING = 1
        private const val STATE_EXPANDED = 3
        private const val STATE_COLLAPSED = 4
        private const val STATE_HIDDEN = 5

        private const val EXTRA_NEED_STICKER = "needSticker"

        private fun lotteryUrl(lotteryStr: String): String {
            // An empty config gives the bare address. Otherwise it adds "?lottery_cfg=" and the
            // URL-encoded config.
            val droppedLotteryInfo = if (TextUtils.isEmpty(lotteryStr)) "" else "?lottery_cfg=" + Uri.encode(lotteryStr)
            return LOTTERY_URL + droppedLotteryInfo
        }

        private fun voteUrl(voteStr: VoteSpan.VoteCfg?): String {
            // The config is serialised with fastjson and URL-encoded. A null config gives the bare
            // address.
            val voteCfgStr = if (voteStr != null) "?vote_cfg=" + Uri.encode(JSONObject.toJSONString(voteStr)) else ""
            return VOTE_URL + voteCfgStr
        }

        /**
         * Request codes for startActivityForResult. They are all distinct, so each
         * onActivityResult branch matches exactly one request.
         */
        private const val REQUEST_LOTTERY = 1003
        private const val REQUEST_VOTE = 1004
        val REQUEST_MALL = 1005
        const val REQUEST_CODE_TAG_CHOOSING = 1007
        const val MODE_MEDIA = 4
        const val MODE_LOCATION = 5
        private const val REQUEST_ATTENTION_SELECT = 1000
        private const val REQUEST_ATTENTION_LIST = 105
        private const val REQUEST_BILI_LOGIN = 1002
        private const val REQUEST_BIND_PHONE = 1006
        /** 话题 */
        private const val REQUEST_TOPIC_SEARCH = 1001
        /** 表情设置 */
        private const val REQUEST_STICKER_MANAGE = 803
    }

}
