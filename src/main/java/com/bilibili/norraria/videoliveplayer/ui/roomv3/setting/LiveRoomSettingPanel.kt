/*
 * Shows the live room's settings panel as a dialog whose size, position, dim and item list depend
 * on the screen mode passed in its arguments. newInstance stores the mode and scroll flag,
 * onCreate reads them back and registers one view-holder factory per row kind, and onViewCreated
 * fills the adapter from buildMenuItems. Each row's callback comes back here to send an event to
 * livePlayer, record an analytics event, write a preference, or hand off to timingCallback. The
 * caller assigns livePlayer, panelListener and timingCallback directly; none of them go into the
 * arguments Bundle.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import app.player.MainSettingsStore
import app.player.ScreenUtils2 as DisplayUtils2
import app.player.LiveLog
import app.player.ResourceIds6
import app.player.ThemeUtils
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.skadapter.MultiTypeAdapter
import com.bilibili.norraria.videoliveplayer.playernew.LivePlayerController
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import tv.danmaku.android.log.BLog
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer.DanmakuOptionName

/**
 * Panel sizing happens in two steps: onViewCreated computes panelWidth and panelHeight, and
 * onStart applies them to the dialog window, so onViewCreated must run first.
 */
class LiveRoomSettingPanel : LiveRoomDialogFragment() {

    /**
     * Must be set before onCreate, because onCreate copies its player params once; if it is null
     * then, every danmaku setting shows its 0 fallback.
     */
    @JvmField
    var livePlayer: LivePlayerController? = null
    @JvmField
    var panelListener: PanelListener? = null
    @JvmField
    var timingCallback: TimingCallback? = null
    // ordinal of the PlayerScreenMode passed in the arguments
    private var screenMode = 0
    /**
     * Copied in onCreate and read only by buildMenuItems; a null value gives the fallback values
     * there.
     */
    private var playerParams: PlayerParams? = null
    /**
     * Holds either MATCH_PARENT or a pixel size, together with panelHeight; set in onViewCreated
     * and passed to Window.setLayout in onStart.
     */
    private var panelWidth = 0
    private var panelHeight = 0
    /**
     * When true, the list opens at its last row instead of its first.
     */
    private var scrollToBottom = false
    /**
     * Factories are registered in onCreate and items are set in onViewCreated, so the adapter
     * holds no rows before the view exists.
     */
    private val adapter = MultiTypeAdapter<SettingItem>()


    /**
     * onPanelShown fires at the end of onViewCreated and onPanelDismissed fires from onDismiss.
     */
    interface PanelListener {

        fun onPanelShown()

        fun onPanelDismissed()
    }

    /**
     * Receives the two selections made inside the timing stop-play row.
     */
    interface TimingCallback {

        fun onTimingItemClicked(timing: String)

        fun onTimingStopPlaySelected(holder: TimingStopPlayHolder)
    }

    // Debug builds log at debug level, others at info level when the log level allows it
    private inline fun logDebug(message: () -> String?) {
        // The message lambda only runs when one of the two branches is taken. If building the text
        // throws, the exception is logged and an empty string is written in its place.
        if (LiveLog.isForceLog()) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d("LiveRoomSettingPanelV2", text ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveRoomSettingPanelV2", text ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug { "onCreate(), bundle is null:" + (savedInstanceState == null) }
        arguments?.let {
            // Both values fall back to the default mode and no scrolling when the arguments lack
            // the keys.
            screenMode = it.getInt("bundle_key_screen_mode", 0)
            scrollToBottom = it.getBoolean("bundle_key_is_scroll_to_bottom", false)
        }
        // Reading the arguments has to come first, because most factories are built with
        // screenMode. Their lambdas route row events to the private handlers further down.
        adapter.registerFactories(SubTitleHolder.SubTitleHolderFactory(screenMode),
                ValueSeekBarHolder.SeekBarHolderFactory(screenMode) { option, reportEventId -> reportDanmakuOption(option, reportEventId) },
                ToggleViewHolder.ToggleAdapter(screenMode) { item -> reportToggle(item) },
                DividerViewHolder.DividerViewHolderFactory(screenMode),
                OrientationViewHolder.OrientationViewHolderFactory { item -> saveDanmakuDirection(item) },
                TimingStopPlayHolder.TimingStopPlayAdapter(screenMode, { stopCountDownSelected, holder -> onTimingStopPlay(stopCountDownSelected, holder) }, { timing -> onTimingItemSelected(timing) }))
        playerParams = livePlayer?.getPlayerParams()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fills a recycler view, which onViewCreated finds by id.
        return inflater.inflate(ResourceIds6.layout.bili_live_fragment_setting_panel_v2, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logDebug { "onViewCreate()" }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        // Landscape docks a half-width, full-height panel; for example, a 1920-pixel-wide screen
        // gives a width of 960. Other modes get a full-width panel half the screen height, so 1080
        // gives 540.
        if (isLandscapeMode) {
            panelWidth = (DisplayUtils2.getScreenWidth(dialog.context) * 0.5f).toInt()
            panelHeight = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            panelWidth = ViewGroup.LayoutParams.MATCH_PARENT
            panelHeight = (DisplayUtils2.getScreenHeight(dialog.context) * 0.5f).toInt()
        }
        // Only the default mode gets the theme's white background; the other modes use a
        // translucent black.
        val color = if (isDefaultMode)
            ThemeUtils.getColor(context, ResourceIds6.color.theme_color_bg_white)
        else ThemeUtils.getColor(context, ResourceIds6.color.black_transparent_84)


        view.findViewById<RecyclerView>(ResourceIds6.id.recyclerview).setBackgroundColor(color)
        view.findViewById<RecyclerView>(ResourceIds6.id.recyclerview).adapter = adapter
        // The list always holds at least its first subtitle and its closing dividers, so itemCount
        // - 1 is never negative here.
        adapter.setItems(buildMenuItems())
        if (scrollToBottom) {
            view.findViewById<RecyclerView>(ResourceIds6.id.recyclerview).scrollToPosition(adapter.itemCount - 1)
        } else {
            view.findViewById<RecyclerView>(ResourceIds6.id.recyclerview).scrollToPosition(0)
        }
        panelListener?.onPanelShown()
    }

    override fun onStart() {
        super.onStart()
        logDebug { "onStart()" }
        // The sizes from onViewCreated are applied here. The panel docks to the end edge in
        // landscape and to the bottom otherwise, and the screen behind it is dimmed only in
        // default mode.
        dialog.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setDimAmount(if (isDefaultMode) 0.4f else 0.0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(panelWidth, panelHeight)
            setGravity(if (isLandscapeMode) Gravity.END else Gravity.BOTTOM)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        logDebug { "onConfigurationChanged()" }
        // The panel is closed rather than relaid out, because its size was fixed from the screen
        // dimensions when the view was created.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        logDebug { "onDismiss()" }
        panelListener?.onPanelDismissed()
    }

    private fun reportDanmakuOption(option: DanmakuOption, reportEventId: String) {
        // The analytics event is recorded before the player is told of the change.
        LiveEventReporter.reportCommonEvent(reportEventId, buildReporterMap(rootViewModel as LiveRoomBaseViewModel, screenStatusParams, pkIdParams))
        // Only the maximum-on-screen option is sent as an Int, cut down from the slider's Float,
        // so 37.8f becomes 37. Every other option goes through as the Float itself.
        val factor = if (DanmakuOptionName.MAX_ON_SCREEN == option.optionName) option.optionValue.toInt() else option.optionValue
        livePlayer?.sendEvent("LivePlayerEventLiveDanmakuOptionChanged", option.optionName, factor, option.prefKeyName)
    }

    private fun reportToggle(item: ToggleSettingItem) {
        val playerEvent = item.playerEvent
        // A toggle without a player event does nothing at all, and records no analytics event
        // either.
        if (playerEvent != null) {
            livePlayer?.sendEvent(playerEvent, item.toggle)
            val map = buildReporterMap(rootViewModel as LiveRoomBaseViewModel, screenStatusParams, pkIdParams)
            // The danmaku display switch is reported without the on/off parameter; every other
            // toggle adds "switch" with "on" or "off".
            if ("danmu_switch_click" == item.reportEventId) {
                LiveEventReporter.reportCommonEvent("danmu_switch_click", map)
            } else {
                map.addParams("switch", if (item.toggle) "on" else "off")
                LiveEventReporter.reportCommonEvent(item.reportEventId, map)
            }
        }
    }

    private fun saveDanmakuDirection(item: OrientationItem) {
        val vertical = item.vertical
        // Saved under the same preference key that buildMenuItems reads, so the next time the
        // panel opens it shows this choice.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context?.getString(ResourceIds6.string.pref_key_danmaku_orientation_vertical), vertical).apply()
        livePlayer?.sendEvent("LivePlayerEventToggleDanmakuOrientation", vertical)
        val map = buildReporterMap(rootViewModel as LiveRoomBaseViewModel, screenStatusParams, pkIdParams)
        // The reported direction is 1 for vertical and 2 otherwise.
        map.addParams("direction", if (vertical) 1 else 2)
        LiveEventReporter.reportCommonEvent("set_danmudirection", map, false)
    }

    private fun onTimingStopPlay(it: Int, holder: TimingStopPlayHolder) {
        // The callback fires only when the value is 1, but the panel closes for any value.
        if (it == 1) {
            timingCallback?.onTimingStopPlaySelected(holder);
        }
        dismissAllowingStateLoss()
    }

    /**
     * Passes the chosen timing string to timingCallback without closing the panel.
     */
    private fun onTimingItemSelected(it: String) {
        timingCallback?.onTimingItemClicked(it)
    }


    /**
     * These checks compare screenMode with the ordinal stored by newInstance; a mode whose ordinal
     * matches none of 0, 1 or 2 satisfies none of them.
     */
    private val isLandscapeMode: Boolean
        get() = screenMode == 1

    private val isWindowedMode: Boolean
        get() = screenMode == 2

    private val isDefaultMode: Boolean
        get() = screenMode == 0

    private val isKitKatOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    /**
     * The list order is the display order. The danmaku section comes first, then a divider, the
     * player section and two closing dividers. Each DanmakuSettingItem passes its maximum, its
     * minimum and a third float to its seek bar; the maximum-on-screen row, for example, gets
     * 150f, 5f and -1.0f. When danmakuParams is null, every slider starts at 0f and the display
     * toggle starts off.
     */
    private fun buildMenuItems(): List<SettingItem> {
        val danmakuParams: IDanmakuParams? = playerParams?.danmakuParams
        val items = mutableListOf<SettingItem>()
        items.add(SubTitleItem(ResourceIds6.string.Player_option_menu_title_live_danmaku))
        // The orientation row appears only in windowed mode, and it treats an unset preference as
        // vertical.
        if (isWindowedMode) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val danmakuVertical = pref.getBoolean(context?.getString(ResourceIds6.string.pref_key_danmaku_orientation_vertical), true)
            items.add(OrientationItem(9, danmakuVertical))
        }
        // Landscape leaves out the danmaku display toggle.
        if (!isLandscapeMode) {
            items.add(ToggleSettingItem(1, ResourceIds6.string.live_dammaku_on, danmakuParams?.isShowSubtitle ?: false, "LivePlayerEventToggleDanmakuDisplay", "danmu_switch_click"))
        }
        items.add(DanmakuSettingItem(4, ResourceIds6.string.Player_danmaku_options_pannel_title_danmaku_max_on_screen, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_max_on_screen_fmt, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_max_on_screen_maximum, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_max_on_screen_minimum, 150f, 5f, -1.0f, DanmakuOption(DanmakuOptionName.MAX_ON_SCREEN, danmakuParams?.maxDanmaku?.toFloat() ?: 0.0f, "danmaku_max_on_screen"), "set_danmu_thickness"))
        items.add(DanmakuSettingItem(5, ResourceIds6.string.Player_danmaku_options_pannel_title_danmaku_format_untransparency, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_transparency_fmt, 0, 0, 1.0f, 0.2f, 1.0f, DanmakuOption(DanmakuOptionName.TRANSPARENCY, danmakuParams?.alpha ?: 0.0f, "danmaku_alpha_factor"), "set_danmu_transparency"))
        items.add(DanmakuSettingItem(6, ResourceIds6.string.Player_danmaku_options_pannel_title_danmaku_format_speed_factor, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_speed_factor_fmt, 0, 0, 2.0f, 0.3f, 1.0f, DanmakuOption(DanmakuOptionName.SCROLL_SPPED_FACTOR, danmakuParams?.scrollSpeed ?: 0.0f, "danmaku_duration_factor"), "set_danmu_speed"))
        items.add(DanmakuSettingItem(7, ResourceIds6.string.Player_danmaku_options_pannel_title_danmaku_textsize, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_textsize_fmt, 0, 0, 2.0f, 0.5f, 1.0f, DanmakuOption(DanmakuOptionName.TEXTSIZE_SCALE, danmakuParams?.textSize ?: 0.0f, "danmaku_textsize_scale_factor"), "set_danmu_fontsize"))
        // The stroke-width row is left out only when there are danmaku params and their maxDanmaku
        // is 3; with null params it is always shown.
        if (danmakuParams == null || 3 != danmakuParams.maxDanmaku) {
            items.add(DanmakuSettingItem(8, ResourceIds6.string.Player_danmaku_options_pannel_title_danmaku_format_stroke_width_scaling, ResourceIds6.string.Player_danmaku_options_pannel_value_danmaku_textsize_fmt, 0, 0, 2.5f, 0.5f, 0.8f, DanmakuOption(DanmakuOptionName.STROKEWIDTH_SCALING, danmakuParams?.strokeWidth ?: 0.0f, "danmaku_stroke_width_scaling"), "set_danmu_width"))
        }
        items.add(DividerItem())
        items.add(SubTitleItem(ResourceIds6.string.live_player_setting))
        val paramAccessor = ParamsAccessor.create(playerParams)
        // The comparison with false skips this toggle both in a special room and when livePlayer
        // is null.
        if (livePlayer?.isSpecialRoom() == false) {
            items.add(ToggleSettingItem(2, ResourceIds6.string.live_player_background_play, paramAccessor.getParam("bundle_key_player_params_controller_enable_background_music", false), "LivePlayerEventToggleBackgroundEnable", "set_background"))
        }
        // The floating-window auto-play toggle is shown from KitKat on, and it starts on when the
        // store has no value.
        if (isKitKatOrLater) {
            items.add(ToggleSettingItem(3, ResourceIds6.string.live_player_window_auto_play, MainSettingsStore.getInstance().getBoolean(context, "live_float_window_is_open", true), "LivePlayerEventToggleWindowPlayEnable", "set_smallwindow"))
        }
        items.add(DividerItem())
        items.add(DividerItem2())
        return items
    }

    companion object {

        /**
         * Only the screen mode's ordinal and the scroll flag go into the arguments, so they
         * outlive recreation while the three public fields do not.
         */
        @JvmStatic
        fun newInstance(screenMode: PlayerScreenMode, isScrollToBottom: Boolean): LiveRoomSettingPanel {
            val panel = LiveRoomSettingPanel()
            val postArgs = Bundle()
            postArgs.putInt("bundle_key_screen_mode", screenMode.ordinal)
            postArgs.putBoolean("bundle_key_is_scroll_to_bottom", isScrollToBottom)
            panel.arguments = postArgs
            return panel
        }
    }
}
