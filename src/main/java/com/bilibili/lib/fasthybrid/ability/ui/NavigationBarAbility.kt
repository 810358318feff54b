/*
 * Handles page-script calls for the navigation bar, pull-down refresh, page scrolling and the page
 * title. invoke2 picks a branch by method name, parses the JSON argument string, and hands the
 * work to a private helper. Each toolbar helper gets the host activity's toolbar manager through
 * ToolbarHost, then changes it or ends the call with an error code: 401 when the toolbar is
 * missing or hidden, 103 for bad parameters, 100 for other failures. A helper that has sent an
 * error returns false so invoke2 stops; otherwise invoke2 ends the call with code 0. Button clicks
 * go back to the page as navigation events through appRuntime.bridge.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.view.View
import app.player.ErrorReporter2
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.readFastJsonParam
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseJsonArg
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.reportMissingParams
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.ToolbarHost
import com.bilibili.lib.fasthybrid.runtime.AppRuntime
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.uimodule.widget.OnLeftClickListener
import com.bilibili.lib.fasthybrid.uimodule.widget.OnRightClickListener
import com.bilibili.lib.fasthybrid.uimodule.widget.ToolbarManager
import com.bilibili.lib.fasthybrid.utils.dpToPx
import org.json.JSONObject
import tv.danmaku.android.log.BLog

/**
 * fileSystemManager turns icon paths from the page package into loadable paths. appRuntime finds
 * other pages' containers by pageId and delivers click events back to a page.
 */
class NavigationBarAbility(
    private val fileSystemManager: PackageFileManager,
    private val appRuntime: AppRuntime
) : HybridAbility {
    private var pullDownEnabled = false
    /**
     * Twelve method names, and each one has its own branch in invoke2's when block. Names with the
     * internal. prefix are handled the same way as the others.
     */
    private val supportedMethods: Array<String> = arrayOf(
        "startPullDownRefresh", "stopPullDownRefresh",
        "internal.enablePullDownRefresh", "internal.disablePullDownRefresh",
        "pageScrollTo", "setNavigationBarTitle",
        "showNavigationLeftButton", "hideNavigationLeftButton", "internal.showNavigationRightButton", "internal.hideNavigationRightButton", "internal.showNavigationBackButton", "internal.hideNavigationBackButton"
    )

    /**
     * Returns pullDownEnabled, which starts as false.
     */
    override fun isEnabled(): Boolean {
        return pullDownEnabled
    }

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    /**
     * Returns null for every method name and does no work. All real handling happens in invoke2.
     */
    override fun invokeSync(
        methodName: String,
        data: String?,
        callbackId: String?,
        monitor: CallMonitor
    ): String? {
        return null
    }

    /**
     * Each call must end with exactly one monitor.onCallEnd. Helpers send their own error result
     * and return false, and that false makes invoke2 return before the success result at the end.
     * A name with no branch falls through the when block and also gets code 0.
     */
    override fun invoke2(
        context: HybridContext,
        methodName: String,
        data: String?,
        callbackId: String?,
        monitor: CallMonitor
    ) {
        // Toolbar and refresh calls need a HybridContext. Any other HybridContext gets 401 "app
        // not active" and nothing else runs.
        if (context !is HybridContext) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401,
                    "app not active"
                ),
                callbackId
            )
            return
        }


        when (methodName) {
            "internal.enablePullDownRefresh" -> {
                // When refresh is off for this container, the call returns without sending any
                // result. Otherwise the flag is set and the call falls through to the code 0
                // result.
                if (!context.isPullDownRefreshEnabled()) {
                    return
                }
                context.setPullDownRefreshEnabled(true)
            }
            "internal.disablePullDownRefresh" -> {
                // Follows the same rule as the enable branch: no result is sent while refresh is
                // off, and the flag is cleared only when it is on.
                if (!context.isPullDownRefreshEnabled()) {
                    return
                }
                context.setPullDownRefreshEnabled(false)
            }
            "startPullDownRefresh" -> {
                // When setPullDownRefresh returns false, it has already sent 401, so returning
                // here keeps the call from getting a second result.
                if (!setPullDownRefresh(context, true, callbackId, monitor)) {
                    return
                }
            }
            "stopPullDownRefresh" -> {
                if (!setPullDownRefresh(context, false, callbackId, monitor)) {
                    return
                }
            }
            "pageScrollTo" -> {
                // scrollPageTo reports its own parse and parameter errors, so a false here only
                // stops the success result.
                if (!scrollPageTo(methodName, context, data, callbackId, monitor)) {
                    return
                }
            }
            "internal.hideNavigationBackButton" -> {
                // When parsing fails, parseJsonArg has already reported the failure, so a null
                // result just returns.
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // pageId can name a page other than the caller. If findPageContainer finds no web
                // view for that id, the caller's own context is used instead.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!hideBackButton(findPageContainer(pageId) ?: context, callbackId, monitor)) {
                    return
                }
            }
            "internal.showNavigationBackButton" -> {
                val paramsJson = parseJsonArg(methodName, data, callbackId, monitor)
                    ?: return
                // Same flow as the hide branch: the pageId chooses the target container, with the
                // calling context as fallback.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!showBackButton(findPageContainer(pageId) ?: context, callbackId, monitor)) {
                    return
                }
            }
            "internal.hideNavigationRightButton" -> {
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // Uses the same pageId lookup and fallback as the back-button branches.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!hideRightButton(findPageContainer(pageId) ?: context, callbackId, monitor)) {
                    return
                }
            }
            "internal.showNavigationRightButton" -> {
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // The parsed JSON is passed on whole because showRightButton reads type, text,
                // color and icon from it.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!showRightButton(findPageContainer(pageId) ?: context, paramsJson, callbackId, monitor)) {
                    return
                }
            }
            "hideNavigationLeftButton" -> {
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // Uses the same pageId lookup and fallback, then clears the left button on the
                // chosen container.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!hideLeftButton(findPageContainer(pageId) ?: context, callbackId, monitor)) {
                    return
                }
            }
            "showNavigationLeftButton" -> {
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // showLeftButton reads iconPath from the same parsed JSON.
                val pageId = readFastJsonParam(paramsJson, "pageId", "", methodName, callbackId, monitor, false) ?: return
                if (!showLeftButton(findPageContainer(pageId) ?: context, paramsJson,  callbackId, monitor)) {
                    return
                }
            }
            "setNavigationBarTitle" -> {
                val paramsJson =
                    parseJsonArg(methodName, data, callbackId, monitor)
                        ?: return
                // getString throws when "title" is absent. The catch reports the exception, logs
                // it and sends a missing-params result that names "title".
                val title = try {
                    paramsJson.getString("title")
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    BLog.w("fastHybrid", "setNavigationBarTitle title invalid")
                    reportMissingParams(
                        methodName,
                        callbackId,
                        monitor,
                        "title"
                    )
                    return
                }
                // The title change may be posted to the main thread. The code 0 result below can
                // therefore go out before the title actually changes.
                MainThread2.runOnMainThreadOrPost {
                    context.setTitle(title)
                }
            }
        }

        // Every branch that did not return reaches this line, including the internal refresh
        // toggles when refresh is on.
        monitor.onCallEnd(wrapResult(emptyObject, 0), callbackId)
    }

    private fun hideBackButton(
        context: HybridContext,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        // The toolbar exists only when the host activity implements ToolbarHost. A hidden toolbar
        // is treated the same as a missing one.
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        return try {
            // Hiding calls setBorderEnabled(false), and showBackButton calls it with true. Any
            // exception becomes code 100.
            toolbar.setBorderEnabled(false)
            true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    100,
                    "hide back button error"
                ),
                callbackId
            )
            false
        }
    }

    private fun showBackButton(
        context: HybridContext,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        return try {
            toolbar.setBorderEnabled(true)
            true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    100,
                    "show back button error"
                ),
                callbackId
            )
            false
        }
    }

    private fun hideRightButton(
        context: HybridContext,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        // Uses the same toolbar lookup and 401 rule as the other button helpers.
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        return try {
            // Clears the three toolbar slots that showRightButton fills: the right second icon
            // (text mode), plus the right description and left icon (icon mode).
            toolbar.setRightSecondIcon(null)
            toolbar.setRightDescription(null)
            toolbar.setLeftIcon(null)
            true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    100,
                    "hide back button error"
                ),
                callbackId
            )
            false
        }
    }

    private fun showRightButton(
        context: HybridContext,
        paramsJson: JSONObject,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        try {
            // getString throws when "type" is missing. The outer catch turns that into 103
            // "invalid params".
            val type = paramsJson.getString("type")
            when (type) {
                "text" -> {
                    val text = paramsJson.getString("text")
                    val color = paramsJson.getString("color")
                    // The color is set before the text is checked, so an empty text still changes
                    // the color before the call fails with 103.
                    toolbar.setRightDescriptionColor(color)
                    if (text.isNullOrEmpty()) {
                        monitor.onCallEnd(
                            wrapResult(
                                emptyObject,
                                103, "invalid params, text cannot be null or empty"
                            ),
                            callbackId
                        )
                        return false
                    }
                    // In text mode, the button text goes to setRightSecondIcon.
                    toolbar.setRightSecondIcon(text)
                }
                "icon" -> {
                    // getJSONArray throws when "icon" is absent or is not an array, which ends at
                    // the outer catch with 103.
                    val icons = paramsJson.getJSONArray("icon")
                    // One element, for example ["a.png"]: the resolved "a.png" goes to
                    // setRightDescription and the left icon is cleared.
                    if (1 == icons?.length()) {
                        val second = icons.get(0).toString()
                        if (second.isNotEmpty()) {
                            toolbar.setRightDescription(fileSystemManager.resolveFilePath(second))
                            toolbar.setLeftIcon(null)
                        } else {
                            monitor.onCallEnd(
                                wrapResult(
                                    emptyObject,
                                    103,
                                    "invalid params, icon cannot be null or empty"
                                ),
                                callbackId
                            )
                            return false
                        }
                    } else if (icons != null && icons.length() >= 2) {
                        val second = icons.get(0).toString()
                        val first = icons.get(1).toString()
                        if (first.isNotEmpty() && second.isNotEmpty()) {
                            toolbar.setRightDescription(fileSystemManager.resolveFilePath(second))
                            toolbar.setLeftIcon(fileSystemManager.resolveFilePath(first))
                        } else {
                            monitor.onCallEnd(
                                wrapResult(
                                    emptyObject,
                                    103,
                                    "invalid params, icons elements cannot be null or empty"
                                ),
                                callbackId
                            )
                            return false
                        }
                    } else {
                        // Reached when the array is empty, because neither length branch matches.
                        monitor.onCallEnd(wrapResult(emptyObject, 103, "invalid params, icons elements cannot be null or empty"), callbackId)
                        return false
                    }
                }
                else -> {
                    monitor.onCallEnd(
                        wrapResult(
                            emptyObject,
                            100,
                            "unknown type"
                        ),
                        callbackId
                    )
                    return false
                }
            }

            // The click listener is installed only after the toolbar was configured without error.
            // The index reported by the toolbar is passed through unchanged.
            toolbar.setRightClickListener(object : OnRightClickListener {
                override fun onRightClick(index: Int, view: View?) {
                    val ctx: HybridContext = context as? HybridContext ?: return
                    // The render id is read when the click happens. A null id drops the click
                    // without sending any event.
                    val pageId = ctx.getRenderId() ?: return
                    // Sends {"type":"navigation","event":"onRightButtonClick","data":{"index":n}}
                    // to that page.
                    appRuntime.bridge
                        .deliverToPage(
                            JSONObject()
                                .put("type", "navigation")
                                .put("event", "onRightButtonClick")
                                .put("data", JSONObject().put("index", index)),
                            pageId
                        )
                }
            })
            return true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    103,
                    "invalid params"
                ),
                callbackId
            )
            return false
        }
    }

    private fun hideLeftButton(
        context: HybridContext,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        // Uses the same toolbar lookup and 401 rule as the right-button helpers.
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        return try {
            // The left button is stored with setTitle, so passing null clears what showLeftButton
            // set. An exception here gives code 100.
            toolbar.setTitle(null)
            true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    100,
                    "hide navigation left button error"
                ),
                callbackId
            )
            false
        }
    }

    private fun showLeftButton(
        context: HybridContext,
        paramsJson: JSONObject,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        val toolbar = (context.getHostActivity() as? ToolbarHost)?.toolbarManager
        if (toolbar == null || !toolbar.isVisible()) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401, "toolbar not supported or lifecycle is invalid"
                ),
                callbackId
            )
            return false
        }

        try {
            // A missing "iconPath" makes getString throw, which leads to 103 "invalid params". An
            // empty value gets its own 103 message below.
            val path = paramsJson.getString("iconPath")
            if (path.isNullOrEmpty()) {
                monitor.onCallEnd(
                    wrapResult(
                        emptyObject,
                        103,
                        "iconPath cannot be null or empty"
                    ),
                    callbackId
                )
                return false
            }
            // The icon path is resolved against the page package before it reaches the toolbar.
            toolbar.setTitle(fileSystemManager.resolveFilePath(path))

            // The listener is set only after the icon is in place. It sends
            // {"type":"navigation","event":"onLeftButtonClick"} to the page's render id at click
            // time.
            toolbar.setLeftClickListener(object : OnLeftClickListener {
                override fun onLeftClick(view: View?) {
                    val ctx: HybridContext = context as? HybridContext ?: return
                    val pageId = ctx.getRenderId() ?: return
                    appRuntime.bridge
                        .deliverToPage(
                            JSONObject().put("type", "navigation").put("event", "onLeftButtonClick"),
                            pageId
                        )
                }
            })
            return true
        } catch (e: Exception) {
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    103,
                    "invalid params"
                ),
                callbackId
            )
            return false
        }
    }

    private fun setPullDownRefresh(
        context: HybridContext,
        pull: Boolean,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        // Both startPullDownRefresh and stopPullDownRefresh fail with 401 when the container has
        // refresh turned off. The same message is both logged and returned.
        if (!context.isPullDownRefreshEnabled()) {
            BLog.w(
                "fastHybrid",
                "page container have no refresh ability,make sure you enable pull down refresh in app.json"
            )
            monitor.onCallEnd(
                wrapResult(
                    emptyObject,
                    401,
                    "page container have no refresh ability,make sure you enable pull down refresh in app.json"
                ),
                callbackId
            )
            return false
        }
        // true starts the refresh indicator and false stops it.
        context.setRefreshing(pull)
        return true
    }

    private fun scrollPageTo(
        methodName: String,
        context: HybridContext,
        data: String?,
        callbackId: String?,
        monitor: CallMonitor
    ): Boolean {
        // A parse error has already been reported by parseJsonArg, so the function returns false
        // without sending another result.
        val paramsJson = parseJsonArg(methodName, data, callbackId, monitor)
            ?: return false
        // getInt throws when "scrollTop" is absent or cannot be read as an int. The catch reports
        // the exception, logs it and sends missing-params for "scrollTop".
        val scrollTop = try {
            paramsJson.getInt("scrollTop")
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            BLog.w("fastHybrid", "data json scrollTop invalid")
            reportMissingParams(methodName, callbackId, monitor, "scrollTop")
            return false
        }

        // duration is also required, with no default. A failure here is logged and reported as
        // missing, but it is not sent to ErrorReporter2.
        val duration = try {
            paramsJson.getLong("duration")
        } catch (e: Exception) {
            BLog.w("fastHybrid", "data json duration invalid")
            reportMissingParams(methodName, callbackId, monitor, "duration")
            return false
        }

        // scrollTop is treated as dp and converted to pixels using the application context.
        // duration is passed through unchanged.
        context.scrollWebView(
            dpToPx(scrollTop, BiliContext.getApplication()!!),
            duration
        )
        return true
    }

    /**
     * Returns null when appRuntime has no web view for pageId, or when that web view has no
     * hybridContext. Callers then fall back to the calling context.
     */
    private fun findPageContainer(pageId : String): HybridContext? {
        return appRuntime.getPageWebView(pageId)?.hybridContext
    }
}
