/*
 * Builds the floating capsule with two buttons that sits over a hybrid page: the left button opens
 * an action sheet of page actions and the right button sends the host task to the back. The
 * hosting context is cast both to PageContainer and to Activity, so it must be both. showMore
 * fills a list of labels and a parallel list of click handlers in the same order, then hands both
 * to the page's modal, which calls back with the chosen index. The share and dark-mode flags set
 * through MoreMenuHost are read only when the menu is next built.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.more

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.ViewFactory
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.biz.follow.FollowManager
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.container.PageContainer
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import com.bilibili.lib.fasthybrid.utils.pathMatches
import com.bilibili.lib.fasthybrid.utils.stripQuery

class MoreView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), MoreMenuHost {
    private val leftBtn by lazy { findViewById<View>(R.id.left_btn) }
    private val rightBtn by lazy { findViewById<View>(R.id.right_btn) }
    private val leftBtnImg by lazy { findViewById<ImageView>(R.id.left_btn_img) }
    private val rightBtnImg by lazy { findViewById<ImageView>(R.id.right_btn_img) }
    private val divider by lazy{ findViewById<View>(R.id.divider) }
    /**
     * The button fields look up their views lazily inside this view, so they only resolve once
     * init has added it.
     */
    private val contentView = ViewFactory.createMoreView(context)
    /**
     * Each listener returns true to take over the click; null or false lets the built-in behaviour
     * run.
     */
    private var onMoreClickListener: (() -> Boolean)? = null
    private var onCloseListener: (() -> Boolean)? = null
    private var menuDarkMode = false //more浮窗 暗黑模式
    /**
     * Has no initializer; init sets it to true, so sharing is offered until setCanShare(false) is
     * called.
     */
    private var canShare: Boolean

    //当前页面是首页
    private val isHomePage by lazy {
        val gameHybridContext = (context as PageContainer).getHybridContext() ?: return@lazy true

        val appInfo = gameHybridContext.getPackageInfo()

        when {
            appInfo == null -> {
                false
            }
            else -> {
                val isTaskRoot = (context as Activity).isTaskRoot
                val currentPath = gameHybridContext.getPagePath()
                val configs = appInfo.configs
                if (appInfo.isGameConfigOnly()) {
                    true
                } else {
                    configs.tabBar?.let { tabBar ->
                        tabBar.list.any { currentPath.pathMatches(it.pagePath) }
                    }
                        ?: ((configs.pages[0].path == currentPath.stripQuery()) && isTaskRoot)
                }
            }
        }
    }

    /**
     * Also computed once; it is false when context or package info is missing or the config is
     * game-only.
     */
    private val appHasTab by lazy {
        val hybridContext = (context as PageContainer).getHybridContext() ?: return@lazy false
        val packageInfo = hybridContext.getPackageInfo() ?: return@lazy false
        if (packageInfo.isGameConfigOnly()) false else packageInfo.configs.tabBar != null
    }


    init {
        addView(contentView)
        canShare = true

        contentView.setBackgroundResource(R.drawable.smallapp_bg_solid_more_btn_tran)

        // Clicks are reported before the menu opens, using the container's app info.
        leftBtn.setOnClickListener {
            if (onMoreClickListener?.invoke() != true) {

                val appInfo = (context as PageContainer).getAppInfo()
                PageReporter.get(appInfo.clientID)
                        ?.reportClick("mall.miniapp-window.top.0.click", "button", "more")
                showMore(appInfo)
            }
        }
        rightBtn.setOnClickListener {
            if (onCloseListener?.invoke() != true) {
                // The report is skipped when the context is not a PageContainer, but close() still
                // casts it to Activity.
                if (context is PageContainer) {
                    val appInfo = (context as PageContainer).getAppInfo()
                    PageReporter.get(appInfo.clientID)
                            ?.reportClick("mall.miniapp-window.top.0.click", "button", "close")
                }
                close()
            }
        }
    }


    /**
     * Does nothing without a hybrid context. Each label added to itemList is matched by a handler
     * added to optionList at the same position, which is what lets the selection callback index
     * optionList directly.
     */
    fun showMore(appInfo: AppInfo) {
        val reporter = PageReporter.get(appInfo.clientID)
        val container = context as PageContainer
        val gameContext = container.getHybridContext()
        if (gameContext == null) {
            return
        }
        val optionList = mutableListOf<(Int) -> Unit>()
        // On the home page the sheet starts empty; elsewhere it starts with the go-home entry,
        // which restarts the app's scheme URI.
        val actionsheetData = if (isHomePage) {
            val titleColor = if (menuDarkMode) "#FFFFFF" else "#000000"
            ActionSheetBean(mutableListOf(), titleColor, darkMode = menuDarkMode)
        } else {  //首页没有go home
            val textColor = if (menuDarkMode) "#FFFFFF" else "#000000"
            val arrayList = mutableListOf<String>(resources.getString(R.string.small_app_go_home))
            optionList.add {
                FastHybridManager.startAppPage(
                        context as Activity,
                        SmallAppRouter.buildSchemeUri(appInfo.clientID, appInfo.isGame),
                        appHasTab.not()
                )
            }
            ActionSheetBean(arrayList, textColor, darkMode = menuDarkMode)
        }

        if (canShare) {
            // Share goes to index 0 of both lists together, keeping them aligned. For a non-home,
            // non-game page with sharing on, the order is share, go home, feedback, about.
            actionsheetData.itemList.add(0, resources.getString(R.string.small_app_share))
            optionList.add(0) {
                reporter?.reportClick("mall.miniapp-window.more.0.click", "menu", "share")
                ShareHelper.emitShareClick(gameContext)
            }
        }

        if (appInfo.isGame) {
            val gameId = appInfo.clientID
            val manager = FollowManager.getInstance(gameId)
            val followStatus = manager.followStatus
            actionsheetData.itemList.add(
                    if (followStatus == null || followStatus != 0) {
                        resources.getString(R.string.small_app_follow_remove)
                    } else {
                        resources.getString(R.string.small_app_follow)
                    }
            )
            optionList.add {
                // followStatus is captured when the menu is built, so the click acts on that
                // value, not on any newer status.
                val actionName = if (followStatus == null || followStatus != 0) {
                    "unfollow"
                } else {
                    "follow"
                }
                reporter?.reportClick("mall.miniapp-window.more.0.click", "menu", actionName)
                FollowManager.getInstance(gameContext.getClientID()).followFromSheet(gameContext, actionsheetData, followStatus == 0) {

                }
            }
        }
        // Feedback is hidden only for games running in runtime mode 1 whose app is a debug build
        // or a dev app id. The cast to GameHybridContext is reached only after isGame passes,
        // because && short-circuits.
        val isGameAuditFeedback = if (appInfo.isGame && (gameContext as GameHybridContext).getRuntimeMode() == 1 &&
                (appInfo.isDebugInfo || AppIdUtils.isDevAppId(appInfo.clientID)))
            true
        else
            false

        if (!isGameAuditFeedback) {
            //常用：反馈
            val feedback = resources.getString(R.string.small_app_feedback)
            actionsheetData.itemList.add(feedback)
            optionList.add {
                reporter?.reportClick("mall.miniapp-window.more.0.click", "menu", "feedback")
                SmallAppRouter.openFeedbackWithLoginCheck(gameContext, appInfo)
            }
        }
        // Landscape games get a header with the app's logo and name, and the sheet is aligned to
        // the end edge.
        if (appInfo.isGame && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionsheetData.hasHeader = true
            actionsheetData.gravity = Gravity.END
            actionsheetData.hasHeader = true
            actionsheetData.headIcon = appInfo.logo?:""
            actionsheetData.headTitle = appInfo.name
        }
        val about = resources.getString(R.string.small_app_about, appInfo.name)
        actionsheetData.itemList.add(about)
        optionList.add {
            reporter?.reportClick("mall.miniapp-window.more.0.click", "menu", "about")
            SmallAppRouter.openAbout(gameContext, appInfo)
        }

        // Non-games need only the debug or dev-id condition; games also need runtime mode 1.
        val canToggleDebug = (!appInfo.isGame || (gameContext as GameHybridContext).getRuntimeMode() == 1) &&
                (appInfo.isDebugInfo || AppIdUtils.isDevAppId(appInfo.clientID))

        if (canToggleDebug) {
            val isDebugEnable = DebugTool.isDebugEnabled(appInfo)
            val debugStr =
                    if (isDebugEnable)
                        resources.getString(R.string.small_app_debug_close)
                    else resources.getString(R.string.small_app_debug_open)
            actionsheetData.itemList.add(debugStr)
            optionList.add {
                // Reads the current debug state at click time, so the entry always flips whatever
                // is in effect then, not the label's state.
                DebugTool.setDebugEnabled(appInfo, !DebugTool.isDebugEnabled(appInfo))
            }
        }
        gameContext.getModal()?.showActionSheet(actionsheetData, {
            // The index comes from the sheet and is valid because both lists grew in step.
            optionList.get(it).invoke(it)
        }) {
            // Dismissing without a choice reports a cancel click.
            reporter?.reportClick("mall.miniapp-window.more.0.click", "menu", "cancel")
        }
    }

    fun setOnMoreClickListener(listener: () -> Boolean) {
        onMoreClickListener = listener
    }

    fun setOnCloseListener(listener: () -> Boolean) {
        onCloseListener = listener
    }

    fun close() {
        (context as Activity).moveTaskToBack(true)
    }

    /**
     * Styles only the capsule buttons; the colors of the sheet itself come from setMenuDarkMode.
     * Dark mode gives gray icons on the transparent background; light mode gives white icons.
     */
    fun setDarkMode(isDarkMode: Boolean) {
        if (isDarkMode) {
            leftBtnImg.setColorFilter(Color.parseColor("#757575"))
            rightBtnImg.setColorFilter(Color.parseColor("#757575"))
            contentView.setBackgroundResource(R.drawable.smallapp_bg_solid_more_btn_tran)
            divider.setBackgroundColor((Color.parseColor("#33cccccc")))
        } else {
            leftBtnImg.setColorFilter(Color.WHITE)
            rightBtnImg.setColorFilter(Color.WHITE)
            contentView.setBackgroundResource(R.drawable.smallapp_bg_solid_more_btn)
            divider.setBackgroundColor(Color.parseColor("#12ffffff"))
        }
    }

    override fun setCanShare(canShare: Boolean) {
        this.canShare = canShare
    }

    override fun setMenuDarkMode(isDark: Boolean) {
        menuDarkMode = isDark
    }


    /**
     * Returns left, top, right, bottom in window coordinates; for a position of (900, 60), width
     * 180 and height 64 it gives [900, 60, 1080, 124].
     */
    override fun getLocationRect(): IntArray {
         val loc = IntArray(2)
        getLocationInWindow(loc)
        return intArrayOf(loc[0], loc[1], loc[0]+width, loc[1]+height)
    }
}
