/*
 * Drives the live room's overflow actions: sharing, the settings panel, the report flow,
 * audio-only switching and adding a room shortcut to the launcher. In landscape, the ellipsis
 * button opens a popup of menu items. In other modes it goes straight to sharing, and the share
 * helper's callbacks in menuListener lead back into the same settings, report and audio methods.
 * Every path reads room and anchor data from the view model's roomData and reports click events
 * through LiveEventReporter. Results reach the player through the view model's LiveData fields
 * (playerEvents, showFeedBack, updateBackgroundStatus) or posted events, not by direct calls.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.settings

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import app.player.BoundedExecutor
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import app.player.HandlerFactory
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.LiveMenuItem
import app.player.LiveMenuPopup
import app.player.LiveRoomShareHelper
import shared.ResourceIds2
import app.player.TextFormatter
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.playernew.LivePlayerController
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.RoomV3Constants
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.HiddenFlagHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.VisibleEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.clickReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.commonReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.setting.LiveRoomCloseReportDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.setting.LiveRoomSettingPanel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.setting.TimingStopPlayHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.share.ShareDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.widget.TimePickerDialog
import com.bilibili.norraria.videoliveplayer.utils.FragmentUtils
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest
import tv.danmaku.android.log.BLog
import java.util.Locale

/**
 * Holds one lazily created popup and the last time chosen in the timer picker, so a single
 * instance should live as long as the room screen that owns it.
 */
internal class PlayerSettingsMenu(
    private val activity: LiveRoomActivityV3,
    val mPlayerViewModel: LiveRoomPlayerViewModel
) {

    /**
     * Created on the first landscape ellipsis click and reused afterwards; dismissMenu does
     * nothing while it is still null.
     */
    private var mediaMenu: LiveMenuPopup? = null
    /**
     * Read once at construction, so every later use here sees the room id from that moment.
     */
    private val roomId = getRoomId(mPlayerViewModel.roomData)

    /**
     * hour and minute keep the last time picked in the stop-play timer and seed the picker the
     * next time it opens; both start at 0.
     */
    private var hour = 0
    private var minute = 0

    /**
     * Reports the click before branching, so the event is logged even when sharing later stops
     * with a load-failure toast.
     */
    fun showEllipsisMenu(anchor: View) {
        LiveEventReporter.reportCommonEvent("room_ellipsis_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)

        val mode = getScreenMode(mPlayerViewModel)
        if (mode == PlayerScreenMode.LANDSCAPE) {
            showPopupMenu(anchor, mode, activity)
        } else {
            shareByMode(mode, activity)
        }
    }

    /**
     * Unlike showEllipsisMenu, this takes the mode from the caller instead of reading it from the
     * view model.
     */
    fun showShareMenu(mode: PlayerScreenMode) {
        LiveEventReporter.reportCommonEvent("room_share_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
        shareByMode(mode, activity)
    }

    /**
     * Passed to LiveRoomShareHelper in shareRoomCard, so the actions offered in the portrait share
     * card route back into this class.
     */
    private val menuListener = object : LiveRoomShareHelper.LiveShareCallback {

        override fun openShareMenu() {
            // nothing to do
        }

        override fun openLauncher() {
            LiveEventReporter.reportCommonEvent("room_addtodesk_click", buildReporterMap(mPlayerViewModel, commonReporter()))
            // Same path as the popup's launcher item: the toast appears at once, and the shortcut
            // is added only after the avatar loads.
            shareRoomLink()
        }

        override fun onReportShareEvent(shareWay: String) {
            LiveEventReporter.reportCommonEvent("room_share_way", buildReporterMap(mPlayerViewModel, commonReporter(),
                    clickReporter()).addParams("go", shareWay), false)
        }

        override fun openFeedback() {
            mPlayerViewModel.showFeedBack.setValue(true)
        }

        override fun openSettings() {
            LiveEventReporter.reportCommonEvent("room_set_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
            showSettingPanel(getScreenMode(mPlayerViewModel), false)
        }

        override fun openReport() {
            showReport()
        }

        // Mirrors the popup's audio item, but picks which event to report from the current
        // isAudioOnly state instead of comparing menu titles.
        override fun openAudioOnly() {
            if (!isLiveOn()) {
                ToastHelper.show(BiliContext.application(), ResourceIds2.string.live_audio_only_not_live_tip, Toast.LENGTH_SHORT)
            } else {
                if (mPlayerViewModel.isAudioOnly()) {
                    LiveEventReporter.reportCommonEvent("share_recoverpic_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
                } else {
                    LiveEventReporter.reportCommonEvent("share_soundonly_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
                }
                toggleAudio()
            }
        }

    }

    /**
     * Reuses the cached popup but rebuilds its items on every call, because the audio item's title
     * depends on whether audio-only is on at that moment.
     */
    private fun showPopupMenu(view: View, mode: PlayerScreenMode, activity: FragmentActivity) {
        val mediaMenu = mediaMenu ?: LiveMenuPopup(view).also {
            mediaMenu = it
            it.setItems(buildMenuItems(mode, activity))
            it.setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Hiding the popup also asks the player to hide its media controller.
                    mPlayerViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveHideMediaController"))
                }
            })
        }
        mediaMenu?.let {
            // The popup can be reopened from a different anchor view, for example after the layout
            // is rebuilt, so it is re-anchored first.
            if (it.isNotAnchor(view)) {
                it.updateAnchor(view)
            }

            it.setItems(buildMenuItems(mode, activity))

            // A second click on the same button closes an open popup instead of reopening it.
            if (it.isShowing) it.dismiss() else it.toggle()
        }
    }

    /**
     * Landscape share path: fills a ShareDialogFragment with room and anchor fields; null fields
     * are passed on as null.
     */
    private fun showShareDialog(roomId: Long, info: NorraRiaRoomEssentialInfo?, anchorId: Long,
                                anchorInfo: NorraRiaAnchorInfo?, mode: PlayerScreenMode) {
        val shareDialogFragmentV2 = ShareDialogFragment.create(activity)
        shareDialogFragmentV2.setRoomId(roomId)
        shareDialogFragmentV2.setTitle(info?.title)
        shareDialogFragmentV2.setUid(anchorId)
        shareDialogFragmentV2.setImageUrl(anchorInfo?.baseInfo?.face)
        shareDialogFragmentV2.setAuthorName(anchorInfo?.baseInfo?.uName)
        shareDialogFragmentV2.setExtra(info?.areaName)
        // TextUtils.isEmpty is true for both null and "", so the key frame is used whenever the
        // cover is missing or blank.
        shareDialogFragmentV2.setDynamicUrl(if (TextUtils.isEmpty(info?.cover)) info?.keyFrame else info?.cover)
        shareDialogFragmentV2.setScreenMode(mode)
        shareDialogFragmentV2.setShareCallback { s ->
            LiveEventReporter.reportCommonEvent("room_share_way", buildReporterMap(mPlayerViewModel, commonReporter(),
                    clickReporter()).addParams("go", s), false)
        }
        shareDialogFragmentV2.show(activity.supportFragmentManager, ShareDialogFragment::class.java.simpleName)
    }

    /**
     * Non-landscape share path: the helper receives the same content as the dialog, plus the
     * current audio-only flag so its menu can match the player state.
     */
    private fun shareRoomCard(activity: FragmentActivity, roomId: Long, info: NorraRiaRoomEssentialInfo?,
                              anchorId: Long, anchorInfo: NorraRiaAnchorInfo?, mode: PlayerScreenMode) {
        val shareHelper = LiveRoomShareHelper(activity, menuListener)
        shareHelper.updateShareContentInfo(roomId, info?.title, anchorId, anchorInfo?.baseInfo?.face,
                if (TextUtils.isEmpty(info?.cover)) info?.keyFrame else info?.cover,
                info?.areaName, anchorInfo?.baseInfo?.uName, mode)
        shareHelper.setAudioOnly(mPlayerViewModel.isAudioOnly())
        shareHelper.show()
    }

    /**
     * Checks run in order: missing room info is reported first, then missing anchor base info, and
     * only then is the share UI chosen by mode.
     */
    private fun shareByMode(mode: PlayerScreenMode, activity: FragmentActivity) {
        val info = mPlayerViewModel.roomData.roomInitInfo.value
        val anchorInfo = mPlayerViewModel.roomData.anchorInfo.value
        val anchorId = getAnchorUid(mPlayerViewModel.roomData)

        when {
            info == null -> ToastHelper.showShort(activity, "直播间基础信息加载失败")
            // The safe call also catches a null anchorInfo, so this branch covers both a missing
            // anchor and a missing baseInfo.
            anchorInfo?.baseInfo == null -> ToastHelper.showShort(activity, "直播间主播信息加载失败")
            mode == PlayerScreenMode.LANDSCAPE -> showShareDialog(roomId, info, anchorId, anchorInfo, mode)
            else -> shareRoomCard(activity, roomId, info, anchorId, anchorInfo, mode)
        }
    }

    /**
     * Builds a fresh panel on each call and wires three listeners into it. showTimingTask is true
     * only when the panel is reopened from the timer picker.
     */
    fun showSettingPanel(screenMode: PlayerScreenMode, showTimingTask: Boolean) {
        // Read once here, so isSpecialRoom below uses the room info as it was when the panel
        // opened.
        val info = mPlayerViewModel.roomData.roomInitInfo.value
        val panel = LiveRoomSettingPanel.newInstance(screenMode, showTimingTask)
        panel.livePlayer = object : LivePlayerController {

            override fun getPlayerParams(): PlayerParams? {
                return mPlayerViewModel.playerParams
            }

            override fun isSpecialRoom(): Boolean {
                // Missing info or a null specialType is treated as type 0.
                return RoomV3Constants.isSpecialType(info?.specialType ?: 0)
            }

            // Every panel event goes to playerEvents first. Three known events are also mirrored
            // into room state, and for those args[0] must be a Boolean or the cast throws.
            override fun sendEvent(event: String, vararg args: Any) {
                mPlayerViewModel.playerEvents.setValue(MessageArgsEvent(event, *args))
                if (TextUtils.equals("LivePlayerEventToggleDanmakuOrientation", event)) {
                    val vertical = args[0] as Boolean
                    mPlayerViewModel.roomData.verticalDanmu.setValue(vertical)
                } else if (TextUtils.equals("LivePlayerEventToggleDanmakuDisplay", event)) {
                    val hidden = args[0] as Boolean
                    postEvent(mPlayerViewModel, HiddenFlagHolder(hidden))
                } else if (TextUtils.equals("LivePlayerEventToggleBackgroundEnable", event)) {
                    mPlayerViewModel.updateBackgroundStatus.setValue(args[0] as Boolean)
                }
            }

        }
        panel.panelListener = object : LiveRoomSettingPanel.PanelListener {
            // The panel and the other visible controls are toggled in opposite directions: hidden
            // when the panel shows, shown again when it closes.
            override fun onPanelShown() {
                postEvent(mPlayerViewModel, VisibleEvent(false))
            }

            override fun onPanelDismissed() {
                postEvent(mPlayerViewModel, VisibleEvent(true))
            }
        }
        panel.timingCallback = object : LiveRoomSettingPanel.TimingCallback {

            override fun onTimingItemClicked(taskId: String) {
                LiveEventReporter.reportCommonEvent(taskId, buildReporterMap(mPlayerViewModel, commonReporter(),
                        clickReporter()), false)
            }

            // Opens the picker at the last chosen time; both selecting and dismissing reopen the
            // settings panel with its timing section shown.
            override fun onTimingStopPlaySelected(holder: TimingStopPlayHolder) {
                val picker = TimePickerDialog(activity, hour, minute)
                picker.setOnTimeSelectedListener(object : TimePickerDialog.OnTimeSelectedListener {
                    override fun onTimeSelected(timePicker: TimePickerDialog, hourOfDay: Int, minute: Int) {
                        this@PlayerSettingsMenu.hour = hourOfDay
                        this@PlayerSettingsMenu.minute = minute
                        // Total minutes, e.g. 1 hour 30 minutes gives 30 + 60 * 1 = 90, which goes
                        // to the holder and is reported as "90".
                        val time = minute + 60L * hourOfDay
                        holder.setTiming(time)
                        showSettingPanel(getScreenMode(mPlayerViewModel), true)
                        LiveEventReporter.reportCommonEvent("timer_diy_click", buildReporterMap(mPlayerViewModel, commonReporter()).addParams("timerset", "" + time), false)
                    }

                    override fun onDismiss(dialog: DialogInterface) {
                        showSettingPanel(getScreenMode(mPlayerViewModel), true)
                    }
                })
                picker.show()
            }
        }

        // The panel is added with a fixed tag through FragmentUtils rather than shown as a dialog.
        FragmentUtils.addFragment(activity.supportFragmentManager, panel, "LiveRoomSettingPanelV2")
    }

    /**
     * Logs the tip-off click, then continues only when checkLogin returns true. It then either
     * asks the player for a snapshot or falls back to the close-report dialog.
     */
    fun showReport() {
        LiveEventReporter.reportCommonEvent("tipoff_click", buildReporterMap(mPlayerViewModel, commonReporter(),
                clickReporter()), false)
        if (mPlayerViewModel.checkLogin()) {
            if (canTakeSnapshot()) {
                mPlayerViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveRoomSnapShot"))
            } else {
                showCloseReportDialog()
            }
        }
    }

    private fun showCloseReportDialog() {
        val dialogFragment = LiveRoomCloseReportDialog.newInstance(roomId)
        dialogFragment.show(activity.supportFragmentManager, "LiveRoomCloseReportDialog")
    }

    /**
     * True only when playerState is 3 or 4 and liveStatus is null or non-zero; for example, state
     * 3 with status 0 gives false.
     */
    private fun canTakeSnapshot(): Boolean {
        val playerState = mPlayerViewModel.playerState.value
        val liveStatus = mPlayerViewModel.roomData.liveStatus.value

        return (playerState == 3 || playerState == 4)
                && (liveStatus == null || liveStatus != 0)
    }

    /**
     * The audio switch itself is left entirely to refreshPlayer; no mode is passed from here.
     */
    private fun toggleAudio() {
        mPlayerViewModel.refreshPlayer()
    }

    /**
     * True only when liveStatus is exactly 1; null or any other value counts as not live.
     */
    private fun isLiveOn(): Boolean {
        val liveStatus = mPlayerViewModel.roomData.liveStatus.value
        return liveStatus != null && liveStatus == 1

    }

    private fun dismissMenu() {
        mediaMenu?.dismiss()
    }

    /**
     * Builds a launcher shortcut for this room: the title comes from the anchor's name, the icon
     * from the avatar, and the target is a view intent.
     */
    private fun shareRoomLink() {
        val application = BiliContext.application()
        val firstAnchorInfo = mPlayerViewModel.roomData.anchorInfo.value
        val firstBaseInfo = firstAnchorInfo?.baseInfo
        val anchorInfo = mPlayerViewModel.roomData.anchorInfo.value
        val info = anchorInfo?.baseInfo
        // An empty avatar URL makes loadBitmap return without loading, so in that case no shortcut
        // is added, although the toast below still shows.
        val avatarUrl = info?.face ?: ""
        val title = application?.getString(ResourceIds2.string.live_master_search_up_offline_title, firstBaseInfo?.uName)

        // Locale.US keeps the %d digits ASCII whatever the device locale, so the URI stays
        // parseable.
        val uri = String.format(Locale.US, "bilibili://live/%d?extra_jump_from=%d", getRoomId(mPlayerViewModel.roomData), FROM_SHORTCUT)
        val launchIntent = Intent(Intent.ACTION_VIEW)
        launchIntent.data = Uri.parse(uri)

        // The shortcut is added from the image subscriber's callback, after this method has
        // already returned.
        loadBitmap(avatarUrl, 200, 200) {
            LauncherShortcutHelper.addShortcut(activity, title, it, launchIntent)
        }

        ToastHelper.show(application, ResourceIds2.string.live_add_room_tip, Toast.LENGTH_LONG)
    }

    companion object {
        /**
         * Sent as extra_jump_from in the shortcut URI.
         */
        private const val FROM_SHORTCUT = 27010
    }

    /**
     * Does nothing for an empty or null URL. Otherwise it asks for a resized image through
     * TextFormatter.formatRange and subscribes on the executor built here; the callback runs only
     * if a usable bitmap arrives.
     */
    private fun loadBitmap(url: String, maxWidth: Int, maxHighth: Int, faceCallback: (Bitmap) -> Unit) {
        if (!TextUtils.isEmpty(url)) {
            val loadUrl = TextFormatter.formatRange(url, maxWidth, maxHighth)
            val imageRequest = ImageRequest.fromUri(loadUrl)
            ImageRequestBuilder2.getImagePipeline()
                    .fetchDecodedImage(imageRequest, null)
                    .subscribe(ShareImageLoader(faceCallback), BoundedExecutor(HandlerFactory.createScheduler(3)))
        }
    }

    /**
     * Turns a decoded pipeline image into a Bitmap for the callback. Failures are swallowed: the
     * data source is closed, and exceptions during decoding are logged.
     */
    class ShareImageLoader(private val callback: (Bitmap) -> Unit) : BaseDataSubscriber<CloseableReference<CloseableImage>>() {

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
            dataSource?.close()
        }

        /**
         * The result reference is closed in finally, so the callback has to receive its bitmap
         * before this method returns.
         */
        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
            if (dataSource != null) {
                val ref = dataSource.result
                if (ref != null) {
                    try {
                        // A static image becomes a BitmapDrawable and is passed on directly.
                        // Animated images take the CloseableStaticBitmap route below, and any
                        // other drawable type delivers nothing.
                        val drawable = ImageLoader.getDrawable(BiliContext.application(), ref.get())
                        if (drawable is BitmapDrawable) {
                            val bitmap = drawable.bitmap
                            deliverBitmap(bitmap)
                        } else if (drawable is AnimatedDrawable2) {
                            val reference = ImageLoader.getCloseableReference(ref.get())
                            if (reference != null) {
                                // Assumes the closeable reference holds a CloseableStaticBitmap.
                                // Any other type throws, and the catch below logs it.
                                val closeableStaticImage = reference.get() as CloseableStaticBitmap
                                val bitmap = closeableStaticImage.underlyingBitmap
                                deliverBitmap(bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        BLog.e("loadImg ico parsing failure err:" + e + ".message")
                    } finally {
                        ref.close()
                    }
                }
            }
        }

        /**
         * Skips recycled bitmaps; otherwise it passes on the bitmap returned by
         * Bitmap.createBitmap(bitmap) rather than the pipeline's own instance.
         */
        private fun deliverBitmap(bitmap: Bitmap) {
            if (!bitmap.isRecycled) {
                val bitmap2 = Bitmap.createBitmap(bitmap)
                callback(bitmap2)
            }
        }

    }

    /**
     * Builds five items in a fixed order: audio, settings, launcher, feedback, report. Each action
     * ends by dismissing the popup.
     */
    private fun buildMenuItems(screenMode: PlayerScreenMode, activity: FragmentActivity): MutableList<LiveMenuItem> {
        val application = BiliContext.application()
        // The title is fixed when the items are built; a null application leaves it null.
        val title = if (mPlayerViewModel.isAudioOnly()) application?.getString(ResourceIds2.string.live_menu_audio_only_to_play_video) else application?.getString(ResourceIds2.string.live_menu_audio_only)

        val menuList = mutableListOf<LiveMenuItem>()
        menuList.add(LiveMenuItem(ResourceIds2.drawable.ic_live_menu_audio_only, title, object : LiveMenuItem.MenuAction {

            override fun execute() {
                if (!isLiveOn()) {
                    ToastHelper.show(application, ResourceIds2.string.live_audio_only_not_live_tip, Toast.LENGTH_SHORT)
                } else {
                    // Decides which event to report by comparing the captured title with the "back
                    // to video" string, which means the title shown said audio-only was on.
                    if (application?.getString(ResourceIds2.string.live_menu_audio_only_to_play_video) == title) {
                        LiveEventReporter.reportCommonEvent("share_recoverpic_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
                    } else {
                        LiveEventReporter.reportCommonEvent("share_soundonly_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
                    }
                    toggleAudio()
                }
                dismissMenu()
            }

        }))

        menuList.add(LiveMenuItem(ResourceIds2.drawable.ic_live_menu_setting, application?.getString(ResourceIds2.string.live_menu_setting), object : LiveMenuItem.MenuAction {

            override fun execute() {
                LiveEventReporter.reportCommonEvent("room_set_click", buildReporterMap(mPlayerViewModel, commonReporter(), clickReporter()), false)
                // Uses the screen mode captured when the menu was built, not the mode at click
                // time.
                showSettingPanel(screenMode, false)
                dismissMenu()
            }

        }))

        menuList.add(LiveMenuItem(ResourceIds2.drawable.ic_live_add_to_launcher, application?.getString(ResourceIds2.string.live_menu_launcher), object : LiveMenuItem.MenuAction {

            override fun execute() {
                LiveEventReporter.reportCommonEvent("room_addtodesk_click", buildReporterMap(mPlayerViewModel, commonReporter()))
                shareRoomLink()
                dismissMenu()
            }

        }))

        menuList.add(LiveMenuItem(ResourceIds2.drawable.ic_live_menu_feedback, application?.getString(ResourceIds2.string.live_menu_feedback), object : LiveMenuItem.MenuAction {

            override fun execute() {
                mPlayerViewModel.showFeedBack.setValue(true)
                dismissMenu()
            }

        }))

        menuList.add(LiveMenuItem(ResourceIds2.drawable.ic_live_menu_report, application?.getString(ResourceIds2.string.live_menu_report), object : LiveMenuItem.MenuAction {

            override fun execute() {
                // showReport does its own login check and click reporting; the popup is dismissed
                // either way.
                showReport()
                dismissMenu()
            }

        }))

        return menuList
    }

}
