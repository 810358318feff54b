/*
 * Hosts a column article reader: a pager of web views, one per article page, with a fake bottom
 * bar for comment, star, like and share whose badges and icons the page presenters update through
 * the public setters. onCreate parses the launch intent, builds an ArticlePagerController and asks
 * it to load the current page. The page then calls back into onWebViewReady, showContent or
 * onLoadFailed, and animateProgressToEnd. Per-page state (web view, presenter, comment handler,
 * article id) is always reached through findCurrentItem, so those lookups return null or 0 until
 * the pager exists and has a page. Side flows cover a Handler-driven fake progress bar, a
 * long-press Lottie "three combo", stay-time and scroll-position tracking, and picture sharing.
 */
package com.bilibili.column.ui.detail

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.support.annotation.IntRange
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.PopupMenu
import android.text.TextUtils
import android.view.ActionMode
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import app.player.ColumnRouter
import com.bilibili.column.helper.ChineseCountFormatter
import app.player.NetworkMonitor
import app.player.ErrorReporter2
import app.player.JsBridge
import app.player.R
import app.player.StatusBarUtils
import app.player.ThemeUtils
import app.player.ToastUtils

import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import com.bilibili.app.comm.comment2.model.BiliComment
import com.bilibili.column.api.response.ColumnViewInfo
import com.bilibili.column.helper.AnimationHelper
import com.bilibili.column.helper.ColumnEventBus
import com.bilibili.column.helper.ColumnEventBus.ColumnTrackType
import com.bilibili.column.helper.ColumnPreference
import com.bilibili.column.helper.ColumnSettings
import com.bilibili.column.helper.ColumnThemeHelper
import com.bilibili.column.helper.ColumnUtils
import tv.danmaku.android.util.StringParseUtils
import com.bilibili.column.ui.detail.image.ColumnImageParcelable
import com.bilibili.column.ui.detail.image.ColumnImageViewerActivity
import com.bilibili.column.ui.detail.share.ShareWebViewManager
import com.bilibili.column.ui.detail.share.ColumnWebShareHelper
import com.bilibili.column.ui.detail.share.PictureShareDialog
import com.bilibili.column.ui.widget.BadgeTextView
import com.bilibili.column.ui.widget.ColumnLeftRightGuideView
import com.bilibili.column.ui.widget.ColumnLoadErrorPage
import com.bilibili.column.ui.widget.ColumnShadowCircleView
import com.bilibili.column.ui.widget.FollowPopView
import com.bilibili.column.ui.widget.GeneratePicDialog
import tv.danmaku.bili.ui.floatvideo.SectionedSeekBar
import com.bilibili.column.web.ColumnJsCall
import com.bilibili.column.web.ColumnWebView
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.lib.ui.webview2.WebViewReporter
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintProgressBar
import com.bilibili.magicasakura.widgets.TintRelativeLayout
import com.bilibili.magicasakura.widgets.TintTextView
import com.opensource.svgaplayer.SVGAImageView

import tv.danmaku.android.log.BLog

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.regex.Pattern

/**
 * The activity is itself the listener for clipboard changes, popup menu items, bottom-bar clicks,
 * the like layout's long click and touch, pager direction changes and the font-size seek bar, so
 * each callback below dispatches on which view or event it received.
 */
class ColumnDetailActivity : BaseToolbarActivity(), ClipboardManager.OnPrimaryClipChangedListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ArticlePagerController.DirectionListener, SectionedSeekBar.OnSectionChangedListener {

    /**
     * Each view below is looked up by id on first use, so none of them may be read before
     * setContentView runs in onCreate; after that the same instance is returned on every access.
     */
    private val mAppbarLayout by lazy { findViewById<AppBarLayout>(R.id.appbar) }
    private val mMenuCategory by lazy { findViewById<TintImageView>( R.id.menu_category)  }
    private val mMenuOverflow by lazy { findViewById<TintImageView>( R.id.menu_overflow)  }
    private val mPageLoadingProgressBar by lazy {findViewById<TintProgressBar>(R.id.page_load_progress)}
    private val mViewContent by lazy { findViewById<FrameLayout>( R.id.web_view_content) }
    private val mWebViewPage by lazy { findViewById<WebViewPager>( R.id.view_page)}
    private val mSvgViewDefault by lazy { findViewById<SVGAImageView>( R.id.column_like_anim_default)}
    private val mSvgViewAboveLike by lazy { findViewById<SVGAImageView>( R.id.column_like_anim_above_like)}
    private val mSvgViewBelowLike by lazy { findViewById<SVGAImageView>( R.id.column_like_anim_below_like)}
    private val mShadowCircleView by lazy { findViewById<ColumnShadowCircleView>( R.id.column_cscv_view)}
    private val mRedDot by lazy { findViewById<View>( R.id.v_red_dot)}
    private val mPageErrorView by lazy { findViewById<ColumnLoadErrorPage>( R.id.page_load_error)}
    /**
     * Inflated once in initViews; after inflation the stub reference is still used only to toggle
     * visibility.
     */
    private val mGuideViewVs by lazy { findViewById<ViewStub>( R.id.column_detail_guide) }
    private val mAttachPopView by lazy { findViewById<View>( R.id.show_popup) }
    private val mCardShareButton by lazy { findViewById<Button>( R.id.card_share) }
    /**
     * Plays the three-combo animation; its progress and speed are driven by startThreeCombo and
     * onTouch.
     */
    private val mThreeCombo by lazy {findViewById<LottieAnimationView>(R.id.lottie_three_combo)}

    /**
     * One-time hint shown after the first page finishes its fake progress, and hidden again on any
     * click or long press of the like layout.
     */
    private val mComboTips by lazy {findViewById<TintTextView>(R.id.tv_three_combo_tips) }

    /**
     * Follow prompt positioned relative to the fake input bar's height; it is hidden when a touch
     * lands above it.
     */
    private val mFollowPopView by lazy {findViewById<FollowPopView>(R.id.pop_follow_view) }
    /**
     * Bottom bar container; it is hidden together with the content whenever the error page is
     * shown.
     */
    private val mFakeInputBar by lazy {findViewById<TintRelativeLayout>( R.id.input_fake_layout) }
    private val mFakeCommentLayout by lazy { findViewById<LinearLayout>( R.id.fake_comment_layout) }
    private val mFakeLikeLayout by lazy { findViewById<TintLinearLayout>( R.id.fake_like_layout) }
    private val mFakeStarLayout by lazy { findViewById<LinearLayout>( R.id.fake_star_layout) }
    private val mFakeShareLayout by lazy { findViewById<LinearLayout>( R.id.fake_share_layout) }
    private val mFakeStar by lazy { findViewById<TintImageView>( R.id.fake_star) }
    private val mFakeStarLoading by lazy { findViewById<ProgressBar>( R.id.fake_star_loading) }
    private val mFakeLike by lazy { findViewById<TintImageView>( R.id.fake_like) }
    private val mFakeEdit by lazy { findViewById<TintTextView>( R.id.fake_edit) }
    /**
     * The four badges are written only through setCommentCount, setStarCount, setLikeCount and
     * setShareCount, and recoloured by the star and like state setters.
     */
    private val mCommentBadge by lazy { findViewById<BadgeTextView>( R.id.fake_comment_badge) }
    private val mStarBadge by lazy { findViewById<BadgeTextView>( R.id.fake_star_badge) }
    private val mLikeBadge by lazy { findViewById<BadgeTextView> ( R.id.fake_like_badge) }
    private val mShareBadge by lazy { findViewById<BadgeTextView>( R.id.fake_share_badge) }

    /**
     * Null until onCreate builds it; every current-page lookup goes through it, so callbacks
     * arriving earlier see no page.
     */
    private var pageManager: ArticlePagerController? = null
    /**
     * elapsedRealtime stamp opening the current stay-time span; recordStayTime(false, …) resets it
     * and recordStayTime(true, …) measures from it.
     */
    private var pauseTime: Long = 0
    /**
     * Non-empty banner text switches the toolbar icons to white and makes initWebHelper use the
     * larger scroll threshold.
     */
    private var bannerText: String? = null
    /**
     * Created lazily in initWebHelper and kept for the activity's lifetime. It supplies the scroll
     * position saved on pause and the toolbar alpha restored on resume.
     */
    private var webHelper: ColumnWebView.ScrollToolbarBehavior? = null
    /**
     * Despite the name, this value is handed to the scroll behavior as the toolbar title.
     * initDetailToolbar resets it to null.
     */
    private var webUrl: String? = null
    private var clipboard: ClipboardManager? = null
    /**
     * Set from outside through setFromTime, then forwarded to the page bridge and to the comment
     * menu as given.
     */
    private var fromTime: Long = 0
    /**
     * Launch timestamp in milliseconds; createIntent stamps it with System.currentTimeMillis() and
     * it is passed to the pager's initPages.
     */
    private var clickTime: Long = 0
    private var articleId: Long = 0
    private var columnFrom: String? = null
    private var subCategory: Int = 0
    /**
     * Decides the first positioning in configureWebView. 0 restores the last reading position. −1
     * and −2 jump to the comment area (−1 also dismisses input). A positive value jumps to that
     * specific reply.
     */
    private var replyId: Long = 0
    private var readListId: Long = 0
    /**
     * Font size pushed to every web view on ready and persisted whenever the seek bar section
     * changes.
     */
    private var textSize: Int = 0
    /**
     * Toolbar background alpha captured on pause and reapplied on resume; 0 means nothing is
     * restored.
     */
    @IntRange(from = 0L, to = 255L)
    private var toolbarAlpha: Int = 0
    private var shareDialog: PictureShareDialog? = null
    /**
     * True while a generated share picture is awaited. sharePicture, onGeneratePictureTimeout and
     * cancelPictureShare each clear it, so only the first of them acts on the pending share.
     */
    private var picturePending: Boolean = false

    // 是否还需要执行首次定位（评论或上次阅读位置）
    private var pendingReply: Boolean = true
    /**
     * Counts progress-handler messages handled since the last startProgressAnimation; it doubles
     * as the progress bar value.
     */
    private var progressCount: Int = 0
    /**
     * Holds only a weak reference, so queued delayed messages do not keep a finished activity
     * alive.
     */
    private val progressHandler = ProgressHandler(this)
    private var threeComboViewModel: ThreeComboViewModel? = null
    /**
     * Start of the current long press, compared against the 1500 ms release threshold in onTouch.
     */
    private var comboStartTime: Long = 0
    /**
     * True from the start of a long press until either the 80% trigger fires or an early release
     * cancels it; this makes each press trigger or cancel at most once.
     */
    private var comboRunning: Boolean = false
    private var comboObserver: ComboViewObserver? = null
    /**
     * Pending composition load, cancelled in onDestroy so a late load does not touch the view.
     */
    private var comboAnimation: Cancellable? = null
    /**
     * The Lottie view is reused for every long press, so its listeners are attached only on the
     * first successful load.
     */
    private var comboListenersAdded: Boolean = false

    /**
     * Reset to false before each page load and set true on load failure, where it suppresses the
     * combo hint.
     */
    private var pageLoaded: Boolean = false
    private var guideView: ColumnLeftRightGuideView? = null
    private var rootLayout: FrameLayout? = null
    private var articleListSheet: ArticleListBottomSheet? = null
    private var loadingDialog: GeneratePicDialog? = null
    /**
     * Coordinates of the last ACTION_UP seen by the activity, used to place the comment menu.
     */
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    /**
     * Despite the name, this holds the article-list sheet's sort order, so the order survives
     * reopening the sheet.
     */
    private var replyPosition: Int = 0
    private var cardShareLayout: FrameLayout? = null

    /**
     * Per-article flags keyed by article id; a read-only article takes precedence over the
     * forbidden-reply state when the input hint is chosen.
     */
    private val readOnlyArticles by lazy { HashMap<Long, Boolean>() }

    private val forbiddenReplyArticles by lazy{HashMap<Long,Boolean>()}

    /**
     * Each message advances the fake progress bar by one step; once the activity has been
     * collected, messages do nothing.
     */
    private class ProgressHandler(activity: ColumnDetailActivity) : Handler() {
        private val activityRef: WeakReference<ColumnDetailActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            activity?.advanceProgress()
        }
    }

    /**
     * After the delay, calls window.stopClip in the page if the page defines it. Below API 21 it
     * does nothing, and it does nothing if the web view is already gone.
     */
    private class WebViewReleaseTask(webView: ColumnWebView) : Runnable {
        private val webViewRef: WeakReference<ColumnWebView> = WeakReference(webView)

        override fun run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val webView = webViewRef.get()
                if (webView != null) {
                    webView.evaluateJavascript("window.stopClip && window.stopClip();", null)
                }
            }
        }
    }


    /**
     * The text size and intent are read before super.onCreate. finish() only schedules closing, so
     * when the intent has no valid article the rest of this method still runs.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        val settings = ColumnSettings.getInstance(applicationContext)
        textSize = settings.getTextSize()
        initPageOrFinish()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bili_column_activity_column_detail)
        initViews()
        // The pager must exist before loadArticle, because loadArticle finishes the activity when
        // no current web view can be found.
        pageManager = ArticlePagerController(mWebViewPage, this)
        pageManager?.initPages(articleId, clickTime, columnFrom, subCategory)
        pageManager?.setActivity(this)
        // Starts the pager's read timer; onRestart restarts it with a different argument depending
        // on whether the app is in the foreground.
        pageManager?.startReadTimer(0)
        loadArticle(false)
        // The view model is obtained after the first load starts; its combo state is forwarded to
        // ComboViewObserver by observeComboData.
        threeComboViewModel = ViewModelProviders.of(this).get(ThreeComboViewModel::class.java)
        comboObserver = ComboViewObserver(this)
        observeComboData()
    }

    /**
     * Registers the page with WebViewReporter even when the article is invalid. The intent is
     * parsed as a side effect of hasValidArticle, and only an article id above 0 counts as valid.
     */
    private fun initPageOrFinish() {
        WebViewReporter.onPageCreate(TAG)
        if (hasValidArticle()) {
            trackEntry(true)
        } else {
            finish()
        }
    }

    /**
     * With true it reports the values parsed from the launch intent. With false it reports the
     * page the pager currently shows, using that page's own id, source and source type, or nothing
     * if there is no page.
     */
    private fun trackEntry(firstEntry: Boolean) {
        if (!firstEntry) {
            val item = findCurrentItem()
            if (item != null) {
                ColumnEventBus.report(item.articleId, item.source, item.sourceType, "")
            }
        } else if (firstEntry) {
            ColumnEventBus.report(articleId, columnFrom, subCategory, "")
        }
    }

    /**
     * Restarts the fake progress first; with no current web view the activity closes, and with no
     * current page item nothing is loaded.
     */
    private fun loadArticle(reload: Boolean) {
        showLoadingProgress()
        if (getCurrentWebView() == null) {
            finish()
            return
        }
        val item = findCurrentItem()
        if (item != null) {
            applyWebItem(item, reload, true)
        }
    }

    /**
     * Clears pageLoaded so a successful load can still show the combo hint, then lets the pager
     * fetch the page.
     */
    private fun applyWebItem(item: ArticlePage, reload: Boolean, refresh: Boolean) {
        pageLoaded = false
        pageManager?.loadPageContent(item, reload, refresh)
    }

    //文章加载失败，展示错误页
    fun onLoadFailed(errorType: Int) {
        // Marking the page as loaded here keeps the combo hint from appearing when the fake
        // progress reaches its end after a failure.
        pageLoaded = true
        showErrorView(errorType)
        reportWebViewErrors()
    }

    //文章加载成功展示原来view
    fun showContent() {
        mAppbarLayout.visibility = View.VISIBLE
        mViewContent.visibility = View.VISIBLE
        mFakeInputBar.visibility = View.VISIBLE
        // The progress bar is shown again here, undoing showErrorView, which hid it.
        mPageLoadingProgressBar.visibility = View.VISIBLE
        mPageErrorView.visibility = View.GONE
        toolbar.setTitle("")
    }

    /**
     * Reports the failure for the current web view and hides the content, app bar, bottom bar and
     * progress bar. It then sizes the error page's back button from the toolbar's first child. A
     * failure while measuring is reported, but the error type is still applied in finally.
     */
    private fun showErrorView(errorType: Int) {
        val view = getCurrentWebView()
        view?.let { WebViewErrorReporter.reportLoadFailure(it, errorType) }
        mAppbarLayout.visibility = View.GONE
        mViewContent.visibility = View.GONE
        mFakeInputBar.visibility = View.GONE
        mPageLoadingProgressBar.visibility = View.GONE
        try {
            val childAt = toolbar.getChildAt(0)
            val measuredHeight = childAt.measuredHeight
            val firstChild = toolbar.getChildAt(0)
            val measuredWidth = firstChild.measuredWidth
            mPageErrorView.updateBackLayout(measuredWidth, measuredHeight, StatusBarUtils.getStatusBarHeight(this))
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        } finally {
            mPageErrorView.setErrorType(errorType)
        }
    }

    // 进度条先走到 85，剩余部分在页面加载完成后补齐
    private fun startProgressAnimation() {
        // Queues 85 single-step messages 30 ms apart, at 0, 30, … 2520 ms, so with no interruption
        // the bar reaches 85 after about 2.5 s.
        progressCount = 0
        for (step in 0..84) {
            progressHandler.sendMessageDelayed(progressHandler.obtainMessage(), (step * 30).toLong())

        }
    }

    /**
     * Inflates the guide, wires bottom-bar listeners, tints the card-share button, makes the app
     * bar and toolbar transparent and sets up the error page callbacks. The guide animation and
     * red dot follow stored settings.
     */
    private fun initViews() {
        tintToolbarIcons()
        initDetailToolbar()
        rootLayout = findViewById<FrameLayout>( R.id.root)
        cardShareLayout = findViewById<FrameLayout>( R.id.card_share_layout)
        loadingDialog = GeneratePicDialog(this)
        // The guide is inflated every time, but it animates only while the process-wide
        // guideEnabled flag is set. Its end listener clears the flag, so later activities skip it.
        guideView = mGuideViewVs.inflate() as ColumnLeftRightGuideView
        mGuideViewVs.visibility = View.VISIBLE
        guideView?.setListener(object : ColumnLeftRightGuideView.AnimListener {
            override fun onAnimationEnd() {
                mGuideViewVs.visibility = View.GONE
                setGuideEnabled(false)
            }
        })
        cardShareLayout?.visibility = View.GONE
        mFakeInputBar.setOnClickListener(this)
        mFakeCommentLayout.setOnClickListener(this)
        mFakeStarLayout.setOnClickListener(this)
        mFakeShareLayout.setOnClickListener(this)
        mFakeEdit.setOnClickListener(this)
        mFakeLikeLayout.setOnClickListener(this)
        mCardShareButton.setOnClickListener(this)
        mFakeLikeLayout.setOnLongClickListener(this)
        mFakeLikeLayout.setOnTouchListener(this)

        // Tints the first two states of the button's background in its shared constant state,
        // child 0 with the dark secondary colour and child 1 with the normal one. A failure is
        // only logged.
        val background = mCardShareButton.background
        if (background is StateListDrawable) {
            val state = background.constantState as DrawableContainer.DrawableContainerState
            if (state.children != null) {
                try {
                    var drawable = state.children[0]
                    state.getChildren()[0] = ColumnThemeHelper.tintDrawableByColorRes(this, drawable, R.color.theme_color_secondary_dark)
                    drawable = state.getChildren()[1]
                    state.getChildren()[1] = ColumnThemeHelper.tintDrawableByColorRes(this, drawable, R.color.theme_color_secondary)
                } catch (e: Exception) {
                    BLog.i("tint error")
                }

            }
            mCardShareButton.invalidate()
        }
        // mutate() detaches these drawables from shared state before their alpha is zeroed, so the
        // fully transparent bars do not affect other users of the same drawable.
        val drawable = mAppbarLayout.background.mutate()
        drawable.alpha = 0
        val toolbarBackground = toolbar.background.mutate()
        toolbarBackground.alpha = 0
        // Tapping the toolbar scrolls the current page's web view back to the top.
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ColumnUtils.scrollWebViewToTop(this@ColumnDetailActivity.getCurrentWebView())
            }
        })
        mPageErrorView.setCallback(object : ColumnLoadErrorPage.ErrorPageCallback {
            override fun onBack() {
                this@ColumnDetailActivity.finish()
            }

            // Retry reloads the current page and restarts its load timing.
            override fun onRetry() {
                this@ColumnDetailActivity.loadArticle(true)
                val view = this@ColumnDetailActivity.getCurrentWebView()
                view?.beginLoadTiming(true)
            }
        })
        if (guideEnabled) {
            guideView?.startGuideAnimation()
        }
        // The red dot on the overflow menu shows until the overflow is tapped, which stores the
        // setting as false.
        val settings = ColumnSettings.getInstance(this)
        val showRedDot = settings.isRedDotShow()
        mRedDot.visibility = if(showRedDot) View.VISIBLE else View.GONE
    }

    /**
     * Tints the overflow and navigation icons white for the transparent toolbar; setBanner later
     * switches them to the secondary colour when there is no banner.
     */
    private fun tintToolbarIcons() {
        mMenuOverflow.setImageDrawable(
            ColumnThemeHelper.tintDrawableByColorRes(
                this, mMenuOverflow.drawable,
                R.color.white
            )
        )
        mMenuOverflow.invalidate()
        toolbar.navigationIcon = ColumnThemeHelper.tintDrawableByColorRes(
            this, toolbar.navigationIcon,
            R.color.white
        )
        mMenuCategory.setImageResource(R.drawable.ic_column_detail_category)
        mMenuCategory.setImageDrawable(ColumnThemeHelper.tintDrawableByColorRes(this, mMenuCategory.drawable, R.color.white))
        mMenuOverflow.invalidate()
        mMenuCategory.setOnClickListener(this)
        mMenuOverflow.setOnClickListener(this)
    }

    /**
     * Makes sure the toolbar exists, shows the back button and clears the title value used by
     * initWebHelper.
     */
    private fun initDetailToolbar() {
        ensureToolbar()
        showBackButton()
        setWebUrl(null)
    }

    //文章切换，需要重新加载数据
    fun setArticleId(id: Long) {
        // The scroll offset is recorded before the comparison. If the id equals the current page's
        // id, that is all that happens. Otherwise the current page takes the new id, its bridge is
        // updated, and the page reloads.
        pageManager?.setScrollOffset(id)
        val item = findCurrentItem()
        if (item == null || id != item.articleId) {
            val current = findCurrentItem()
            if (current != null) {
                current.articleId = id
            }
            findCurrentItem()?.bridge?.setArticleId(id)
            findCurrentItem()?.bridge?.setAuthorMid(fromTime)
            loadArticle(true)
        }
    }

    /**
     * Returns the article id and the latest like count as RESULT_OK only when the view info marks
     * the change as made by the user; otherwise no result is set.
     */
    override fun onBackPressed() {
        setCardShareVisible(false)
        val item = findCurrentItem()
        if (item != null) {
            val info = getCurrentViewInfo()
            if (info != null && info.optBySelf) {
                val intent = Intent()
                intent.putExtra(ColumnRouter.articleIdKey, item.articleId)
                intent.putExtra(ColumnRouter.likeCountKey, item.bridge.getViewInfo().likeCount)
                setResult(Activity.RESULT_OK, intent)
            }
        }
        super.onBackPressed()
    }

    /**
     * Opens a new stay-time span, restores the toolbar alpha saved on pause if it was above 0, and
     * lets the current comment handler scroll to comments.
     */
    override fun onResume() {
        super.onResume()
        recordStayTime(false, 0L)
        if (toolbar != null && toolbarAlpha > 0) {
            val drawable = toolbar.getBackground().mutate()
            drawable.setAlpha(toolbarAlpha)
        }
        val item = findCurrentItem()
        item?.shareHelper?.scrollToComment()
    }

    override fun onRestart() {
        super.onRestart()
        val foreground = !ColumnUtils.isAppInBackground(this)
        // The read timer restarts with 2 when the app is in the foreground and 1 otherwise.
        pageManager?.startReadTimer(if (foreground) 2 else 1)
    }

    /**
     * Closes the stay-time span for the current article and saves the scroll position in dp under
     * the article id, which is the value read back in configureWebView when replyId is 0. It also
     * keeps the toolbar alpha, sends the page-view report and tells the page it is hidden.
     */
    override fun onPause() {
        super.onPause()
        setCardShareVisible(false)
        recordStayTime(true, getCurrentArticleId())
        val behavior: ColumnWebView.ScrollToolbarBehavior? = webHelper
        if (behavior != null) {
            val scrollY = behavior.getScrollY()
            val scrollDp = ColumnUtils.pxToDp(applicationContext, scrollY.toFloat())
            ColumnPreference.getInstance(this).saveRecordAsync(getCurrentArticleId().toString(), scrollDp)
            toolbarAlpha = behavior.getAlpha()
        }
        pageManager?.sendPvReport()
        if (getCurrentWebView() != null) {
            ColumnJsCall.sendPageOnHide(getCurrentWebView(), true)
            reportWebViewErrors()
        }
    }

    /**
     * Releases the current page's presenter and comment handler, the pager, any pending combo
     * composition load and the combo animation; the clipboard listener is removed here as well as
     * on detach.
     */
    override fun onDestroy() {
        WebViewReporter.onPageDestroy(TAG)
        super.onDestroy()
        clipboard?.removePrimaryClipChangedListener(this)
        val behavior = getCurrentWebBehavior()
        behavior?.release2()
        val handler = getCurrentActionHandler()
        handler?.release()
        pageManager?.release()
        comboAnimation?.cancel()
        mThreeCombo.cancelAnimation()
    }

    /**
     * Opens the picture share dialog directly in link-sharing mode with true, while the share
     * button in onClick uses false.
     */
    fun showShareDialog() {
        shareDialog = PictureShareDialog(this, pageManager)
        shareDialog?.shareLink(true)
    }

    /**
     * Converts the header height from dp to px before handing it to the scroll behavior; nothing
     * happens before initWebHelper creates it.
     */
    fun setHeaderHeight(heightDp: Int) {
        webHelper?.setInitialHeight(ColumnUtils.dpToPx(this, heightDp))
    }

    /**
     * Ignores null comments and shows the comment menu at the last ACTION_UP coordinates recorded
     * by dispatchTouchEvent.
     */
    fun sendComment(comment: BiliComment?, callbackId: String) {
        if (mAttachPopView == null || comment == null) {
            return
        }
        val handler = getCurrentActionHandler()
        handler?.showCommentMenu(mAttachPopView, comment, callbackId, fromTime, touchX, touchY, this)
    }

    /**
     * Each image is prepared before the viewer starts. The list must be an ArrayList at runtime,
     * because the cast below throws otherwise.
     */
    fun openImageViewer(columnImages: List<ColumnImageParcelable>, position: Int) {
        for (columnImageParcelable in columnImages) {
            columnImageParcelable.prepare(applicationContext)
        }
        startActivity(ColumnImageViewerActivity.createIntent(this, columnImages as ArrayList<ColumnImageParcelable>, position))
    }

    /**
     * Always hides the loading spinner started by showStarLoading and shows the star icon, tinted
     * with the secondary colour when starred.
     */
    fun setFakeStarState(starred: Boolean) {
        mFakeStarLoading.visibility = View.GONE
        mFakeStar.visibility = View.VISIBLE
        mFakeStar.destroyDrawingCache()
        if (starred) {
            mFakeStar.setImageResource(R.drawable.ic_column_input_star)
            mFakeStar.setImageDrawable(ColumnThemeHelper.tintDrawableByColorRes(this, mFakeStar.drawable, R.color.theme_color_secondary))
            mStarBadge.setTextColor(ColumnThemeHelper.resolveColorRes(this, R.color.theme_color_secondary))
        } else {
            mFakeStar.setImageResource(R.drawable.ic_column_input_unstar)
            mStarBadge.setTextColor(ColumnUtils.getColorCompat(R.color.badge_text_color))
        }
    }

    /**
     * The spinner is shown only for logged-in users; for others the star icon stays in place.
     */
    fun showStarLoading() {
        val account = BiliAccount.get(this)
        if (account.isLoggedIn) {
            mFakeStarLoading.visibility = View.VISIBLE
            mFakeStar.visibility = View.GONE
        }
    }

    /**
     * Each badge setter passes its count and its label string to ChineseCountFormatter and shows
     * the result.
     */
    fun setCommentCount(count: Int) {
        mCommentBadge.text = formatCount(count, getString(R.string.column_detail_comment))
    }

    fun setStarCount(count: Int) {
        mStarBadge.text = formatCount(count, getString(R.string.column_detail_collecte))
    }

    fun setLikeCount(count: Int) {
        mLikeBadge.text = formatCount(count, getString(R.string.column_detail_like))
    }

    fun setShareCount(count: Int) {
        mShareBadge.text = formatCount(count, getString(R.string.column_detail_share))
    }

    private fun formatCount(count: Int, def: String): String {
        return ChineseCountFormatter.formatCountChinese(count.toLong(), def)
    }

    /**
     * Stores the value that initWebHelper later sets as the scroll behavior's title.
     */
    fun setWebUrl(title: String?) {
        webUrl = title
    }

    fun setFromTime(time: Long) {
        fromTime = time
    }

    /**
     * An empty or null banner tints the navigation and overflow icons with the secondary colour,
     * while a banner tints them white. Any exception while tinting is ignored.
     */
    fun setBanner(banner: String?) {
        try {
            bannerText = banner
            val empty = TextUtils.isEmpty(bannerText)
            toolbar.navigationIcon = ColumnThemeHelper.tintDrawableByColorRes(
                this, toolbar.navigationIcon,
                if (empty) R.color.theme_color_secondary else R.color.white)
            mMenuOverflow.setImageDrawable(ColumnThemeHelper.tintDrawableByColorRes(
                this, mMenuOverflow.drawable,
                if (empty) R.color.theme_color_secondary else R.color.white))
            mMenuOverflow.invalidate()
        } catch (e: Exception) {
        }

    }

    /**
     * Only state 1 counts as liked; every other value shows the unliked icon.
     */
    fun onLikeState(state: Int, animate: Boolean) {
        setLikeState(state == 1, animate)
    }

    fun getFromTime(): Long {
        return fromTime
    }

    /**
     * When liked and animate is set, the like burst plays only if the view info and its stats are
     * present. The icon is always retinted and bounced for a like, and the badge colour follows
     * the state.
     */
    private fun setLikeState(liked: Boolean, animate: Boolean) {
        if (mFakeLike != null) {
            mShadowCircleView.setSelect(liked)
            if (liked) {
                if (animate) {
                    val info = getCurrentViewInfo()
                    if (info != null) {
                        val stats = info.stats
                        if (stats != null) {
                            DetailLikeAnimator.showLikeAnimation(
                                mSvgViewDefault,
                                mSvgViewAboveLike,
                                mSvgViewBelowLike,
                                mFakeLike,
                                stats.like
                            )
                        }
                    }
                }
                mFakeLike.setImageDrawable(null)
                mFakeLike.destroyDrawingCache()
                mFakeLike.setImageResource(R.drawable.ic_column_input_like)
                mFakeLike.setImageDrawable(
                    ColumnThemeHelper.tintDrawableByColorRes(this, mFakeLike.drawable, R.color.theme_color_secondary)
                )
                mLikeBadge.setTextColor(ColumnThemeHelper.resolveColorRes(this, R.color.theme_color_secondary))
                AnimationHelper.bounceScale(mFakeLike)
            } else {
                mFakeLike.destroyDrawingCache()
                mFakeLike.setImageResource(R.drawable.ic_column_input_unlike)
                mLikeBadge.setTextColor(ColumnUtils.getColorCompat(R.color.badge_text_color))
            }
        }
    }

    /**
     * The progress tint is applied only in day theme and on API 21+, then the fake progress
     * restarts from 0.
     */
    fun showLoadingProgress() {
        if (!ColumnThemeHelper.isNightTheme(this)) {
            val color = ThemeUtils.getThemeColor(this, R.color.theme_color_primary_tr_background)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPageLoadingProgressBar.progressTintList = ColorStateList.valueOf(color)
            }
        }
        mPageLoadingProgressBar.visibility = View.VISIBLE
        startProgressAnimation()
    }

    /**
     * Queues one more step for each value from the current count up to 99, with the delay growing
     * 30 ms per value above 85. For example, at a count of 85 it queues 15 messages at 0 to 420
     * ms, bringing the bar to 100.
     */
    fun animateProgressToEnd() {
        var progress = progressCount
        while (progress <= 99) {
            progressHandler.sendMessageDelayed(progressHandler.obtainMessage(), ((progress - 85) * 30).toLong())
            progress++
        }
        // Once the guide has been disabled, any guide animation still running stops when the page
        // finishes.
        if (!guideEnabled) {
            guideView?.stopGuideAnimation()

        }
    }

    fun retry() {
        if (getCurrentWebBehavior() != null) {
            val behavior = getCurrentWebBehavior()
            behavior?.refresh()
        }
    }

    /**
     * The popup is shown only when the page's author id differs from the logged-in user's id. Its
     * click posts a FOLLOW event and asks the current presenter to follow.
     */
    fun showFollowPopup(offset: Int) {
        if (getCurrentWebBehavior() != null) {
            val behavior = getCurrentWebBehavior()
            if (behavior == null || behavior.getAuthorMid() != BiliAccount.get(this).mid) {
                if (mFollowPopView != null) {
                    mFollowPopView.show(mFakeInputBar.height, offset)
                }
                mFollowPopView?.setCallback(object : FollowPopView.OnFollowClickListener {
                    override fun onFollowClick() {
                        ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.FOLLOW))
                        getCurrentWebBehavior()?.requestFollow()
                    }
                })
            }
        }
    }

    fun followAuthor() {
        val behavior = getCurrentWebBehavior()
        behavior?.requestFollow()
    }

    /**
     * Switches the follow popup to its followed look rather than hiding it.
     */
    fun hideFollowPopup() {
        if (getCurrentWebBehavior() != null) {
            mFollowPopView?.showFollowedState()
        }
    }

    fun showUnfollowSuccess() {
        ToastUtils.show(this, getString(R.string.column_attention_unfollow_success), 0)
    }

    /**
     * Calls arriving while the activity is finishing, or without a web view, are ignored.
     */
    fun onWebViewReady(webView: ColumnWebView?) {
        if (!isFinishing && webView != null) {
            injectScript(webView)
            configureWebView(webView)
        }
    }

    /**
     * Sends the font size, then performs the first positioning only while pendingReply is set. It
     * then sends the preload callback and queues the stopClip task 300 ms later.
     */
    private fun configureWebView(webView: ColumnWebView) {
        ColumnJsCall.sendFontSize(webView, textSize)
        if (pendingReply) {
            if (replyId == -1L) {
                ColumnJsCall.sendJumpToComment(webView, null)
                if (getCurrentActionHandler() != null) {
                    val handler = getCurrentActionHandler()
                    handler?.dismissInput()
                }
                pendingReply = false
            } else if (replyId == -2L) {
                ColumnJsCall.sendJumpToComment(webView, null)
                pendingReply = false
            } else if (replyId == 0L) {
                // 没有指定评论时恢复上次阅读位置
                ColumnPreference.getInstance(applicationContext).getPositionAsync(
                    getCurrentArticleId().toString(),
                    object : ColumnPreference.PositionCallback {
                        // A stored position of 0 or less leaves pendingReply set, so the jump can
                        // be attempted on a later ready call.
                        override fun onResult(position: Int) {
                            if (position > 0) {
                                ColumnJsCall.sendJumpToPosition(webView, position)
                                pendingReply = false
                            }
                        }
                    })
            } else if (replyId > 0) {
                ColumnJsCall.sendJumpToComment(webView, replyId.toString())
                pendingReply = false
            }
        }
        ColumnJsCall.sendPreLoadCallback(webView)
        webView.postDelayed(WebViewReleaseTask(webView), 300L)
    }

    private fun injectScript(view: ColumnWebView) {
        ColumnWebShareHelper.evaluateScript(view, "window.injectComplete && window.injectComplete();")
    }

    /**
     * Dispatches on view identity. The star, like, edit and comment branches do nothing while the
     * current page has no presenter, handler or web view.
     */
    override fun onClick(view: View) {
        if (view === mFakeShareLayout) {
            shareDialog = PictureShareDialog(this, pageManager)
            shareDialog?.shareLink(false)
        } else if (view === mFakeStarLayout && getCurrentWebBehavior() != null) {
            val behavior = getCurrentWebBehavior()
            behavior?.onAttentionClicked(false, "")
        } else if (view === mFakeLikeLayout && getCurrentWebBehavior() != null) {
            // A tap on like hides the combo hint and lets the presenter toggle the like.
            mComboTips.visibility = View.GONE
            val behavior = getCurrentWebBehavior()
            behavior?.onLikeResult(false, "")
        } else if (view === mFakeEdit && getCurrentActionHandler() != null) {
            val handler = getCurrentActionHandler()
            handler?.dismissInput()
        } else if (view === mFakeCommentLayout && getCurrentWebView() != null) {
            prepareWebShare(getCurrentWebView())
            // Any comment tap also stops the guide animation unless the guide view is already
            // gone.
            if (guideView == null || guideView?.visibility != View.GONE) {
                guideView?.stopGuideAnimation()
            }
        } else if (view === mCardShareButton) {
            ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.CARD_SHARE))
            val webView = getCurrentWebView()
            if (webView != null && webView.shareContentDelegate != null) {
                webView.clearFocus()
                webView.shareContentDelegate.requestSelectHtml(webView)
            }
        } else if (view === mMenuCategory) {
            ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.CATEGORY))
            ColumnRouter.openCategory(this, 0, "articleDetail")
        } else if (view === mMenuOverflow) {
            mRedDot.visibility = View.GONE
            ColumnSettings.getInstance(this).setRedDotShow(false)
            shareDialog = PictureShareDialog(this, pageManager)
            shareDialog?.showMenu()
        }
    }

    /**
     * Returns early unless the view, comment handler, scroll behavior and presenter all exist; the
     * non-null assertions below depend on this check.
     */
    private fun prepareWebShare(view: ColumnWebView?) {
        if (view == null || getCurrentActionHandler() == null || webHelper == null || getCurrentWebBehavior() == null) {
            return
        }
        ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.COMMENT, "" + getCurrentArticleId().toString()))
        val handler = getCurrentActionHandler()
        handler?.setScreenHeight(view.height)
        val commentHandler = getCurrentActionHandler()
        commentHandler?.updateScrollPosition(
            view,
            getCurrentArticleId(),
            webHelper!!.getScrollY(),
            getCurrentWebBehavior()!!.pageSource
        )
    }

    fun getCommentLayoutHeight(): Int {
        return mFakeCommentLayout.height
    }

    /**
     * Applies the new font size to the current page only, stores it for future pages and resets
     * the comment handler's anchor to −1.
     */
    override fun onSectionChanged(size: Int) {
        if (getCurrentWebView() != null) {
            textSize = size
            ColumnJsCall.sendFontSize(getCurrentWebView(), textSize)
            ColumnSettings.getInstance(applicationContext).setTextSize(textSize)
            getCurrentActionHandler()?.setAnchorY(-1)
        }
    }

    /**
     * Every touch may hide the follow popup. On ACTION_UP the coordinates are kept before normal
     * dispatch, so the menu placement uses the latest release point.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val y = adjustFollowPopup(ev)
        if (ev.action == MotionEvent.ACTION_UP) {
            touchX = ev.x
            touchY = y
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hides the follow popup when a touch lands above its top edge; it returns the raw y so the
     * caller can store it.
     */
    private fun adjustFollowPopup(event: MotionEvent): Float {
        val y = event.y
        if (mFollowPopView != null && mFollowPopView.isShown() && y < mFollowPopView.getY() && mFakeInputBar != null) {
            mFollowPopView.hide(mFakeInputBar.height)
        }
        return y
    }

    /**
     * The badge shows the old reply count minus the deleted count before the model is reduced. For
     * example, 10 replies with 3 deleted shows 7.
     */
    fun onCommentDeleted(count: Int) {
        val behavior = getCurrentWebBehavior()
        if (behavior != null && behavior.getViewInfo() != null) {
            setCommentCount(behavior.getViewInfo().getReplyCount() - count)
            behavior.getViewInfo().reduceReplyCount(count)
        }
    }

    /**
     * -1 equals Activity.RESULT_OK. A successful request 100, the code used for the login screens
     * opened here, reloads the article. 273 is forwarded to the page's JS bridge, and 274 always
     * goes to BiliPay whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == -1) {
            if (!isFinishing) {
                loadArticle(true)
            }
        } else if (requestCode == 273 && resultCode == -1) {
            val view = getCurrentWebView()
            if (view != null) {
                val jsBridgeProxy: JsBridge? = view.getJSBridgeProxy()
                jsBridgeProxy?.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode == 274) {
            BiliPay.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The badge shows the count returned by increaseReplyCount. A reply with a parent id makes the
     * page refresh that parent's thread, while a top-level comment is inserted directly.
     */
    fun onReplyPosted(comment: BiliComment?, view: WebView?) {
        val behavior = getCurrentWebBehavior()
        if (comment == null || view == null || behavior == null || behavior.getViewInfo() == null) {
            return
        }
        setCommentCount(behavior.getViewInfo().increaseReplyCount())
        if (comment.mParentId != 0L) {
            ColumnJsCall.sendRefreshReply(view, comment.mParentId)
        } else {
            ColumnJsCall.sendComment(view, comment)
        }
        ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.REPLY, "", "" + getCurrentArticleId().toString(), ""))
    }

    /**
     * Handled only when both the comment handler and the presenter exist and the handler accepts
     * the item.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val handler = getCurrentActionHandler()
        return (handler != null && getCurrentWebBehavior() != null && handler.onMenuItemClick(this, item))
    }

    /**
     * The card-share bar follows text selection: it appears when an action mode starts and is
     * hidden when it ends, on clipboard change, pause, back or popup dismissal.
     */
    fun setCardShareVisible(visible: Boolean) {
        cardShareLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onActionModeFinished(mode: ActionMode) {
        setCardShareVisible(false)
        super.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        setCardShareVisible(true)
        super.onActionModeStarted(mode)
    }

    override fun onPrimaryClipChanged() {
        setCardShareVisible(false)
    }

    /**
     * The clipboard manager is fetched once and the listener is added on each attach; it is
     * removed on detach and again in onDestroy.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (clipboard == null) {
            clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        clipboard?.addPrimaryClipChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clipboard?.removePrimaryClipChangedListener(this)
    }


    /**
     * Builds the article-list sheet from the presenter's list, restoring the last sort order and
     * marking the current article. Picking an article records the scroll offset and tags the page
     * source with "readlist_" plus the list id before switching. A show that fails with
     * IllegalStateException is reported.
     */
    fun showReplyDialog() {
        if (getCurrentWebBehavior() != null) {
            val behavior = getCurrentWebBehavior()
            articleListSheet = ArticleListBottomSheet.newInstance(behavior?.getArticleList())
            articleListSheet?.sortOrder = replyPosition
            articleListSheet?.selectedArticleId = "" + getCurrentArticleId()
            articleListSheet?.listener = (object : ArticleListBottomSheet.ArticleSelectListener {
                override fun onArticleSelected(id: Long) {
                    if (this@ColumnDetailActivity.findCurrentItem() != null) {
                        pageManager?.setScrollOffset(getCurrentArticleId())
                        val readListResponse = getCurrentWebBehavior()?.getArticleList()
                        if (readListResponse != null) {
                            val readList = readListResponse.list
                            if (readList != null) {
                                val item = findCurrentItem()
                                if (item != null) {
                                    item.source = "readlist_" + readList.id
                                }
                            }
                        }
                    }
                    this@ColumnDetailActivity.setArticleId(id)
                }

                override fun onSortOrderChanged(order: Int) {
                    this@ColumnDetailActivity.replyPosition = order
                }
            })
            try {
                if (!isActivityGone()) {
                    articleListSheet?.showSheet(supportFragmentManager)
                }
            } catch (e: IllegalStateException) {
                ErrorReporter2.report(e)
            }
            ColumnEventBus.post(ColumnDetailIntent(ColumnTrackType.READ_LIST, "" + getCurrentArticleId()))
        }
    }

    /**
     * Reports the new page and closes the stay-time span of the page just left: the previous page
     * when moving forward, the next when moving back. It then opens a new span.
     */
    override fun onDirectionChanged(toNext: Boolean) {
        trackEntry(false)
        setCardShareVisible(false)
        pageManager?.let { it ->
            if (toNext && it.getPreviousPage() != null) {
                recordStayTime(true, it.getPreviousPage().articleId)
            } else if (!toNext && it.getNextPage() != null) {
                recordStayTime(true, it.getNextPage().articleId)
            }
        }
        recordStayTime(false, 0L)
        val item = findCurrentItem()
        if (item != null) {
            mWebViewPage?.setScroll(item.scrollEnabled)
            val behavior = item.bridge
            if (behavior != null) {
                // User info is loaded once per page, guarded by its slideReported flag, while
                // retry runs on every arrival.
                if (!item.slideReported) {
                    behavior.loadUserInfo("articleSlideShow", 3)
                    item.slideReported = true
                }
                behavior.retry()
                // The arriving page is told it is visible and the page just left is told it is
                // hidden.
                ColumnJsCall.sendPageVisibility(item.webView, true)
                if (pageManager != null) {
                    if (toNext && pageManager?.getPreviousPage() != null) {
                        ColumnJsCall.sendPageVisibility(pageManager?.getPreviousPage()?.webView, false)
                        return
                    }
                    if (!toNext && pageManager?.getNextPage() != null) {
                        ColumnJsCall.sendPageVisibility(pageManager?.getNextPage()?.webView, false)
                    }
                }
            }
        }
    }

    /**
     * Passes the neighbouring article ids to the pager.
     */
    fun updateTimes(previousId: Long, nextId: Long) {
        pageManager?.updateAdjacent(previousId, nextId)
    }


    /**
     * Stops loading and blanks the given web view.
     */
    fun resetWebView(view: ColumnWebView?) {
        view?.stopLoading()
        view?.loadUrl("about:blank")
    }

    /**
     * Only "1" enables scrolling. Neighbour flags are updated only when both neighbours exist. The
     * pager itself is toggled only when the id matches the current page.
     */
    fun setScrollEnabled(enable: String, id: Long) {
        val enabled = "1" == enable
        val nextPage = pageManager?.getNextPage()
        val previousPage = pageManager?.getPreviousPage()
        val currentPage = pageManager?.getCurrentPage()
        if (nextPage != null && previousPage != null) {
            if (nextPage.articleId == id) {
                nextPage.scrollEnabled = enabled
            }
            if (previousPage.articleId == id) {
                previousPage.scrollEnabled = enabled
            }
        }
        if (currentPage != null && mWebViewPage != null && currentPage.articleId == id) {
            currentPage.scrollEnabled = enabled
            mWebViewPage.setScroll(enabled)
        }
    }

    /**
     * Acts only on exactly three parameters, where the second is the author id. The popup is
     * hidden for the user's own items. Item 1 opens the dynamic detail; item 2 reports when logged
     * in and otherwise opens login with request 100, which reloads on success.
     */
    fun showMoreMenu(params: Array<String>?) {
        if(params != null && params.size == 3 && mViewContent != null){
            val dynamicId = params[0]
            val authorMid = params[1]
            val forwardId = params[0]
            val isSelf = "" + BiliAccount.get(applicationContext).mid.toString() == authorMid
            ForwardPopup(mViewContent).setHidden(isSelf).setItemClickListener(object :ForwardPopup.ItemClickListener{
                override fun onClick(i: Int): Boolean {
                    if(i == 1){
                        ColumnRouter.openDynamicDetail(this@ColumnDetailActivity,dynamicId)
                    }
                    else if(i == 2){
                        if(BiliAccount.get(applicationContext).isLoggedIn){
                            val accessKey = BiliAccount.get(applicationContext).accessKey
                            getCurrentWebBehavior()?.reportForward2(accessKey,authorMid,forwardId)
                        }else{
                            ColumnRouter.openLogin(this@ColumnDetailActivity,100)
                        }
                    }
                    return true
                }

            }).show()
        }
    }

    /**
     * 统计页面停留时间
     *
     * @param finish true 表示结束统计,false表示开始统计
     * @param id 文章id
     */
    private fun recordStayTime(finish: Boolean, id: Long) {
        // Whole seconds by integer division, so spans under one second are not reported. For
        // example, 2500 ms gives 2.
        if (finish) {
            val seconds = (SystemClock.elapsedRealtime() - pauseTime) / 1000
            if (seconds > 0) {
                ColumnEventBus.post(
                    ColumnDetailIntent(
                        ColumnTrackType.STAY_TIME,
                        "" + seconds.toString(),
                        "" + id.toString()
                    )
                )
            }
        } else {
            pauseTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Releases the share web view only if a picture is still pending.
     */
    fun cancelPictureShare() {
        if (picturePending) {
            ShareWebViewManager.getInstance().release()
            picturePending = false
        }
    }

    /**
     * Dismisses the dialog only while the activity is alive, but always clears the pending flag,
     * releases the share web view and shows the failure toast.
     */
    fun onGeneratePictureTimeout(dialog: GeneratePicDialog) {
        if (!isActivityGone()) {
            dialog.dismiss()
        }
        picturePending = false
        ShareWebViewManager.getInstance().release()
        ToastUtils.showShort(applicationContext, R.string.column_detail_menu_generate_pic_fail)
    }

    /**
     * Starts the share intent only if the picture was still pending, so a share after a timeout or
     * cancel is dropped.
     */
    fun sharePicture() {
        if (!isActivityGone()) {
            loadingDialog?.dismiss()
        }
        if (picturePending) {
            picturePending = false
            val shareUtils = ShareWebViewManager.getInstance()
            val shareIntent = shareUtils.shareIntent
            if (shareIntent != null) {
                startActivity(shareIntent)
            }
        }
    }

    /**
     * Always consumes the long press. Logged-out users go to login, and silenced accounts (silence
     * 1) get a toast. If the article is already liked, favourited and has coins, a toast says so;
     * otherwise the combo starts.
     */
    override fun onLongClick(v: View): Boolean {
        mComboTips.visibility = View.GONE
        val account = BiliAccount.get(this)
        if (!account.isLoggedIn) {
            ColumnRouter.openLogin(this, 100)
        } else {
            val appAccount = BiliAccount.get(applicationContext)
            val info = appAccount.accountInfo2
            if (info != null && info.getSilence() == 1) {
                ToastUtils.showShort(applicationContext, R.string.column_three_combo_user_forbid)
            } else {
                val viewInfo = getCurrentViewInfo()
                if (viewInfo != null && viewInfo.isLike() && viewInfo.isFavorite() && viewInfo.coin != 0) {
                    ToastUtils.showShort(applicationContext, R.string.column_three_combo_already)
                } else {
                    startThreeCombo()
                }
            }
        }
        return true
    }


    //开动点赞三连动画
    private fun startThreeCombo() {
        // The start time and running flag are set before the composition loads, so a release
        // during loading is already measured by onTouch.
        comboStartTime = SystemClock.elapsedRealtime()
        comboRunning = true
        comboAnimation = LottieComposition.Factory.fromAssetFileName(
            applicationContext,
            ColumnThemeHelper.getThemeJsonFile(applicationContext),
            object : OnCompositionLoadedListener {
                override fun onCompositionLoaded(lottieComposition: LottieComposition?) {
                    if (lottieComposition != null) {
                        mThreeCombo.setComposition(lottieComposition)
                        mThreeCombo.playAnimation()
                        // The animation replays on each load, but listeners are attached only once
                        // to avoid duplicate callbacks.
                        if (comboListenersAdded) {
                            return
                        }
                        comboListenersAdded = true
                        mThreeCombo.addAnimatorListener(object : Animator.AnimatorListener {
                            // Clicks and long clicks on the like layout are blocked while the
                            // animation plays.
                            override fun onAnimationStart(animator: Animator) {
                                mFakeLikeLayout.isClickable = false
                                mFakeLikeLayout.isLongClickable = false
                            }

                            // Progress and speed are reset at the end so the next press plays
                            // forward from the start even after a reversed cancel.
                            override fun onAnimationEnd(animator: Animator) {
                                mFakeLikeLayout.isClickable = true
                                mFakeLikeLayout.isLongClickable = true
                                mThreeCombo.progress = 0.0f
                                mThreeCombo.speed = 1.0f
                                mThreeCombo.clearAnimation()
                                mThreeCombo.destroyDrawingCache()
                                val monitor = NetworkMonitor.getInstance()
                                if (!monitor.isOnlineNetwork) {
                                    ToastUtils.show(
                                        applicationContext,
                                        R.string.column_three_combo_network_err,
                                        0
                                    )
                                }
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        })
                        mThreeCombo.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(animator: ValueAnimator) {
                                // 长按到动画 80% 时才真正触发三连
                                if (comboRunning && mThreeCombo.progress != 1.0f
                                    && mThreeCombo.progress >= 0.8f
                                ) {
                                    // Clearing the flag first makes the combo fire once per press.
                                    // It is sent to the presenter only when the network is online
                                    // and a presenter exists.
                                    comboRunning = false
                                    val monitor = NetworkMonitor.getInstance()
                                    if (monitor.isOnlineNetwork && getCurrentWebBehavior() != null) {
                                        val behavior = getCurrentWebBehavior()
                                        ColumnEventBus.post(
                                            ColumnDetailIntent(
                                                ColumnTrackType.THREE_COMBO,
                                                "" + (if (behavior != null) behavior.getArticleId() else null)
                                            )
                                        )
                                        getCurrentWebBehavior()?.applyThreeCombo(threeComboViewModel)
                                    }
                                }
                            }
                        })
                    }
                }
            })
    }

    /**
     * Forwards every combo state emitted by the view model to ComboViewObserver, for as long as
     * this activity's lifecycle allows observation.
     */
    private fun observeComboData() {
        val liveData = threeComboViewModel?.state
        liveData?.observe(this, object : Observer<ThreeComboViewModel.ComboState> {
            override fun onChanged(comboState: ThreeComboViewModel.ComboState?) {
                onComboStateChanged(comboState)
            }

            internal fun onComboStateChanged(state: ThreeComboViewModel.ComboState?) {
                comboObserver?.onComboResult(state)
            }
        })
    }

    /**
     * Only an ACTION_UP during a running combo is consumed. Releasing before 1500 ms plays the
     * animation backwards at double speed and posts a cancel event. For example, a release at 900
     * ms cancels, while one at 1600 ms lets the combo finish.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        var handled = false
        if (event.action == MotionEvent.ACTION_UP && comboRunning) {
            // 松手过早则反向播放动画，取消三连
            if (SystemClock.elapsedRealtime() - comboStartTime < 1500.0f) {
                comboRunning = false
                mThreeCombo.setSpeed(-2.0f)
                mThreeCombo.resumeAnimation()
                if (getCurrentWebBehavior() != null) {
                    val behavior = getCurrentWebBehavior()
                    ColumnEventBus.post(
                        ColumnDetailIntent(
                            ColumnTrackType.THREE_COMBO_CANCEL,
                            "" + if (behavior != null) behavior.getArticleId() else null
                        )
                    )
                }
            }
            handled = true
        }
        return handled
    }

    /**
     * From 99 on, the bar is hidden. The combo hint shows for 3 s only if the setting still allows
     * it and the page did not fail, and the setting is then turned off, so the hint appears once.
     */
    private fun advanceProgress() {
        progressCount++
        mPageLoadingProgressBar.progress = progressCount
        if (progressCount >= 99) {
            mPageLoadingProgressBar.visibility = View.GONE
            val settings = ColumnSettings.getInstance(applicationContext)
            if (settings.isThreeComboTipsShow() && !pageLoaded) {
                mComboTips.visibility = View.VISIBLE
                mComboTips.postDelayed({
                    mComboTips.visibility = View.GONE
                }, 3000)
                val globalSettings = ColumnSettings.getInstance(applicationContext)
                globalSettings.setThreeComboTipsShow(false)
            }
        }

    }

    /**
     * Does nothing without a current web view.
     */
    fun reportWebViewErrors() {
        getCurrentWebView()?.let {
            WebViewErrorReporter.reportWebViewErrors(it)
        }
    }

    /**
     * Passes the nickname to the current page's comment handler.
     */
    fun setNickName(position: Int, nickName: String) {
        val item = findCurrentItem()
        if (item != null) {
            val handler = item.shareHelper
            handler?.sendReply(this, position, nickName)
        }
    }

    /**
     * Stores the flag for the given id, but the hint reflects whatever is stored for the current
     * article, defaulting to writable.
     */
    fun setReadOnlyArticle(id: Long, readOnly: Boolean) {
        readOnlyArticles.put(id, readOnly)
        val current = readOnlyArticles.get(getCurrentArticleId())
        setReadOnlyHint(current ?: false)

    }

    fun setForbiddenReplyArticle(id: Long, code: Int) {
        // Only code 12002 marks the article as forbidden. The hint is updated only when the
        // current article is not read-only, so read-only wins.
        forbiddenReplyArticles.put(id, code == 12002)
        val current = forbiddenReplyArticles.get(getCurrentArticleId())
        if (readOnlyArticles.get(getCurrentArticleId()) != true) {
            setForbiddenHint(current?:false)
        }
    }

    /**
     * Both hint setters write the same field and enabled state, so whichever runs last decides the
     * input bar.
     */
    fun setReadOnlyHint(readOnly: Boolean) {
        mFakeEdit.isEnabled = !readOnly
        mFakeEdit.hint = if (readOnly)  getString(R.string.column_reply_read_only)  else getString(R.string.comment2_input_text_hint)
    }

    fun setForbiddenHint(forbidden: Boolean) {
        mFakeEdit.isEnabled = !forbidden
        mFakeEdit.hint = if (forbidden)  getString(R.string.column_reply_forbidden)  else  getString(R.string.comment2_input_text_hint)
    }

    /**
     * Reapplies the current article's stored state, with read-only first and the forbidden flag
     * otherwise; missing entries count as false.
     */
    fun refreshReplyState() {
        var readOnly = false
        if (readOnlyArticles.get(getCurrentArticleId()) != null) {
            readOnly = readOnlyArticles.get(getCurrentArticleId())!!
        }
        if (readOnly) {
            setReadOnlyHint(true)
        } else {
            val forbidden = forbiddenReplyArticles.get(getCurrentArticleId())
            setForbiddenHint(forbidden ?: false)
        }
    }

    fun getRootLayout(): FrameLayout? {
        return rootLayout
    }

    fun getLoadingDialog(): GeneratePicDialog? {
        return loadingDialog
    }

    fun getCardShareLayout(): FrameLayout? {
        return cardShareLayout
    }

    fun setPicturePending(pending: Boolean) {
        picturePending = pending
    }

    fun isPicturePending() : Boolean{
        return picturePending
    }

    fun getTextSize(): Int {
        return textSize
    }

    /**
     * Every current-page accessor below builds on this and returns null, or 0 for the id, when
     * there is no pager or page.
     */
    private fun findCurrentItem(): ArticlePage? {
        return pageManager?.getCurrentPage()
    }

    fun getCurrentWebView(): ColumnWebView? {
        val item = findCurrentItem()
        return if (item != null) item.webView else null
    }

    fun getCurrentWebBehavior(): ColumnDetailPresenter? {
        val item = findCurrentItem()
        return if (item != null) item.bridge else null
    }

    fun getCurrentArticleId(): Long {
        val item = findCurrentItem()
        return if (item != null) item.articleId else 0
    }

    private fun getCurrentActionHandler(): CommentDetailPresenter? {
        val item = findCurrentItem()
        return if (item != null) item.shareHelper else null
    }

    private fun getCurrentViewInfo(): ColumnViewInfo? {
        val behavior = getCurrentWebBehavior()
        return behavior?.getViewInfo()
    }

    /**
     * isDestroyed exists only from API 17, so below that only isFinishing counts.
     */
    private fun isActivityGone(): Boolean {
        return isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed
    }

    /**
     * Parses the intent first; only an article id above 0 is valid.
     */
    private fun hasValidArticle(): Boolean {
        parseIntent()
        return articleId > 0
    }

    /**
     * The article id may arrive as a Long, an Int or a string such as "cv123", which yields 123. A
     * string without the "cv" prefix leaves it 0. When both source keys are present, "from"
     * overrides "column_from".
     */
    private fun parseIntent() {
        val intent = getIntent()
        if (intent == null) {
            articleId = 0
            return
        }
        val bundle = intent.extras
        if (bundle != null) {
            val o = bundle.get(KEY_CV_ID)
            if (o is String) {
                val cvString = o
                if (!TextUtils.isEmpty(cvString) && cvString.startsWith("cv")) {
                    val idText = cvString.substring(2, cvString.length)
                    articleId = StringParseUtils.parseLong(idText)
                }
            } else if (o is Long) {
                articleId = o
            } else if (o is Int) {
                articleId = o.toLong()
            }
            subCategory = bundle.getInt(KEY_SUB_CATEGORY, 0)
            val columnFromExtra = bundle.get(KEY_COLUMN_FROM)
            if (columnFromExtra is String) {
                columnFrom = intent.getStringExtra(KEY_COLUMN_FROM)
            } else if (columnFromExtra is Int) {
                columnFrom = columnFromExtra.toString()
            }

            val fromExtra = bundle.get(KEY_FROM)
            if (fromExtra is String) {
                columnFrom = intent.getStringExtra(KEY_FROM)
            } else if (fromExtra is Int) {
                columnFrom = fromExtra.toString()
            }

            clickTime = bundle.getLong(KEY_CLICK_TIME, 0)
            readListId = bundle.getLong(KEY_READ_LIST_ID, 0)
            val replyExtra = bundle.get(KEY_REPLY_ID)
            if (replyExtra is Long) {
                replyId = bundle.getLong(KEY_REPLY_ID, 0)
            } else if (replyExtra is Int) {
                replyId = bundle.getInt(KEY_REPLY_ID, 0).toLong()
            }
            // Any positive reply id from the extras becomes −2, which only jumps to the comment
            // area. A "#replyN" match in the data URI then overrides it with N, for example
            // "#reply456" gives 456.
            if (replyId > 0) {
                replyId = -2
            }
            val uri = intent.data
            if (uri != null) {
                val fullUri = uri.toString()
                if (!TextUtils.isEmpty(fullUri)) {
                    val m = replyPattern.matcher(fullUri)
                    if (m.find()) {
                        val replyId = m.group(1)
                        var i = 0L
                        try {
                            i = replyId.toLong()
                        } catch (e: NumberFormatException) {
                        }

                        this.replyId = i
                    }
                }
            }
        }
    }

    /**
     * Skipped while finishing; otherwise closes the scroll behavior's popup if it is showing and
     * hides the card-share bar.
     */
    fun dismissPopup() {
        if (isFinishing) {
            return
        }
        if (webHelper != null
            && webHelper!!.getPopupWindow() != null
            && webHelper!!.getPopupWindow().isShowing()
        ) {
            webHelper?.getPopupWindow()?.dismiss()
        }
        setCardShareVisible(false)
    }

    /**
     * Builds the scroll behavior once and reapplies its settings on each call. With a banner the
     * scroll threshold is 30% of the screen height (2000 px gives 600), otherwise the toolbar
     * height. The current web view's scroll events then feed it.
     */
    fun initWebHelper() {
        if (isFinishing || mToolbar == null) {
            return
        }
        if (webHelper == null) {
            webHelper = ColumnWebView.ColumnWebViewBuilder().setView(mAppbarLayout).build2()
        }
        webHelper?.setNightMode(true)
        val hasBanner = !TextUtils.isEmpty(bannerText)
        webHelper?.setLegacyScroll(hasBanner)
        webHelper?.setScrollThreshold(if (hasBanner) (resources.displayMetrics.heightPixels * 0.3f).toInt() else mToolbar.height)
        webHelper?.setTitle(webUrl)
        if (getCurrentWebView() != null) {
            getCurrentWebView()?.setOnScrollChangedListener(webHelper as ColumnWebView.ScrollListener?)
            pageManager?.notifyScrollChanged(getCurrentWebView())
        }
    }

    /**
     * The helper is set up after super.onPostCreate, when the toolbar is available, and the title
     * is cleared so the scroll behavior controls it.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbar.title = null
        initWebHelper()
        toolbar.requestLayout()
    }

    /**
     * API 21+ draws under a translucent status bar with a fullscreen, stable layout, API 19–20
     * only sets translucency, and older versions change nothing. Dark status icons are applied
     * only in day theme, and the toolbar is padded by the status bar height.
     */
    override fun tintSystemBar() {
        val window = this.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (!ColumnThemeHelper.isNightTheme(this)) {
                StatusBarUtils.setStatusBarDarkMode(this)
            }
            StatusBarUtils.addStatusBarHeightToView(this, toolbar)
        }
    }

    /**
     * Every call rebuilds the resources for the current night-mode setting.
     */
    override fun getResources(): Resources {
        val resources = ThemeUtils.updateNightMode(
            super.getResources(),
            ColumnThemeHelper.isNightTheme(applicationContext)
        )
        return resources
    }

    /**
     * Extra keys shared by createIntent and parseIntent, plus guideEnabled, which is shared by
     * every instance in the process.
     */
    companion object Launcher {

        private val TAG = "ColumnDetailActivity"
        /**
         * Matches "#reply" in any letter case followed by digits, and group 1 holds the digits.
         */
        private val replyPattern = Pattern.compile("#reply(\\d+)", Pattern.CASE_INSENSITIVE)
        private val KEY_CLICK_TIME = "click_time"
        private val KEY_SUB_CATEGORY = "sub_category"
        private val KEY_CV_ID = "cvId"
        private val KEY_REPLY_ID = "reply_id"
        private val KEY_FROM = "from"
        private val KEY_COLUMN_FROM = "column_from"
        private val KEY_READ_LIST_ID = "read_list_id"


        private var guideEnabled = true

        fun setGuideEnabled(enabled: Boolean) {
            guideEnabled = enabled
        }

        /**
         * Query parameters are copied into typed extras, with the id, sub category, reply id and
         * read list id parsed as numbers. The current time is stamped as the click time. The URI
         * is kept as data so parseIntent can also read a "#reply" fragment.
         */
        fun createIntent(context: Context, cvId: String, uri: Uri): Intent {
            val intent = Intent(context, ColumnDetailActivity::class.java)
            val from = uri.getQueryParameter("from")
            val columnFrom = uri.getQueryParameter("column_from")
            val subCategory = uri.getQueryParameter("sub_category")
            val replyId = uri.getQueryParameter("reply_id")
            val readListId = uri.getQueryParameter("read_list_id")
            intent.putExtra(KEY_CV_ID, StringParseUtils.parseLong(cvId))
            intent.putExtra(KEY_SUB_CATEGORY, StringParseUtils.parseInt(subCategory))
            intent.putExtra(KEY_REPLY_ID,  StringParseUtils.parseLong(replyId))
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_COLUMN_FROM, columnFrom)
            intent.putExtra(KEY_READ_LIST_ID, StringParseUtils.parseLong(readListId))
            intent.putExtra(KEY_CLICK_TIME, System.currentTimeMillis())
            intent.setData(uri)
            return intent
        }
    }
}
