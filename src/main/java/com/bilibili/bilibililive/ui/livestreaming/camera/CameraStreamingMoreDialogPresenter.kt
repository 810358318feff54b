/*
 * Drives the "more" menu of a camera live stream. It builds the menu entries and creates one
 * MoreDialog, then keeps its mic, flash and reward rows in step with local state. Clicks go to the
 * pusher adapter and the view model, which are looked up in the host activity's registries, and
 * open the title, area, shield-word or web dialogs. The task and lucky-gift entrances both use
 * taskPending to decide the dot mode on the more button. initMenuItems must run before the bind
 * methods or showMoreDialog, since each of them reaches the dialog through a null-safe call and
 * does nothing until it exists.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import app.player.CameraLivePrefs
import shared.R
import app.player.ShieldWordDialog
import app.player.ShowReportTask
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo
import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.LuckGiftEntrance
import com.bilibili.bilibililive.ui.common.dialog.LiveCategoryDialog
import com.bilibili.bilibililive.ui.common.dialog.MoreDialog
import com.bilibili.bilibililive.ui.livestreaming.camera.dialog.RoomTitleEditDialog
import com.bilibili.bilibililive.ui.livestreaming.camera.pusher.CameraPusherAdapter
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.util.buildSceneUri
import com.bilibili.bilibililive.ui.livestreaming.view.PointImageView
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment
import com.bilibili.norraria.dialog.BaseDialogFragment
import com.bilibili.norraria.dialog.PopupDialog
import tv.danmaku.android.log.BLog

open class CameraStreamingMoreDialogPresenter(val mIsPortraitLiveData: ObservableValue<Boolean>, val mActivity: CameraHostActivity) : BaseCameraPresenter() {
    /**
     * Looked up lazily, on first use. Falls back to an entry whose key is a subclass or superclass
     * of CameraPusherAdapter, and yields null (after logging) when neither lookup matches.
     */
    private val mPusherPresenter: CameraPusherAdapter? by lazy {
        val presenter = mActivity.presenters[CameraPusherAdapter::class.java]
        if (presenter == null) {
            // fall back to an entry registered under a related class
            mActivity.presenters.entries.find {
                CameraPusherAdapter::class.java.isAssignableFrom(it.key) || it.key.isAssignableFrom(CameraPusherAdapter::class.java)
            }?.let { return@lazy it.value as CameraPusherAdapter }
        }
        if (presenter is CameraPusherAdapter) presenter else {
            BLog.e("IllegalStateException " + CameraPusherAdapter::class.java.name + " was not injected !")
            null
        }
    }

    /**
     * Resolved eagerly while the object is built, with the same exact-key-then-related-class
     * lookup as mPusherPresenter. It is declared before the init block, which reads it, so it is
     * already set when that block runs.
     */
    private val viewModel: CameraStreamingViewModel? = run {
        val model = mActivity.viewModels[CameraStreamingViewModel::class.java]
        if (model == null) {
            // fall back to an entry registered under a related class
            mActivity.viewModels.entries.find {
                CameraStreamingViewModel::class.java.isAssignableFrom(it.key) || it.key.isAssignableFrom(CameraStreamingViewModel::class.java)
            }?.let { return@run it.value as CameraStreamingViewModel }
        }
        if (model is CameraStreamingViewModel) model else {
            BLog.e("IllegalStateException " + CameraStreamingViewModel::class.java.name + " was not injected !")
            null
        }
    }


    protected var moreDialog: MoreDialog? = null
        private set
    private var titleDialog: RoomTitleEditDialog? = null
    private var shieldDialog: ShieldWordDialog? = null

    /**
     * True while a reward task needs notice. It keeps the more button in point mode 2 when the
     * lucky-gift entrance binds or is clicked, and is cleared when the reward item is clicked.
     */
    private var taskPending = false
    private var muted = false
    private var flashOn = false
    private var frontCamera = false

    private val menuItems = ArrayList<MoreDialog.MoreItem>()

    init {
        // Seeds the camera side from the view model's isPortraitCamera; without a view model it
        // starts as false, and toggleFlash then lets flash changes through.
        frontCamera = viewModel?.isPortraitCamera() ?: false
    }


    /**
     * Rebuilds the item list on each call. The dialog is created only on the first call; later
     * calls refill menuItems in place but do not call setMoreItems again.
     */
    fun initMenuItems() {
        menuItems.clear()
        // The camera-switch and topic rows are only added when isBiliApp2 is false, and they get
        // no iconPriority. The other rows take priorities 0 to 4 in list order.
        if (!LayoutStyleUtil.isBiliApp2()) {
            menuItems += MoreDialog.MoreItem(
                R.string.more_camera,
                R.drawable.ic_more_camera,
                false,
                (View.OnClickListener { toggleFrontCamera() }))
        }
        menuItems += MoreDialog.MoreItem(
            R.string.more_light_off,
            R.drawable.selector_img_more_light,
            false,
            (View.OnClickListener {
                toggleFlash()
            }),
            iconPriority = 0
        )
        menuItems += MoreDialog.MoreItem(
            R.string.more_mic_on,
            R.drawable.selector_img_more_mic,
            false,
            (View.OnClickListener {
                toggleMute()
            }),
            iconPriority = 1
        )

        if (!LayoutStyleUtil.isBiliApp2()) {
            menuItems += MoreDialog.MoreItem(
                R.string.more_topic,
                R.drawable.ic_more_topic,
                false,
                (View.OnClickListener {
                    onTopicClick()
                }))
        }
        menuItems += MoreDialog.MoreItem(
            R.string.more_title,
            R.drawable.ic_more_title,
            false,
            (View.OnClickListener {
                // The title dialog is built once and reused. Its listeners are bound to the room
                // id and title read at that first click.
                if (titleDialog == null) {
                    val roomId = viewModel?.roomId ?: 0L
                    val title = viewModel?.roomInfo?.value?.title ?: ""
                    titleDialog = RoomTitleEditDialog.newInstance(roomId, title)
                    titleDialog?.setDismissListener(object : BaseDialogFragment.DismissListener {
                        override fun onDismissed() {
                            // On dismiss, whatever title the dialog holds, or "" if it has none,
                            // is written straight into the current room info value.
                            viewModel?.roomInfo?.value?.let { info ->
                                info.title = titleDialog?.title ?: ""
                            }
                            mActivity.showWidgets(true)
                            mActivity.onPopupDismissed()
                        }
                    })
                    titleDialog?.setShowListener(object : PopupDialog.ShowListener {
                        override fun onShowed() {
                            // Opening the title dialog closes the more menu first, so only one
                            // popup is visible at a time.
                            moreDialog?.dismissSafely()
                            mActivity.onPopupShown()
                            mActivity.hideWidgets(true)
                        }
                    })
                }
                titleDialog?.showSafely(mActivity.supportFragmentManager, "livetitlewindow")
            }),
            iconPriority = 2)
        menuItems += MoreDialog.MoreItem(
            R.string.more_area,
            R.drawable.ic_more_area,
            false,
            (View.OnClickListener {
                onAreaClick()
            }),
            iconPriority = 3
        )

        menuItems += MoreDialog.MoreItem(
            R.string.more_shield,
            R.drawable.ic_more_shield,
            false,
            (View.OnClickListener {
                moreDialog?.dismissSafely()
                showShieldDialog()
            }),
            iconPriority = 4
        )
        if (moreDialog == null) {
            moreDialog = MoreDialog().also {
                it.setPortraitLiveData(mIsPortraitLiveData)
                it.setMoreItems(menuItems)
                it.setDismissListener(object : BaseDialogFragment.DismissListener {
                    override fun onDismissed() {
                        mActivity.showWidgets(true)
                        mActivity.onPopupDismissed()
                        mActivity.onMoreDialogDismissed()
                    }
                })
                it.setShowListener(object : PopupDialog.ShowListener {
                    override fun onShowed() {
                        mActivity.onPopupShown()
                        // Makes the dialog's view visible once shown. A landscape-specific
                        // callback fires only when the portrait flag is false.
                        moreDialog?.view?.visibility = View.VISIBLE
                        if (mIsPortraitLiveData.value.not()) {
                            mActivity.onLandscapeDialogShown()
                        }
                        mActivity.hideWidgets(true)
                    }
                })
            }
        }
    }

    /**
     * The reward row follows taskInfo. When showRewardEntry is 0, the row is removed and the dot
     * returns to mode 1. Otherwise rewardShouldNotice != 0 sets mode 2 and taskPending. When it is
     * 0, mode 1 is set only if the first-gift hint flag is unset. The row is then (re)added,
     * enabled exactly when taskPending is true.
     */
    fun bindTaskEntrance(taskInfo: AnchorTaskInfo, mBtnMore: PointImageView) {
        if (taskInfo.showRewardEntry != 0) {
            if (taskInfo.rewardShouldNotice != 0) {
                mBtnMore.setPointMode(2)
                taskPending = true
            } else {
                if (!CameraLivePrefs.getInstance(BiliContext.application()).isFirstGiftPointHint) {
                    mBtnMore.setPointMode(1)
                }
                taskPending = false
            }
            bindTaskClick(taskPending, taskInfo, mBtnMore)
        } else {
            taskPending = false
            mBtnMore.setPointMode(1)
            moreDialog?.removeRewardItem()
        }
    }

    /**
     * Clicking the reward row clears the pending state and the row's hint, and resets the dot
     * unless the first-gift hint flag is set. It then opens taskInfo.url in a web dialog using the
     * orientation current at click time.
     */
    private fun bindTaskClick(enabled: Boolean, taskInfo: AnchorTaskInfo, view: PointImageView) {
        moreDialog?.addRewardItem(enabled, View.OnClickListener {
            if (!CameraLivePrefs.getInstance(BiliContext.application()).isFirstGiftPointHint) {
                view.setPointMode(1)
            }
            moreDialog?.setRewardHint(false)
            taskPending = false
            LiveWebDialogFragment.newInstance(taskInfo.url, getOrientationMode()).showDialogWithDefaultTag(mActivity.supportFragmentManager)
        })
    }

    /**
     * Does nothing unless entranceStatus is 1. The dot goes to mode 2 if the first-gift hint flag
     * is set or a task is pending. For example, with the flag unset and taskPending false the dot
     * is left as it was. Because taskPending is read here, the result depends on bindTaskEntrance
     * having run first.
     */
    fun bindLuckGiftEntrance(luckGiftEntrance: LuckGiftEntrance, mBtnMore: PointImageView) {
        if (luckGiftEntrance.entranceStatus == 1) {
            val prefs = CameraLivePrefs.getInstance(BiliContext.application())
            if (prefs.isFirstGiftPointHint || taskPending) {
                mBtnMore.setPointMode(2)
            }
            // With a null giftName, no row is added, but the dot change above still applies.
            luckGiftEntrance.giftName?.let {
                moreDialog?.addLuckGiftItem(it, luckGiftEntrance.iconUrl) {
                    if (mActivity.isFinishing.not()) {
                        LiveReportHelper.reportEventLegacy(
                            ShowReportTask.ShowReportTaskBuilder()
                                .setEventName("live_now_luckygift_click")
                                .build())
                        // A pending task keeps the dot in mode 2 even after the gift is clicked.
                        if (!taskPending) {
                            mBtnMore.setPointMode(1)
                        }
                        CameraLivePrefs.getInstance(BiliContext.application())
                            .markGiftPointHintShown()
                        // Orientation is passed twice: once folded into the scene URI and once to
                        // the dialog itself.
                        LiveWebDialogFragment.newInstance(buildSceneUri(luckGiftEntrance.url, getOrientationMode()), getOrientationMode())
                            .showDialogWithDefaultTag(mActivity.supportFragmentManager)
                    }
                }
            }
        }
    }

    /**
     * Turns the flash off before closing so it does not stay lit after the menu goes away. This
     * runs through toggleFlash, so it also sends a flash report.
     */
    fun dismissMenu() {
        if (flashOn) {
            toggleFlash()
        }
        if (moreDialog?.isDialogShowing() == true) {
            moreDialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * The mic row is given muted itself, so the row state tracks the muted flag that was just
     * passed to the pusher.
     */
    open fun toggleMute() {
        muted = muted.not()
        getPusherPresenter()?.onStreamStateChanged(muted)
        moreDialog?.setMicEnabled(muted)
        if (!LayoutStyleUtil.isBiliApp2()) {
            LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_more_silence_click")
                .setExtraInfo("state:" + (if (muted) 1 else 0))
                .build())
        }
    }

    /**
     * Only closes the menu here; subclasses override it to add behaviour.
     */
    open fun onTopicClick() {
        moreDialog?.dismissSafely()
    }

    open fun onAreaClick() {
        moreDialog?.dismissSafely()
        showAreaDialog()
    }

    /**
     * After a switch, the light row is disabled and flashOn is cleared without calling the pusher.
     * A later dismissMenu therefore never tries to turn the flash off for the old camera.
     */
    fun toggleFrontCamera() {
        frontCamera = frontCamera.not()
        getPusherPresenter()?.onMirrorChanged(frontCamera)
        viewModel?.switchCamera(frontCamera)
        setMenuEnabled(false)
        flashOn = false
    }

    fun setMenuEnabled(enabled: Boolean) {
        moreDialog?.setLightEnabled(enabled)
    }

    fun showMoreDialog() {
        moreDialog?.showSafely(mActivity.supportFragmentManager, "morewindow")
    }

    /**
     * While frontCamera is true, only a toast is shown: no state change and no report.
     */
    private fun toggleFlash() {
        if (frontCamera) {
            mActivity.showToast(R.string.tip_camera_flash_state_forbidden)
            return
        }
        try {
            // flashOn flips only when the pusher accepts the change. The menu then follows flashOn
            // whether canSwitchCamera returned true, false or the pusher was null.
            val pusher = getPusherPresenter()
            // The requested state is the opposite of flashOn. A null pusher counts the same as a
            // refusal.
            if (pusher?.canSwitchCamera(flashOn.not()) != true) {
                mActivity.showToast(R.string.tip_camera_flash_state_fail)
            } else {
                flashOn = flashOn.not()
            }
            setMenuEnabled(flashOn)
        } catch (e: Exception) {
            // If the pusher throws, the menu row is not updated, but the report below is still
            // sent with the unchanged flashOn.
            BLog.e(TAG, e.message)
        }
        if (!LayoutStyleUtil.isBiliApp2()) {
            LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_more_flash_click")
                .setExtraInfo("state:" + (if (flashOn) 1 else 0))
                .build())
        }
    }

    private fun getPusherPresenter(): CameraPusherAdapter? = mPusherPresenter

    /**
     * Read from the live portrait flag on each call, so every dialog gets the orientation current
     * at the time it opens.
     */
    private fun getOrientationMode() = if (mIsPortraitLiveData.value) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE

    /**
     * Each opening builds a fresh category dialog and sends the subarea report, even if the user
     * then picks nothing.
     */
    private fun showAreaDialog() {
        if (mActivity.isFinishing) {
            return
        }
        val roomId = viewModel?.roomId ?: 0L
        val liveCategoryDialog = LiveCategoryDialog.newInstance(roomId, 1)
        // A null area or one with an empty name is ignored. Otherwise the update result is
        // observed with the activity as lifecycle owner, and every emitted value, null included,
        // replaces the view model's area. Each accepted pick adds another observer.
        liveCategoryDialog.setCallback { area: BaseLiveArea? ->
            if (area == null) {
                return@setCallback
            }
            if (TextUtils.isEmpty(area.name)) {
                return@setCallback
            }
            val data = viewModel?.updateRoomArea(roomId, area)
            data?.observe(mActivity as LifecycleOwner, object : Observer<BaseLiveArea?> {
                override fun onChanged(newArea: BaseLiveArea?) {
                    viewModel?.area?.value = newArea
                }
            })
        }
        if (!LayoutStyleUtil.isBiliApp2()) {
            LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                .setEventName("live_roominfo_subarea_change")
                .build())
        }
        liveCategoryDialog.showSafely(mActivity.supportFragmentManager, CameraHostActivity::class.java.simpleName)
    }

    private fun showShieldDialog() {
        if (shieldDialog == null) {
            // Created once. The room id and the portrait flag are fixed at creation, so later
            // orientation changes are not passed to this dialog.
            shieldDialog = ShieldWordDialog.newInstance(viewModel?.roomId ?: 0L, mIsPortraitLiveData.value)
            shieldDialog?.setDismissListener(object : BaseDialogFragment.DismissListener {
                override fun onDismissed() {
                    mActivity.onPopupDismissed()
                    mActivity.showWidgets(true)
                }
            })
            shieldDialog?.setShowListener(object : PopupDialog.ShowListener {
                override fun onShowed() {
                    mActivity.onPopupShown()
                    mActivity.hideWidgets(true)
                    // The shield-word report is sent on every show, not only on creation.
                    if (!LayoutStyleUtil.isBiliApp2()) {
                        LiveReportHelper.reportEventLegacy(ShowReportTask.ShowReportTaskBuilder()
                            .setEventName("live_more_shieldword_click").build())
                    }
                }
            })
        }
        shieldDialog?.showSafely(mActivity.supportFragmentManager, "shield")
    }

    companion object {
        /**
         * Log tag used when toggleFlash catches an exception.
         */
        private const val TAG: String = "CameraStreamingMoreDialogPresenter"
    }
}
