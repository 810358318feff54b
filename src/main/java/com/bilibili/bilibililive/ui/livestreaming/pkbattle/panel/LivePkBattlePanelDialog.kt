/*
 * Shows a live room's PK battle panel as a popup that slides in from the bottom or the right,
 * depending on cancelOnTouchOutside. newInstance stores the room id in the arguments. The
 * activity-scoped view model reads that id, and bindView starts loading the entry info. The
 * observers set up in onShow then either fill the panel through bindEntryInfo or switch the
 * loading view to a failure state. A true pkStatusData value closes the panel. onStart keeps the
 * window laid out full screen while the system bars change.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import app.player.ClickDelay
import app.player.DensityUtils
import app.player.ItemPagerAdapter2
import app.player.NavigationBarStrategyProvider
import common.ResourceIds
import app.player.ShowReportTask

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LivePkBattlePanelEntryInfo
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.widget.LiveStreamingLoadingImageView
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.util.setLayoutFullscreen
import com.bilibili.bilibililive.ui.livestreaming.util.setSystemUiVisibilityListener
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.norraria.dialog.PopupDialog
import com.bilibili.norraria.live.interaction.getStringRes
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment

import tv.danmaku.bili.widget.PagerSlidingTabStrip

/**
 * Popup panel whose content views stay null until bindView runs, so every use goes through safe
 * calls.
 */
class LivePkBattlePanelDialog : PopupDialog() {
    /**
     * Used only in onStart, to decide whether the window-focus listener is needed.
     */
    private val statusBarHelper = NavigationBarStrategyProvider()
    /**
     * Once bindView sets its referenced ids, one visibility change on this group shows or hides
     * the rule entry, season name, season time, tabs and pager together; the lottery button is
     * outside it and is handled on its own.
     */
    private var contentGroup: Group? = null

    private var loadingView: LiveStreamingLoadingImageView? = null
    private var lotteryButton: Button? = null
    private var ruleEntryView: TextView? = null
    private var seasonNameView: TextView? = null
    private var seasonTimeView: TextView? = null
    private var viewPager: ViewPager? = null
    private var tabStrip: PagerSlidingTabStrip? = null
    private var pagerAdapter: ItemPagerAdapter2? = null
    private var viewCache : HashMap<Int, View>? = null
    /**
     * Defaults to true; it decides both the side the panel shows from and the orientation passed
     * to the web dialogs opened from the panel.
     */
    private var cancelOnTouchOutside = true

    companion object {
        /**
         * The room id is stored under "room_id", the key the view model factory reads back; with
         * no arguments the factory falls back to room 0.
         */
        fun newInstance(roomId: Long) = LivePkBattlePanelDialog().apply {
            arguments = Bundle().apply {
                putLong("room_id", roomId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent full-screen theme lets the panel window draw over the whole screen
        // instead of inside a framed dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onStart() {
        super.onStart()
        // Returns early when the dialog or its window does not exist yet, so none of the listeners
        // below are attached.
        val window = dialog?.window ?: return
        setLayoutFullscreen(window)
        // Reapplies the full-screen layout each time the system UI visibility changes, so bars
        // revealed by the system do not leave the layout shifted.
        setSystemUiVisibilityListener(window,
                View.OnSystemUiVisibilityChangeListener { setLayoutFullscreen(window) })
        val context = activity
        // Window-focus listeners on a ViewTreeObserver need API 18 (JELLY_BEAN_MR2), so older
        // devices skip this step.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val visible = statusBarHelper.isNavigationBarVisible(context)
            if (visible) {
                val decorView = window.decorView
                decorView.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
                    setLayoutFullscreen(window)
                }
            }
        }
    }

    /**
     * Created on first access and scoped to the host activity, so the factory runs only when the
     * activity holds no instance yet. It is null if the fragment has no activity at that moment.
     */
    private val mPkBattlePanelViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it, ViewModelFactory {
                LivePkBattlePanelViewModel(
                        arguments?.getLong("room_id") ?: (0L) )
            }).get(LivePkBattlePanelViewModel::class.java)
        }
    }

    /**
     * Read later by isShowFromBottom and by the web dialog launches, so it has an effect only when
     * set before the panel is shown.
     */
    fun setCancelOnTouchOutside(value: Boolean) {
        cancelOnTouchOutside = value
    }

    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)
        // A status with a non-null value binds the panel, and a null value shows the failure
        // state; in both cases nothing changes unless the dialog is visible.
        mPkBattlePanelViewModel?.entryInfoData?.observe(this, Observer { status ->
            status?.value?.let {
                if (isVisible) {
                    bindEntryInfo(it)
                }
                return@Observer
            }
            if (isVisible) {
                showLoadFailure()
            }
        })

        // The value is reset to false after dismissing because LiveData hands its latest value to
        // new observers; a stale true would close the next panel as soon as it observes.
        mPkBattlePanelViewModel?.pkStatusData?.observe(this, Observer { status ->
            if (status == true && isVisible) {
                dismissSafely()
                mPkBattlePanelViewModel?.pkStatusData?.setValue(false)
            }
        })
    }

    /**
     * true shows the panel from the bottom using getBottomHeight; false shows it from the right
     * using getRightWidth.
     */
    override fun isShowFromBottom(): Boolean = cancelOnTouchOutside

    override fun getBottomHeight(): Int = DensityUtils.dp2px(BiliContext.application, 460f)

    override fun getRightWidth(): Int = DensityUtils.dp2px(BiliContext.application, 375f)

    override fun getLayoutRes(): Int = ResourceIds.LayoutIds.live_streaming_dialog_pk_battle_panel

    /**
     * Runs only while a context is attached. It wires the views, shows the spinner and starts the
     * load, whose result arrives through the observers registered in onShow.
     */
    override fun bindView(view: View) {
        context?.let {
            contentGroup = view.findViewById(ResourceIds.ViewIds.group)
            loadingView = view.findViewById(ResourceIds.ViewIds.loading)
            lotteryButton = view.findViewById(ResourceIds.ViewIds.anchor_lottery_btn)
            ruleEntryView = view.findViewById(ResourceIds.ViewIds.pk_battle_rule_entry)
            seasonNameView = view.findViewById(ResourceIds.ViewIds.pk_battle_season_name)
            seasonTimeView = view.findViewById(ResourceIds.ViewIds.pk_battle_season_time)
            viewPager = view.findViewById(ResourceIds.ViewIds.pager)
            tabStrip = view.findViewById(ResourceIds.ViewIds.tabs)
            contentGroup?.referencedIds = intArrayOf(ResourceIds.ViewIds.pk_battle_rule_entry,
                    ResourceIds.ViewIds.pk_battle_season_name,
                    ResourceIds.ViewIds.pk_battle_season_time,
                    ResourceIds.ViewIds.tabs,
                    ResourceIds.ViewIds.pager)
            loadingView?.showLoading()
            mPkBattlePanelViewModel?.loadEntryInfo()
        }
    }

    private fun bindEntryInfo(entryInfo: LivePkBattlePanelEntryInfo) {
        loadingView?.visibility = View.GONE
        contentGroup?.visibility = View.VISIBLE
        entryInfo.panelShowStatus?.let {
            // The lottery entry needs both the flag equal to 1 and a non-empty URL; for example, a
            // flag of 1 with an empty URL still hides the button.
            if (it.showAnchorLotteryEntry != 1 ||
                    TextUtils.isEmpty(it.anchorLotteryUrl)) {
                lotteryButton?.visibility = View.GONE
            } else {
                // An exposure event is reported each time a visible lottery button is bound.
                reportEvent("chaosfight_activity_show", it.anchorLotteryUrl)
                // An empty panelName keeps the button's text from the layout.
                if (!TextUtils.isEmpty(it.panelName)) {
                    lotteryButton?.text = it.panelName
                }
                lotteryButton?.visibility = View.VISIBLE
                // The roomId parameter is appended to the server URL, so a URL whose query is a=1
                // opens for room 5 with the query a=1&roomId=5; without a room id the click does
                // nothing.
                lotteryButton?.setOnClickListener { _ ->
                    ClickDelay.disableClicksBriefly(lotteryButton)
                    mPkBattlePanelViewModel?.roomId?.let { roomId ->
                        val lotteryUrl = Uri.parse(it.anchorLotteryUrl)
                                .buildUpon().appendQueryParameter("roomId", roomId.toString())
                        LiveWebDialogFragment.newInstance(lotteryUrl.toString(),
                                LayoutStyleUtil.toOrientation(cancelOnTouchOutside)).showDialogWithDefaultTag(
                                activity?.supportFragmentManager)
                        reportEvent("chaosfight_activity_click", lotteryUrl.toString())
                    }
                }
            }
        }

        // ClickDelay briefly blocks repeat taps, so a double tap does not stack two rule dialogs.
        ruleEntryView?.setOnClickListener {
            ClickDelay.disableClicksBriefly(ruleEntryView)
            LiveWebDialogFragment.newInstance(entryInfo.pkRuleUrl,
                    LayoutStyleUtil.toOrientation(cancelOnTouchOutside)).showDialogWithDefaultTag(
                    activity?.supportFragmentManager)
        }
        seasonNameView?.text = entryInfo.curSeasonInfo?.curSeasonName
        // The format string receives the start and end times as given; a missing curSeasonInfo
        // passes nulls into it.
        seasonTimeView?.text = resources.getString(ResourceIds.StringRes.live_streaming_pk_battle_current_season_date,
                entryInfo.curSeasonInfo?.curSeasonStartTime,
                entryInfo.curSeasonInfo?.curSeasonEndTime)

        // Each bind builds a new adapter, so tabs from an earlier bind are replaced rather than
        // added to.
        pagerAdapter = ItemPagerAdapter2(context, childFragmentManager)
        // When the task tab is present it takes index 0, which moves the info tab to index 1.
        // Without it the info tab is at 0, so the pager always opens on the info tab.
        var startIndex = 0
        entryInfo.panelShowStatus?.let {
            if (it.showTaskEntry == 1) {
                pagerAdapter?.addItem(TaskPageTab())
                startIndex = 1
            }
        }

        pagerAdapter?.addItem(InfoPageTab())
        pagerAdapter?.addItem(RecordPageTab())

        viewPager?.adapter = pagerAdapter
        // A limit equal to the page count keeps all pages alive; with three tabs the limit is 3,
        // so swiping never recreates a page.
        viewPager?.offscreenPageLimit = pagerAdapter?.count ?: 1
        viewPager?.currentItem = startIndex
        // Attached after the adapter is set, so the strip builds its titles from the final page
        // list.
        tabStrip?.setViewPager(viewPager)

    }

    /**
     * The failure state reuses the loading view with a drawable and message. Text colour is null
     * when no context is attached.
     */
    private fun showLoadFailure() {
        contentGroup?.visibility = View.GONE
        val textColor = context?.let {
            ContextCompat.getColor(it, ResourceIds.ColorRes.white)
        }

        val imageWidth = resources.getDimension(ResourceIds.DimenRes.live_streaming_pk_battle_panel_error_image_width)
        val imageHeight = resources.getDimension(ResourceIds.DimenRes.live_streaming_pk_battle_panel_error_image_height)
        loadingView?.showFail(ResourceIds.DrawableIds.ic_live_streaming_pk_battle_load_fail, ResourceIds.StringRes.live_streaming_pk_battle_panel_load_fail_text,
                textColor, imageWidth.toInt(), imageHeight.toInt())
    }

    /**
     * Sends a report for the named event, with the URL as its only extra under the key "url".
     */
    private fun reportEvent(eventName: String, url: String?) {
        val param = ReporterMap.create().apply {
            addParams("url", url)
        }
        LiveReportHelper.reportEvent(ShowReportTask.ShowReportTaskBuilder().setEventName(eventName)
                .setExtra(param).build())
    }

    /**
     * The fragment is created lazily, once per tab object; id 2 identifies this page to the
     * adapter.
     */
    class InfoPageTab : ItemPagerAdapter2.PageItem {

        private val fragment by lazy {
            PkBattleInfoFragment.newInstance()
        }

        override fun getTitle4(context: Context?): CharSequence {
            return getStringRes(ResourceIds.StringRes.live_streaming_pk_battle_info_page_title)
        }

        override fun getFragmentFactory() = fragment

        override fun getId() = 2
    }

    /**
     * Same pattern as InfoPageTab, with id 3.
     */
    class RecordPageTab : ItemPagerAdapter2.PageItem {
        private val fragment by lazy {
            LivePkBattleRecordFragment.newInstance()
        }

        override fun getTitle4(context: Context?): CharSequence {
            return getStringRes(ResourceIds.StringRes.live_streaming_pk_battle_record_page_title)
        }

        override fun getFragmentFactory() = fragment

        override fun getId() = 3
    }


    /**
     * Takes its fragment from PkBattleTaskFragment.fragment instead of calling a factory method;
     * its id is 1.
     */
    class TaskPageTab : ItemPagerAdapter2.PageItem {

        private val fragment by lazy {
            PkBattleTaskFragment.fragment
        }

        override fun getTitle4(context: Context?): CharSequence {
            return getStringRes(ResourceIds.StringRes.live_streaming_pk_battle_task_page_title)
        }

        override fun getFragmentFactory() = fragment

        override fun getId() = 1
    }

    /**
     * Does nothing when the cache was never created.
     */
    fun clearViewCache(){
        if(viewCache != null)
            viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
