/*
 * Start-streaming screen reached from entry points outside the streaming home. onCreate registers
 * with LiveStreamingLifecycle, stops any floating live window and registers a global router action
 * that receives identity-verification results. onDestroy releases that action and unregisters, so
 * the two methods form a pair. initViews binds the header views and applies night-mode or tint
 * colors. Clicks route to announcement editing, room settings or finish.
 */
package com.bilibili.bilibililive.ui.livestreaming.home

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.constraint.Guideline
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.player.LiveRouter
import app.R
import app.player.ShowReportTask
import app.player.StatusBarUtils
import app.player.ThemeManager
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.ui.livestreaming.LiveStreamingLifecycle
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.router.Router
import com.bilibili.magicasakura.widgets.TintFrameLayout
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * <pre>
 *
 *
 * 其他入口启动的开播界面
 *
</pre> *
 */
class StreamingHomeForMainActivity : BaseStreamingHomeActivity() {

    private lateinit var flRoomInfo: TintFrameLayout
    private lateinit var dividingLine: View
    private lateinit var upAnnounceLayout: TintTextView
    private lateinit var tvSetting: TextView
    private lateinit var ivBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration happens before the base onCreate runs, and onDestroy's unregister must stay
        // paired with it.
        LiveStreamingLifecycle.register(application)
        super.onCreate(savedInstanceState)
        stopFloatLive()
        registerAuthCallback()
    }

    override fun initViews() {
        super.initViews()
        flRoomInfo = findViewById(R.id.fl_room_info)
        dividingLine = findViewById(R.id.dividing_line)
        upAnnounceLayout = findViewById(R.id.up_announce_layout)
        tvSetting = findViewById(R.id.tv_end_menu)
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener(this)
        tvSetting.setOnClickListener(this)
        upAnnounceLayout.setOnClickListener(this)

        val guideLine = findViewById<Guideline>(R.id.title_guide_line)
        // The title guideline sits at one and a half status-bar heights: a height of 72 places it
        // at 108.
        guideLine.setGuidelineBegin((StatusBarUtils.getStatusBarHeight(this) * 1.5).toInt())

        //夜间模式做特殊处理
        if (ThemeManager.isNightMode()) {
            // SRC_ATOP recolors only the drawable's opaque pixels, so the shapes keep their
            // outline and take the new color.
            flRoomInfo.background.setColorFilter(ContextCompat.getColor(this, R.color.live_streaming_color_stroke_line), PorterDuff.Mode.SRC_ATOP)
            dividingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color_text_assist_dark))
            upAnnounceLayout.setTextColor(ContextCompat.getColor(this, R.color.theme_color_pink))
            iconView().drawable.setColorFilter(ContextCompat.getColor(this, R.color.theme_color_pink), PorterDuff.Mode.SRC_ATOP)
        } else if (ThemeManager.isTintEnabled()) {
            ivBack.setColorFilter(ContextCompat.getColor(this, R.color.theme_color_pink), PorterDuff.Mode.SRC_ATOP)
            titleView().setTextColor(ContextCompat.getColor(this, R.color.theme_color_pink))
            headerTextView().setTextColor(ContextCompat.getColor(this, R.color.theme_color_pink))
            tvSetting.setTextColor(ContextCompat.getColor(this, R.color.theme_color_pink))
            //仅在 Android M 以上版本支持状态栏前景色变化
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The flag is assigned rather than combined, so it replaces any other
                // systemUiVisibility flags set on the decor view.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Before M the status bar text color can't be changed, so these StatusBarUtils
                // calls restyle the window instead.
                StatusBarUtils.setWindowStatusBarDarkMode(window)
                StatusBarUtils.applyWindowTintOnly(window, ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    private fun registerAuthCallback() {
        // The action runs whenever a route to this name is dispatched. It updates the identify
        // views from the reported state and always returns null.
        Router.getGlobal().register("action://auth-callback", object : Action<Any> {
            override fun act(routeRequest2: RouteRequest2): Any? {
                // identity verification state reported back by the auth flow
                val state = routeRequest2.extras.getInt("state")
                // Outcomes: -1 changes nothing. 1 and 3 hide the identify UI and reload the room
                // info. 2 shows the in-progress label. 0 shows the go-verify label and the start
                // tip. Any other value hides the identify UI without reloading.
                when (state) {
                    -1 -> {
                    }
                    1 -> {
                        val tvAuditStatus = findViewById<TextView>(R.id.tv_identify_status)
                        tvAuditStatus.visibility = View.INVISIBLE
                        identifyButton().visibility = View.INVISIBLE
                        identifyButton().text = ""
                        showStartTip(false)
                        identifyButton().setBackgroundResource(R.drawable.bg_live_streaming_in_identify)
                        // The room info is reloaded so the screen picks up the new state after
                        // this result.
                        presenter().requestRoomInfo()
                    }
                    2 -> {
                        val tvIdentifyState = findViewById<TextView>(R.id.tv_identify_status)
                        tvIdentifyState.visibility = View.VISIBLE
                        identifyButton().visibility = View.VISIBLE
                        identifyButton().text = getString(R.string.live_streaming_in_identify)
                        showStartTip(false)
                        identifyButton().setBackgroundResource(R.drawable.bg_live_streaming_in_identify)
                    }

                    0 -> {
                        val tvAuthStatus = findViewById<TextView>(R.id.tv_identify_status)
                        tvAuthStatus.visibility = View.VISIBLE
                        identifyButton().visibility = View.VISIBLE
                        identifyButton().text = getString(R.string.live_streaming_go_to_identify)
                        // State 0 is the only case that turns the start tip on.
                        showStartTip(true)
                        identifyButton().setBackgroundResource(R.drawable.bg_live_streaming_go_identify)
                    }
                    3 -> {
                        val tvAuth = findViewById<TextView>(R.id.tv_identify_status)
                        tvAuth.visibility = View.INVISIBLE
                        identifyButton().visibility = View.INVISIBLE
                        identifyButton().text = ""
                        showStartTip(false)
                        identifyButton().setBackgroundResource(R.drawable.bg_live_streaming_in_identify)
                        presenter().requestRoomInfo()
                    }
                    else -> {
                        // Same view changes as states 1 and 3, but without requesting the room
                        // info again.
                        val tvAuth = findViewById<TextView>(R.id.tv_identify_status)
                        tvAuth.visibility = View.INVISIBLE
                        identifyButton().visibility = View.INVISIBLE
                        identifyButton().text = ""
                        showStartTip(false)
                        identifyButton().setBackgroundResource(R.drawable.bg_live_streaming_in_identify)
                    }
                }
                return null
            }
        })

    }

    override fun onClick(v: View?) {
        // The base class handles the click first; a null view matches no branch here.
        super.onClick(v)
        when (v?.id) {
            R.id.up_announce_layout -> runAction {
                startLiveRoom()
            }
            R.id.tv_end_menu -> runAction {
                openLiveSettings()
            }
            R.id.iv_back -> finish()
        }
    }

    override fun openLiveRoomInfo() {
        // Opening room info leads to the auth flow, whose result comes back through the
        // auth-callback action.
        LiveRouter.startAuth(this)
    }

    override fun startCameraStreaming(v: LiveStreamingRoomInfoV2?) {
        val intent = LiveCameraStreamingActivity.Launcher.start(this,
                roomTitleView().text.toString(), v)
        // The result returns to onActivityResult with request code 100.
        startActivityForResult(intent, 100)
    }

    private fun startLiveRoom() {
        if (presenter().hasRoomId()) {
            // The room info may still be null here, in which case 0L is passed as the room id.
            val roomId = presenter().roomInfo?.room_id
            LiveRouter.startAnnounceEdit(this@StreamingHomeForMainActivity, roomId ?: 0L)
        } else {
            showTip(R.string.live_streaming_up_announce_error_tip)
        }
    }

    private fun openLiveSettings() {
        // The click is reported before the room check, so clicks without a room are counted too.
        LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder().setEventName("live_liveset_click").build())
        if (presenter().hasRoomId()) {
            LiveRouter.openRoomSettings(this)
        } else {
            ToastHelper.show(BiliContext.getApplication(), R.string.live_strwaming_room_not_exist_tip, Toast.LENGTH_LONG)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the action registered in onCreate, so no callback can reach this finished
        // activity.
        Router.getGlobal().release("action://auth-callback")
        LiveStreamingLifecycle.unregister(applicationContext)
    }

    private fun stopFloatLive() {
        // A null or false result leaves the floating window alone; only true triggers the stop
        // action, whose return value is ignored.
        val isShown = Router.getGlobal().get("action://live/float-live/is-shown") as Boolean?
        if (isShown != null && isShown) {
            Router.getGlobal().get<Any?>("action://live/float-live/stop")
        }
    }

}
