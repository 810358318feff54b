/*
 * Prepares a screen-recording live stream: it reads room info from its arguments, binds to a
 * LiveScreenRecordViewModel taken from the host activity, and wires buttons for orientation, live
 * area, sharing, starting and casting. Both starting and casting go through
 * ScreenRecordGuard.start(). The isCastReq flag, set just before that call, decides whether a
 * successful result for request code 1 opens LiveQRcodeCaptureActivity or starts recording through
 * the view model. Orientation lives in isPortrait, an ObservableValue also handed to
 * StreamingPopupHelper and ShareHelper, and is copied into viewModel.streamingEnabled after each
 * change. Quality comes from the view model's liveCode and the selected area from its area
 * LiveData.
 */
package com.bilibili.bilibililive.ui.livestreaming.screen

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.media.projection.MediaProjection
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatSpinner
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.BuildUtils
import app.player.ClickDelay
import app.player.NetworkMonitor
import app.player.DensityUtils2
import app.player.DialogUtils2
import app.player.MediaProjectionUtils
import app.player.MobileNetworkUtils
import app.player.OverlayPermissionHelper
import app.player.PermissionResults
import common.R
import app.player.ScreenRecordGuard
import app.player.ShowReportTask
import app.player.ThemeManager
import app.player.ThemeUtils
import app.player.TintHelper
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.ui.common.dialog.NorrariaAlertDialog
import com.bilibili.bilibililive.ui.common.dialog.NorrariaDialogCallback
import com.bilibili.bilibililive.ui.common.dialog.DialogHelper
import com.bilibili.bilibililive.ui.common.dialog.LiveCategoryDialog
import com.bilibili.bilibililive.ui.common.widget.LiveStreamingTvHeaderView
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.screen.cast.LiveQRcodeCaptureActivity
import com.bilibili.bilibililive.ui.livestreaming.screen.view.StreamingPopupHelper
import com.bilibili.bilibililive.ui.livestreaming.share.ShareHelper
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveScreenRecordViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout
import com.bilibili.norraria.dialog.NorrariaDialog
import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.magicasakura.widgets.TintButton

import tv.danmaku.android.log.BLog
import com.bilibili.norraria.videoliveplayer.ui.requireView

/**
 * 录屏开播准备页
 */
class ScreenRecordFragment : BaseFragment(), OnClickListener {

    /**
     * Defaults to 1 and is replaced by the liveCode observer, which also falls back to 1 on null.
     * Only handleProjectionResult reads it, passing it to LiveQRcodeCaptureActivity for casting.
     */
    private var quality: Int = 1

    /**
     * 录屏推流间辅助
     */
    private var recordHelper: LiveScreenMediaProjection? = null

    /**
     * 分享辅助
     */
    private var shareView: ShareHelper? = null
    /**
     * 开关辅助
     */
    private var qualityOverlay: StreamingPopupHelper? = null

    /**
     * 是否申请投屏权限
     */
    private var isCastReq: Boolean = false
    /**
     * 房间数据
     */
    private var roomInfo: LiveStreamingRoomInfoV2? = null
    /**
     * 选中的直播分区
     */
    private var area: BaseLiveArea? = null
    /**
     * 主要操作VModel
     */
    private var viewModel: LiveScreenRecordViewModel? = null
    /**
     * 是否竖屏
     */
    private val isPortrait = ObservableValue<Boolean>(true)

    /**
     * Created in setupViews only when an activity is attached, and cleared in onDestroyView.
     * stopCast and startScreenCast return early while it is null, so neither start nor cast does
     * anything without it.
     */
    private var castHelper: ScreenRecordGuard? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the argument is missing or newInstance was given null. The title label, share
        // panel and area dialog all skip their work in that case.
        roomInfo = arguments?.getParcelable<LiveStreamingRoomInfoV2>("roomInfo")
    }

    public override fun onCreateView(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_streaming_screen_record_prepare, container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setupViews builds StreamingPopupHelper only when viewModel is already
        // non-null, so the view models must be set up first.
        initViewModels()
        setupViews()
    }

    /**
     * 初始化VModels
     */
    private fun initViewModels() {
        val activity = activity
        if (activity != null) {
            // Scoping to the activity rather than the fragment shares one model with everything
            // else in that activity. The lambda given to ViewModelFactory finishes the activity
            // and logs an IllegalStateException saying the model does not exist yet.
            viewModel = ViewModelProviders.of(activity
                    , ViewModelFactory {
                activity.finish()
                BLog.e("ofExistingViewModel", IllegalStateException(
                        LiveScreenRecordViewModel::class.java.name
                                + " for " + activity.javaClass.name + " does not exist yet!"))
            }).get<LiveScreenRecordViewModel>(LiveScreenRecordViewModel::class.java)
        }
        // Seeds streamingEnabled with the initial orientation, which is true because isPortrait
        // starts as portrait.
        viewModel?.streamingEnabled?.value = isPortrait.value
        // Keeps the area field and the category button text in step with the view model. A null
        // area resets the button to the select-area prompt, and the showAreaDialog callback writes
        // here after a room-area update.
        viewModel?.area?.observe(this, Observer<BaseLiveArea> { value ->
            area = value
            val screenCategoryButton = requireView().findViewById<View>(R.id.screen_category_button) as TintButton
            if (area == null) {
                screenCategoryButton.text = getString(R.string.live_streaming_select_area)
            } else {
                screenCategoryButton.text = area?.name
            }
        })
        viewModel?.liveCode?.observe(this, Observer<Int> { value -> quality = if (value != null) value else 1 })
    }

    /**
     * 初始化view
     */
    private fun setupViews() {
        val context = context
        if (context != null) {
            // Tints the start button's background with the color resolved from
            // theme_color_secondary. This is skipped when no context is attached.
            val themePrimary = ThemeUtils.resolveColor(context, R.color.theme_color_secondary)
            TintHelper.tintBackground(requireView().findViewById<View>(R.id.screenPlay) as ForegroundRelativeLayout,
                    themePrimary)
        }
        if (!TextUtils.isEmpty(roomInfo?.title)) {
            val liveTitle = requireView().findViewById<View>(R.id.screen_room_title) as TextView
            liveTitle.text = roomInfo?.title
        }
        // The popup helper needs both the activity and the view model. If either is missing, the
        // quality spinner, orientation switch and broadcast tip stay unbound, and startProjection
        // later refuses to run.
        if (activity != null && viewModel != null) {
            qualityOverlay = StreamingPopupHelper(activity!!, isPortrait, viewModel!!)
        }
        if (qualityOverlay != null) {
            val quality = requireView().findViewById<View>(R.id.screen_quality) as AppCompatSpinner
            val orientation =
                 requireView().findViewById<View>(R.id.screenOrientationSwitch) as ImageView
            val tipBroadCast = requireView().findViewById<View>(R.id.tipBroadCast) as TextView
                //设置推流类型、开关
            qualityOverlay!!.bindPopupViews(quality, orientation, tipBroadCast)
        }
        if (activity != null) {
            // Requires the host to be a BaseAppCompatActivity; any other host type makes this cast
            // throw.
            castHelper = ScreenRecordGuard(activity as BaseAppCompatActivity)
            val header = requireView().findViewById<View>(R.id.tv_head_view) as LiveStreamingTvHeaderView
            // Sets the header's portrait display height to 140dp converted to pixels for this
            // activity's density.
            header.portRectDisplayHeight = DensityUtils2.dp2px(activity!!, 140f)
        }
        applyThemeColors()


        // All six clickable views share this fragment as their listener, and onClick dispatches on
        // the view id.
        requireView().findViewById<View>(R.id.back_view).setOnClickListener(this)
        requireView().findViewById<View>(R.id.screenOrientationSwitch).setOnClickListener(this)
        requireView().findViewById<View>(R.id.screenPlay).setOnClickListener(this)
        requireView().findViewById<View>(R.id.screen_share_text).setOnClickListener(this)
        requireView().findViewById<View>(R.id.screen_category_button).setOnClickListener(this)
        requireView().findViewById<View>(R.id.screen_cast).setOnClickListener(this)
    }


    /**
     * Night mode tints only the category container background with the stroke-line color.
     * Otherwise, when tinting is enabled, it paints the back icon, orientation switch and title
     * pink and gives the quality spinner a pink rounded stroke. When neither holds, nothing
     * changes.
     */
    private fun applyThemeColors() {
        if (activity != null) {
            if (ThemeManager.isNightMode()) {
                val category = requireView().findViewById<View>(R.id.screen_category_container) as LinearLayout
                val background = category.background
                background.setColorFilter(
                        ContextCompat.getColor(activity!!, R.color.live_streaming_color_stroke_line),
                        PorterDuff.Mode.SRC_ATOP)
            } else if (ThemeManager.isTintEnabled()) {
                val backView = requireView().findViewById<View>(R.id.back_view) as ImageView
                backView.setColorFilter(
                        ContextCompat.getColor(activity!!, R.color.theme_color_pink),
                        PorterDuff.Mode.SRC_ATOP)
                val orientationSwitch =
                        requireView().findViewById<View>(R.id.screenOrientationSwitch) as ImageView
                orientationSwitch.setColorFilter(
                        ContextCompat.getColor(activity!!, R.color.theme_color_pink),
                        PorterDuff.Mode.SRC_ATOP)
                val screenTitle = requireView().findViewById<View>(R.id.screen_title) as TextView
                screenTitle
                        .setTextColor(ContextCompat.getColor(activity!!, R.color.theme_color_pink))
                // Both branches apply the same drawable; API 16 and later use the background
                // property, while older versions use the deprecated setter.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    val screenQuality = requireView().findViewById<View>(R.id.screen_quality) as AppCompatSpinner
                    screenQuality.background = ContextCompat.getDrawable(activity!!, R.drawable.shape_roundrect_pink_corner5_stroke)
                } else {
                    val screenQuality = requireView().findViewById<View>(R.id.screen_quality) as AppCompatSpinner
                    screenQuality.setBackgroundDrawable(ContextCompat.getDrawable(activity!!,
                            R.drawable.shape_roundrect_pink_corner5_stroke))
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientations other than portrait or landscape leave isPortrait unchanged. The view model
        // and margins are still refreshed with the current value.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait.value = true
        } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait.value = false
        }
        viewModel?.streamingEnabled?.value = isPortrait.value
        updateCategoryMargins()
    }

    /**
     * Edits the category container's existing margin params in place. For example, portrait gives
     * top 124dp with 10dp sides, and landscape gives top 85dp with 98dp sides, all converted once
     * in the companion object.
     */
    private fun updateCategoryMargins() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        val category = requireView().findViewById<View>(R.id.screen_category_container) as LinearLayout
        val params = category.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = if (isPortrait.value)
            PORTRAIT_TOP_MARGIN
        else
            LANDSCAPE_TOP_MARGIN
        params.leftMargin = if (isPortrait.value)
            PORTRAIT_SIDE_MARGIN
        else
            LANDSCAPE_SIDE_MARGIN
        params.rightMargin = if (isPortrait.value)
            PORTRAIT_SIDE_MARGIN
        else
            LANDSCAPE_SIDE_MARGIN
    }

    /**
     * activity返回
     * @param requestCode req码
     * @param resultCode 结果码
     * @param data Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001: 悬浮窗权限, 1: 录屏权限
        if (requestCode == 1001) {
            if (activity == null) {
                return
            }
            if (!OverlayPermissionHelper.canDrawOverlays()) {
                ToastHelper.showShort(
                        BiliContext.application,
                        DialogUtils2.getStringWithAppName(BiliContext.application, R.string.tip_screen_recorder_overlay_forbidden))
            } else {
                stopCast()
            }
        } else if (requestCode == 1) {
            // A cancelled or denied capture request shows a toast and nothing else. Only RESULT_OK
            // reaches handleProjectionResult with the returned Intent.
            if (resultCode != Activity.RESULT_OK) {
                ToastHelper.showShort(BiliContext.application,
                        DialogUtils2.getStringWithAppName(BiliContext.application, R.string.tip_screen_recorder_forbidden))

            } else {
                handleProjectionResult(resultCode, data)
            }
        }
    }


    private fun handleProjectionResult(resultCode: Int, data: Intent?) {
        val activity = activity
        if (activity != null) {
            // A cast request hands the raw result Intent, result code, orientation code (1
            // portrait, 2 landscape) and current quality to the QR capture screen. The recording
            // branch is taken otherwise.
            if (isCastReq) {
                val res = LiveQRcodeCaptureActivity
                        .newIntent(
                                activity, data, resultCode,
                                orientationCode, quality)
                activity.startActivity(res)

            } else {
                startProjection(resultCode, data)
            }
        }
    }

    private fun startProjection(resultCode: Int, data: Intent?) {
        // Recording cannot start without an attached activity, a chosen live area and a bound
        // popup helper; each check returns silently.
        val activity = activity ?: return
        val area = area ?: return

        if (qualityOverlay == null) {
            return
        }
        var mediaProjection: MediaProjection? = null

        // A MediaProjection object is only obtained here when isBiliApp2 is true. Otherwise
        // LiveScreenMediaProjection receives null and keeps just the result code and Intent.
        if (LayoutStyleUtil.isBiliApp2()) {
            mediaProjection = MediaProjectionUtils.getMediaProjection(activity, resultCode, data)
        }

        // One helper is created once and reused: later results overwrite its projection, code and
        // Intent. A null Intent leaves recordHelper as it was, which may still be null.
        if (data != null) {
            if (recordHelper == null) {
                recordHelper = LiveScreenMediaProjection(
                        mediaProjection, resultCode, data)
            } else {
                if (recordHelper != null) {
                    recordHelper!!.projection = mediaProjection
                    recordHelper!!.resultCode = resultCode
                    recordHelper!!.intent = data
                }
            }
        }
        // The screen recorder and the result flag are assigned before startRecording is called.
        viewModel?.screenRecorder = recordHelper
        viewModel?.getScreenRecordingResult()?.value = true
        // Starts recording with the selected area and the orientation code, 1 for portrait or 2
        // for landscape.
        viewModel?.startRecording(area, orientationCode)
        BLog.d("LiveScreenRecord", "Permission request")
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runtime permission results are passed on to PermissionResults, which handles them by
        // request code.
        PermissionResults.handlePermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * 事件监听
     */
    override fun onClick(v: View?) {
        val id = v?.id
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (id) {
            R.id.screenOrientationSwitch ->
                toggleOrientation()
            R.id.back_view ->
                activity?.finish()
            R.id.screen_share_text ->
                showShareView()
            R.id.screen_category_button ->
                showAreaDialog()
            R.id.screenPlay ->
                onScreenPlayClicked()
            R.id.screen_cast ->
                startScreenCast()
        }
    }

    /**
     * 切换横竖屏
     */
    private fun toggleOrientation() {
        val activity = activity ?: return
        // The non-null assertion holds because isPortrait starts as true and is only ever set to
        // true or false. The switch icon rotates to 0 degrees for landscape and 90 for portrait,
        // and the activity's requested orientation changes to match.
        if (isPortrait.value!!) {
            isPortrait.value = false
            val orientationSwitch =
                    requireView().findViewById<View>(R.id.screenOrientationSwitch) as ImageView
            orientationSwitch.rotation = 0f
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            isPortrait.value = true
            val orientationSwitch =
                    requireView().findViewById<View>(R.id.screenOrientationSwitch) as ImageView
            orientationSwitch.rotation = 90f
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        viewModel?.streamingEnabled?.value = isPortrait.value
    }

    /**
     * 根据是否是竖屏给出竖屏编码：竖屏1，横屏2
     */
    private val orientationCode: Int
        get() = if (isPortrait.value!!)
            1
        else
            2

    private fun showShareView() {
        if (roomInfo == null) {
            return
        }
        // The share helper is built and bound only once, with room id, title, face, uname and
        // area_v2_name. Later changes to roomInfo are not pushed into it.
        if (shareView == null && roomInfo != null) {
            val context = context
            if (context != null) {
                shareView = ShareHelper(context,
                        isPortrait,
                        requireView().findViewById<View>(R.id.start_play_view))
                shareView!!
                        .bind(roomInfo!!.room_id, roomInfo!!.title, roomInfo!!.face, roomInfo!!.uname, roomInfo!!.area_v2_name)
            }
        }
        // Shown unless an attached activity is already finishing.
        if (activity == null || !activity!!.isFinishing) {
            shareView?.show()
        }
    }

    /**
     * 展示直播分区弹窗
     */
    private fun showAreaDialog() {
        if (activity == null) {
            return
        }
        if (activity != null && activity!!.isFinishing) {
            return
        }


        val roomInfo = roomInfo ?: return
        val dialog = LiveCategoryDialog.newInstance(roomInfo.room_id, 2)
        // A chosen area is not applied directly: it is sent through updateRoomArea. The returned
        // value is written into model.area, whose observer then updates the area field and the
        // button text.
        dialog.setCallback { area ->
            if (area != null) {
                val model = viewModel
                if (model != null) {
                    model.updateRoomArea(roomInfo.room_id, area).observe(this@ScreenRecordFragment, Observer<BaseLiveArea?> { value -> model.area.setValue(value) })
                }
            }
        }
        // Uses the child fragment manager, so the dialog is tied to this fragment's lifecycle.
        dialog.show(childFragmentManager, "LiveScreenRecord")
    }

    /**
     * 开播点击事件
     */
    private fun onScreenPlayClicked() {
        //防止双击
        val screenPlay = requireView().findViewById<View>(R.id.screenPlay) as ForegroundRelativeLayout
        // Briefly disables the start button to stop a double tap from starting twice.
        ClickDelay.disableClicksBriefly(screenPlay)

        // Without a named area the stream cannot start, so the tap opens the area picker instead,
        // but only while online.
        if (area == null || TextUtils.isEmpty(area!!.name)) {
            checkNetworkBeforeDialog()
        } else {
            // Cellular streaming is allowed only when it is both supported and enabled by the
            // user. On mobile data without that permission, a warning dialog is shown and its
            // callback continues to stopCast. Every other network continues directly.
            val isWirelessFee = MobileNetworkUtils.isSupported()
            val isAllowedToUseCellularStreaming = MobileNetworkUtils.isMobileAllowed(BiliContext.application)
            val allowToUseCellularStreaming = isWirelessFee && isAllowedToUseCellularStreaming
            val networkMonitor = NetworkMonitor.getInstance()
            if (networkMonitor.isMobile && !allowToUseCellularStreaming) {
                val fragmentManager = fragmentManager
                if (fragmentManager != null) {
                    DialogHelper.showMobileNetworkWarning(
                            fragmentManager
                            , object : NorrariaDialogCallback {
                        override fun onDialogEvent(dialog: NorrariaDialog) {
                            stopCast()
                        }
                    })
                }
            } else {
                stopCast()
            }
        }
    }

    private fun checkNetworkBeforeDialog() {
        val networkMonitor = NetworkMonitor.getInstance()
        // When offline, only a toast appears and the area dialog is not opened.
        if (!networkMonitor.isOnlineNetwork) {
            ToastHelper.showShort(context, R.string.tip_no_network)
            return
        }
        showAreaDialog()
    }


    private fun stopCast() {
        // Clearing isCastReq sends the later capture result down the recording branch of
        // handleProjectionResult instead of casting.
        isCastReq = false
        if (castHelper == null) {
            return
        }

        // The guard is started only when checkOverlayPermission returns true.
        if (castHelper!!.checkOverlayPermission()) {
            castHelper!!.start()
        }
    }

    private fun startScreenCast() {
        //防止双击
        val screenCast = requireView().findViewById<View>(R.id.screen_cast) as TextView
        ClickDelay.disableClicksBriefly(screenCast)

        //上报
        if (!LayoutStyleUtil.isBiliApp2()) {
            // The mirroring click is reported through the legacy reporter only when isBiliApp2 is
            // false.
            LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder().setEventName("link_live_Mirroring_click").build())
        }

        // Below API 21 (where MediaProjection is unavailable), a tip dialog with only an
        // acknowledge button is shown and casting never begins.
        if (!BuildUtils.isAtLeast(21)) {
            if (activity == null) {
                return
            }
            NorrariaAlertDialog.Builder(activity!!)
                    .removeImage()
                    .setTitleRes(R.string.dialog_tip)
                    .setLeftButton(R.string.dialog_btn_know, null)
                    .build().show()
        } else {
            val networkMonitor = NetworkMonitor.getInstance()
            // Casting requires Wi-Fi; any other connection shows a hint and stops.
            if (!networkMonitor.isWifi) {
                ToastHelper.showShort(context, R.string.live_streaming_screen_cast_wifi_hint)
                return
            }

            if (castHelper == null || activity == null) {
                return
            }
            // Set before start so that a successful capture result opens the QR capture screen
            // rather than starting local recording.
            isCastReq = true
            castHelper!!.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the guard together with the view. setupViews creates a new one if the view is
        // built again.
        castHelper = null
    }

    companion object {

        /**
         * These pixel margins are computed once, when the companion object is initialized, from
         * the application's density. BiliContext.application must therefore already be available
         * by then.
         */
        private val PORTRAIT_TOP_MARGIN = DensityUtils2.dp2px(BiliContext.application, 124f)
        private val PORTRAIT_SIDE_MARGIN = DensityUtils2.dp2px(BiliContext.application, 10f)

        /**
         * 横屏上边距
         */
        private val LANDSCAPE_TOP_MARGIN = DensityUtils2.dp2px(BiliContext.application, 85f)
        /**
         * 横屏左右边距
         */
        private val LANDSCAPE_SIDE_MARGIN = DensityUtils2.dp2px(BiliContext.application, 98f)

        /**
         * 创建Fragment
         *
         * @param roomInfo 房间数据
         * @return Fragment
         */
        fun newInstance(roomInfo: LiveStreamingRoomInfoV2?): ScreenRecordFragment {
            // The room info is stored under the "roomInfo" key, which onCreate reads back. A null
            // argument is allowed and leaves roomInfo null.
            val fragment = ScreenRecordFragment()
            val args = Bundle()
            args.putParcelable("roomInfo", roomInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
