/*
 * Runs the launch screen for the app. onCreate may finish at once, or it picks a splash fragment
 * and adds it over the content view, or it asks SplashNavigator for a local splash. Initialization
 * runs right away when no splash is shown; otherwise a one-shot idle handler queued in onResume
 * runs it. When the fragment reports dismissal through the SplashHost callbacks, the activity
 * opens the splash jump URL, an ad-result URI or the root page, and hasLaunched limits this to one
 * launch.
 */
package tv.danmaku.bili.ui.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.player.HandlerFactory
import app.player.PerfTracer
import app.player.EnvironmentPrefs2
import app.player.TeenagerModeManager
import app.player.ToastHelper
import com.bilibili.app.preferences.PreferenceHelper
import com.bilibili.base.BiliPreferences
import com.bilibili.lib.blrouter.Router as BLRouter
import com.bilibili.lib.blrouter.RouteRequest
import com.bilibili.lib.router.Router
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.MainActivityV2
import tv.danmaku.bili.ui.splash.SplashViewContract.SplashHost
import tv.danmaku.bili.ui.theme.ThemeManager
import tv.danmaku.bili.utils.CrashReporter

class SplashActivity : FragmentActivity(), SplashHost {

    /**
     * 当前页面是否在前台
     */
    private var isResumed = false
    /**
     * 是否已经有跳转。用于对跳转加锁
     */
    private var hasLaunched = false
    /**
     * Read once, when the activity is constructed. When true, the ad-managed SplashFragment path
     * is taken and the ad result is checked on dismissal.
     */
    private val splashEnabled: Boolean = LaunchUtils.LaunchHelper.isSplashEnabled()
    /**
     * 当前展示的闪屏页
     */
    private var splashFragment: Fragment? = null
    /**
     * 初始化工作是否完成
     */
    private var initDone = false
    /**
     * Set only on the splashEnabled path of onCreate. When it is null, the safe calls in
     * onSplashDismissedWithFlag do nothing.
     */
    private var adManager: SplashAdManager? = null
    /**
     * 闪屏页Fragment的tag
     */
    private val fragmentTag = "Splash"

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("performance", "SplashActivity onCreate start")
        PerfTracer.begin("SplashShow")
        PerfTracer.begin("SplashInit")

        // The saved fragment state is dropped before super.onCreate, so a restored activity does
        // not bring back the splash fragment. A restored instance then goes straight to
        // completeInit.
        if (savedInstanceState != null) {
            // 不恢复已保存的Fragment
            savedInstanceState.remove("android:support:fragments")
        }
        super.onCreate(savedInstanceState)

        // This holds only for a launcher ACTION_MAIN intent that arrives when this activity is not
        // the task root, as when the icon is tapped while the app's task already exists. The
        // activity then finishes with no animation and no init.
        if (LaunchUtils.LaunchHelper.shouldSkipSplash(this) && !this.isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && TextUtils.equals(action, Intent.ACTION_MAIN)) {//用户主动点击桌面图标启动
                LaunchUtils.LaunchHelper.onSplashSkipped(this)
                finishSilently()
                return
            }
        }
        // On API 28 and above, the window goes fullscreen and lays out into the short-edge display
        // cutout.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }

        if (PreferenceHelper.GeneralSettings.isSplashDisabled(applicationContext)
                || savedInstanceState != null) {
            completeInit()
        } else {
            //青少年相关
            if (TeenagerModeManager.getInstance().isEnabled()) {
                completeInit()
            } else {
                splashFragment = if (splashEnabled) {
                    adManager = SplashAdManager().apply { this.attach(this@SplashActivity) }
                    BiliPreferences.getInstance(applicationContext).putBoolean("theme_first_show", true)
                    ThemeManager.setCurrentTheme(applicationContext, 8)
                    SplashFragment()
                } else {
                    SplashFragments.createFragment(applicationContext)
                }
                SplashFragments.onFragmentCreated()
                // With no fragment, splashFragment stays null, so onResume launches the next page
                // and finishes right away.
                if (splashFragment == null) {
                    SplashNavigator.requestLocalSplash()
                } else {
                    //启动页闪屏显示
                    supportFragmentManager
                            .beginTransaction()
                            .add(android.R.id.content, splashFragment!!, fragmentTag)
                            .commitAllowingStateLoss()
                }
                //记录闪屏页展示时长
                if (splashFragment is BaseSplashFragment) {
                    // The duration is multiplied by 1000 before recording, so a duration of 3
                    // records 3000.
                    PerfTracer.record("SplashDuration", ((splashFragment) as BaseSplashFragment).splash.duration.toLong() * 1000)
                }
                SplashFragments.prepareNext(applicationContext)
            }
        }

        CrashReporter.getConfigInt(applicationContext, 37007)

        Log.e("performance", "SplashActivity onCreate end")
    }

    override fun onResume() {
        Log.e("performance", "SplashActivity onResume start")
        if (SplashCacheManager.splashEnabled) {
            // The handler runs when the main queue first goes idle, and only while
            // SplashCacheManager.splashEnabled is true. Clearing the flag stops later resumes from
            // queueing another handler.
            Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
                // 返回false表示只执行一次
                PerfTracer.end("SplashInit")
                if (!initDone) {
                    completeInit()
                }
                false
            })
            SplashCacheManager.splashEnabled = false
        }
        super.onResume()
        isResumed = true
        // A null fragment means none was created or it was already dismissed. If nothing has
        // launched yet, the root page opens and the activity finishes silently; if a launch
        // already happened, it just finishes.
        if (splashFragment == null) {
            Log.e("performance", "SplashActivity onResume end")
            if (!hasLaunched) {
                launchActivity(null as Uri?)
                finishSilently()
            } else {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        PerfTracer.end("SplashShow")
    }

    override fun onStop() {
        super.onStop()
        // isResumed is cleared only here, not in onPause, so a dismissal that arrives between
        // onPause and onStop still launches.
        isResumed = false
    }

    /**
     * 执行初始化
     */
    private fun completeInit() {
        LaunchUtils.LaunchHelper.initialize(this, splashEnabled)
        initDone = true
    }

    /**
     * hasLaunched is set before routing. A URI is routed with MainActivityV2 as the pre-intent, so
     * the main page sits beneath the target; with no URI, the global router opens the root page.
     */
    private fun launchActivity(uri: Uri?) {
        Log.e("performance", "SplashActivity launchActivity start")
        this.hasLaunched = true
        if (uri != null) {
            val request: RouteRequest
            request = RouteRequest.Builder(uri).setPreIntent(Intent(this, MainActivityV2::class.java)).build()
            BLRouter.route(request, this)
        } else {
            Router.getGlobal().withContext(this).open("bilibili://root")
        }
        Log.e("performance", "SplashActivity launchActivity end")
    }

    /**
     * The zero transition values make the finish show no animation.
     */
    private fun finishSilently() {
        this.overridePendingTransition(0, 0)
        super.finish()
    }

    override fun onSplashDismissed(splash: Splash?) {
        onSplashDismissedWithFlag(splash, true)
    }

    override fun onSplashDismissedWithFlag(splash: Splash?, hasResult: Boolean) {
        // The fragment is cleared even when no launch happens here. In that case the next onResume
        // sees a null fragment with hasLaunched false and launches the root page.
        splashFragment = null
        if (isResumed && !hasLaunched) {
            var uri: Uri? = null
            //响应点击闪屏页
            if (splash != null && !TextUtils.isEmpty(splash.jumpUrl)) {
                val url = Uri.parse(splash.jumpUrl)
                // Ad-location splashes set hasLaunched themselves and hand navigation to
                // SplashNavigator.
                if (splash.isAdLoc) {
                    hasLaunched = true
                    SplashNavigator.jumpFromSplash(this, splash, false)
                } else {
                    launchActivity(url)
                }
            } else {
                // The ad result is consulted only on the splashEnabled path and when hasResult is
                // true; onSplashDismissed always passes true.
                if (splashEnabled && hasResult) {
                    var data = adManager?.getResult()
                    adManager?.handleResult(data)
                    if (data != null && data.shouldJump()) {
                        PerfTracer.markJump()
                        // The toast is posted one second later for every jumping result except
                        // UnlockSplashResult.
                        if (data !is SplashAdManager.UnlockSplashResult) {
                            HandlerFactory.postDelayed(0, {
                                ToastHelper.showShort(applicationContext,
                                        AppResources.Strings.launch_tips_unlock_high_quality_video_mode)
                            }, 1000)
                        }
                        EnvironmentPrefs2.getInstance().updateLastRunTime()
                        uri = data.getJumpUri()
                    }
                }
                // A null uri here, meaning no jump result, opens the root page.
                launchActivity(uri)
            }
        }
    }

    /**
     * The main page and the other app's intent are started together, with the main page
     * underneath. On any exception, false is returned and no field is changed.
     */
    override fun onSplashIntent(thirdApp: Intent): Boolean {
        try {
            val main = Intent().setClass(this, MainActivityV2::class.java)
            ContextCompat.startActivities(this, arrayOf(main, thirdApp))
            splashFragment = null
            hasLaunched = true
            return true
        } catch (e: Exception) {
        }

        return false
    }
}
