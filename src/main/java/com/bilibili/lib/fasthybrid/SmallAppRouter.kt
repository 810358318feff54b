package com.bilibili.lib.fasthybrid

import android.app.Activity
import android.app.ActivityManager
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.biz.CommContainerActivity
import com.bilibili.lib.fasthybrid.biz.debug.SmallAppDebugActivity
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.biz.share.ShareRedirectActivity
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.TabPageContainer
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.router.Router
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.subjects.PublishSubject
import tv.danmaku.android.log.BLog

object SmallAppRouter {

    /**
     * UriMatcher compares only authority and path and ignores the scheme. "*" matches exactly one
     * segment. The codes 1 to 3 tell the hosts apart.
     */
    val feedbackAppletMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            // This pattern matches the urls built by buildFeedbackUrl for applets.
            addURI("miniapp.example", "feedback/applet/list/*", 1)
        }

    val feedbackGameMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("miniapp.example", "feedback/game/list/*", 1)
        }

    val gameAboutMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            // "smallapp" entries match buildAboutSchemeUri output. "mall.example" entries match
            // buildMallAboutUrl output.
            addURI("smallapp", "game/*/about", 1)
            addURI("miniapp.example", "game/*/about", 2)
            addURI("mall.example", "minigame/*/about", 3)
        }

    val gameCompanyMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("smallapp", "game/*/company", 1)
            addURI("miniapp.example", "game/*/company", 2)
            addURI("mall.example", "minigame/*/company", 3)
        }

    val appletAboutMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("smallapp", "applet/*/about", 1)
            addURI("miniapp.example", "applet/*/about", 2)
            addURI("mall.example", "miniapp/*/about", 3)
        }

    val appletCompanyMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("smallapp", "applet/*/company", 1)
            addURI("miniapp.example", "applet/*/company", 2)
            addURI("mall.example", "miniapp/*/company", 3)
        }

    // Returns the path segment that directly precedes endPath in the uri
    fun extractSegmentBefore(routeUriActual: String, endPath: String): String {
        val path = routeUriActual.subSequence(0, routeUriActual.indexOf(endPath)).toString()
        val start = path.lastIndexOf("/") + 1
        return path.subSequence(start, path.length).toString()
    }

    fun buildAppletUri(pageUrlFragment: String, clientID: String, isGame: Boolean): String {
        if (clientID.isEmpty()) {
            SmallAppReporter.reportEvent("other", "generateUri", clientID, "empty pageUrlFragment and appId")
        }
        val prefix = if (isGame) "game" else "applet"
        return when {
            pageUrlFragment.isEmpty() -> "action://smallapp/$prefix/$clientID"
            pageUrlFragment.startsWith("/") -> "action://smallapp/$prefix/$clientID/${pageUrlFragment.substring(1)}"
            else -> "action://smallapp/$prefix/$clientID/$pageUrlFragment"
        }
    }

    fun buildSchemeUri(pathFragment: String, isGame: Boolean, useActionScheme: Boolean = true): String {
        val prefix = if (isGame) "game" else "applet"
        val scheme = if (useActionScheme) "action" else "bilibili"

        return when {
            pathFragment.startsWith("/") -> {
                val fullSchemePrefix = "/$prefix/"
                if (pathFragment.startsWith(fullSchemePrefix)) {
                    "$scheme://smallapp$pathFragment"
                } else {
                    "$scheme://smallapp/$prefix$pathFragment"
                }
            }
            pathFragment.startsWith("$prefix/") -> "$scheme://smallapp/$pathFragment"
            else -> "$scheme://smallapp/$prefix/$pathFragment"
        }
    }

    fun buildMallUri(pageUrlFragment: String, clientID: String, isGame: Boolean): String {

        val prefix = if (isGame) "https://mall.example/minigame/" else "https://mall.example/miniapp/"

        return when {
            pageUrlFragment.startsWith("/") -> "$prefix$clientID/${pageUrlFragment.substring(1)}"
            pageUrlFragment.startsWith("?") -> "$prefix$clientID$pageUrlFragment"
            pageUrlFragment.isEmpty() -> "$prefix$clientID"
            else -> "$prefix$clientID/${pageUrlFragment}"
        }
    }

    fun buildMallAboutUrl(clientId: String, isGame: Boolean): String {
        val prefix = if (isGame) "https://mall.example/minigame/" else "https://mall.example/miniapp/"
        return "$prefix$clientId/about"
    }

    fun bringTaskToFront(context: Context, taskId: Int) {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).moveTaskToFront(taskId, 0)
    }

    private fun buildFeedbackUrl(clientID: String, isGame: Boolean): String =
        "https://miniapp.example/feedback/" +
            "${if (isGame) "game" else "applet"}" +
            "/list/$clientID?noTitleBar=1"

    private fun buildAboutSchemeUri(clientId: String, isGame: Boolean) =
        "bilibili://smallapp/" +
            "${if (isGame) "game" else "applet"}/" +
            "$clientId/about"

    private fun buildCompanySchemeUri(clientId: String, isGame: Boolean) =
        "bilibili://smallapp/" +
            "${if (isGame) "game" else "applet"}/" +
            "$clientId/company"

    /**
     * A PublishSubject does not replay, so subscribers see only jumps emitted after they
     * subscribe.
     */
    private val moveTaskToFrontSubject by lazy {
        PublishSubject.create<Triple<JumpParam, Int, Int>>()
    }

    fun openAddressList(hybridContext: HybridContext) {
        Router.global()
            .withFragment(hybridContext.getForResultFragment())
            .withRequestCode(63548)
            .open("bilibili://mall/address/list")
    }

    fun openLoginForResult(forResultHandler: ForResultHybridContext) {
        Router.global()
            .withRequestCode(63549)
            .withFragment(forResultHandler.getForResultFragment())
            .open("activity://main/login/")
    }

    fun getPickerClass(hybridContext: HybridContext): Class<Any> =
        Router.global().withFragment(hybridContext.getForResultFragment()).get("action://main/picker") as Class<Any>

    fun startShareActivity(startAt: Long, activity: Activity, hybridContext: HybridContext, title: String,
                           content: String?, contentUrl: String, imageUrl: String, biliContent: String?,
                           actionType: String, biliMessageTitle: String?) {
        val fragment = hybridContext.getForResultFragment()
        val intent = Intent(activity, ShareRedirectActivity::class.java).apply {
            putExtra("ts", startAt)
            putExtra("title", title)
            putExtra("content", content)
            putExtra("contentUrl", contentUrl)
            putExtra("imageUrl", imageUrl)
            putExtra("biliContent", biliContent)
            putExtra("actionType", actionType)
            // The caller's task id travels with the intent alongside appInfo.
            putExtra("taskId", activity.taskId)
            putExtra("appInfo", hybridContext.getAppInfo())
            putExtra("biliMessageTitle", biliMessageTitle)
        }
        // Started through the fragment rather than the activity.
        fragment.startActivity(intent)
    }

    fun openSchema(hybridContext: HybridContext, schema: String) {
        hybridContext.getHostActivity()?.apply {
            openSchema(this, schema)
        }
    }

    fun openSchema(activity: Activity, schema: String) {
        try {
            val uri = Uri.parse(schema)

            when {
                uri.scheme == "bilibili" && uri.host == "smallapp" -> {
                    Router.global().withContext(activity).open(uri)
                    return
                }
                // Internal host that opens the debug page
                uri.scheme == "bilibili" && uri.host == "smallappna" -> {
                    activity.startActivity(Intent(activity, SmallAppDebugActivity::class.java))
                    return
                }
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("other", "openSchema", msg = "call by error uri: $schema")
        }

        // Anything else is resolved to an external intent
        val bundle = Bundle().apply {
            putString("uri", schema)
            // Sent as 0 in the extras for the intent resolver.
            putInt("bili_only", 0)
        }

        val intent = Router.global().withContext(activity)
            .withExtras(bundle)
            .get("action://main/intent-resolver/") as Intent?

        if (intent == null) {
            SmallAppReporter.reportEvent("other", "openSchema", msg = "call by error uri: $schema")
        } else if (activity.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
            // 5323 is the request code under which a result from the external activity returns.
            activity.startActivityForResult(intent, 5323)
        } else {
            SmallAppReporter.reportEvent("other", "openSchema", msg = "no handler activity for uri: $schema")
        }
    }

    fun openPage(activity: Activity?, appInfo: AppInfo, pageUrl: String, tabIndex: Int = -1) {
        // A resumed container of the same app navigates in place
        ActivityTracker.getCurrentPageContainer()?.also {
            if (it is TabPageContainer
                    && it.lifecycle.currentState == Lifecycle.State.RESUMED
                    && it.appInfo.clientID == appInfo.clientID) {
                // If no jump param can be built, the failure is reported and the method still
                // returns, so no new page is started as a fallback.
                JumpParam.CREATOR.parse(buildAppletUri(pageUrl, appInfo.clientID, appInfo.isGame))?.also { jp ->
                    it.navigateToTab(jp, tabIndex)
                } ?: run {
                    SmallAppReporter.reportEvent("startNewPage",
                            "invalidUrl",
                            appInfo.clientID,
                            "can not generate jump param",
                            kv = *arrayOf("url", pageUrl, "tabIndex", tabIndex.toString()))
                }
                return
            }
        }

        // An inner app whose container is not resumed in front is never started from here.
        if (!appInfo.isInnerApp) {
            FastHybridManager.startAppPage(activity, buildAppletUri(pageUrl, appInfo.clientID, appInfo.isGame))
        }
    }

    fun openSettings(hybridContext: HybridContext, appInfo: AppInfo) {
        Router.global().withFragment(hybridContext.getForResultFragment())
                .withExtras(Bundle().apply {
                    putParcelable("app_info", appInfo)
                    putString(CommContainerActivity.clientIdKey, appInfo.clientID)
                })
                .withRequestCode(63550)
                .open("bilibili://smallapp/applet/settings")
    }

    fun openAbout(hybridContext: HybridContext, appInfo: AppInfo) {
        Router.global().withFragment(hybridContext.getForResultFragment())
                .withExtras(Bundle().apply {
                    putParcelable("app_info", appInfo)
                    putString(CommContainerActivity.clientIdKey, appInfo.clientID)
                })
                .open(buildAboutSchemeUri(appInfo.clientID, appInfo.isGame))
    }

    fun openCompany(hybridContext: ForResultHybridContext, appInfo: AppInfo) {
        Router.global().withFragment(hybridContext.getForResultFragment())
                .withExtras(Bundle().apply {
                    putParcelable("app_info", appInfo)
                    putString(CommContainerActivity.clientIdKey, appInfo.clientID)
                })
                .open(buildCompanySchemeUri(appInfo.clientID, appInfo.isGame))
    }

    fun openFeedbackWithLoginCheck(hybridContext: HybridContext, appInfo: AppInfo) {
        if (!PassportManager.isLoggedIn()) {
            // hybridContext must also be a ForResultHybridContext, or this cast throws. The
            // request code 63549 set in openLoginForResult must match the one observed below.
            openLoginForResult(hybridContext as ForResultHybridContext)

            // Opens the feedback page once the login returns successfully
            hybridContext.observeResult(63549)
                    .take(1)
                    .subscribe({
                        if (it.resultCode == Activity.RESULT_OK) {
                            openFeedback(hybridContext, appInfo)
                        }
                    }, ErrorLogAction)
        } else {
            openFeedback(hybridContext, appInfo)
        }
    }

    private fun openFeedback(hybridContext: HybridContext, appInfo: AppInfo) {
        Router.global().withFragment(hybridContext.getForResultFragment())
                .withExtras(Bundle().apply {
                    putParcelable("app_info", appInfo)
                    putString(CommContainerActivity.clientIdKey, appInfo.clientID)
                })
                .open(buildFeedbackUrl(appInfo.clientID, appInfo.isGame))
    }

    fun emitJump(jumpParam: JumpParam, index: Int, moveToFrontFlag: Int) {
        moveTaskToFrontSubject.onNext(Triple(jumpParam, index, moveToFrontFlag))
    }

    fun observeMoveTaskToFront(): Observable<Pair<JumpParam, Int>> =
            moveTaskToFrontSubject.asObservable()
                    .filter(ThirdIsOneFilter)
                    .map(JumpPairMapper)

    fun observeJumps(): Observable<Pair<JumpParam, Int>> =
            moveTaskToFrontSubject.asObservable()
                    .map(TriplePairMapper)

    private object JumpPairMapper : Func1<Triple<JumpParam, Int, Int>, Pair<JumpParam, Int>> {
        override fun call(triple: Triple<JumpParam, Int, Int>): Pair<JumpParam, Int> {
            return triple.toPair()
        }

        private fun Triple<JumpParam, Int, Int>.toPair() = first to second
    }

    private object ThirdIsOneFilter : Func1<Triple<JumpParam, Int, Int>, Boolean> {
        override fun call(triple: Triple<JumpParam, Int, Int>): Boolean {
            return triple.third.isOne()
        }

        private fun Int.isOne() = this == 1
    }

    private object TriplePairMapper : Func1<Triple<JumpParam, Int, Int>, Pair<JumpParam, Int>> {
        override fun call(triple: Triple<JumpParam, Int, Int>): Pair<JumpParam, Int> {
            return triple.toPair()
        }

        private fun Triple<JumpParam, Int, Int>.toPair() = first to second
    }

    private object ErrorLogAction : Action1<Throwable> {
        override fun call(e: Throwable) {
            e.reportError()
            BLog.w("fastHybrid", e.message)
        }

        private fun Throwable.reportError() = ErrorReporter2.report(this)
    }
}
