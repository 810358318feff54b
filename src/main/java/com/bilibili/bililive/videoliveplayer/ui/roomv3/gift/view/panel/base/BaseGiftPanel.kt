package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.TabPagerAdapter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.bag.PackagePanelFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.prop.PropPanelFragment
import com.bilibili.bililive.videoliveplayer.ui.widget.text.ProgressAnimateTextView
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.norraria.videoliveplayer.ui.widget.LuckGiftCountSelectView
import tv.danmaku.bili.R

/**
 * The room's gift panel (vertical and horizontal forms): the gift and bag tabs, the viewer's gold
 * and silver, the count to send and the send button. A gift confirmed in the gift tab, or a bag
 * item sent from the bag tab, is sent at once; the send button sends the last chosen one again
 * with the chosen count. The subclass gives the layout and colours the board for its screen mode.
 */
abstract class BaseGiftPanel : LiveRoomFragment(), GiftPanelCallback, BagPanelCallback, LogTagProvider {

    companion object {
        /** The request code of the wallet's pages (recharge, exchange) opened from the panel. */
        private const val RECHARGE_REQUEST_CODE = 1030

        @JvmStatic
        fun getRechargeRequestCode(): Int = RECHARGE_REQUEST_CODE

        /** The preference that keeps whether the panel's settings were saved once. */
        @JvmStatic
        fun getSavedFlagKey(): String = "live_gift_panel_saved_flag"

        /** The preference of the panel's setting (GiftPanelSettings). */
        const val panelSettingKey = "live_gift_panel_setting"
    }

    override val logTag: String
        get() = "BaseGiftPanel"

    protected lateinit var mainBoard: View
    protected lateinit var sendGiftView: ProgressAnimateTextView
    protected lateinit var goldNumTv: TextView
    protected lateinit var silverNumTv: TextView
    protected lateinit var luckGiftCountText: TextView
    protected lateinit var divider1: View
    protected lateinit var luckGiftCountSelectView: LuckGiftCountSelectView

    private var flag = false
    private var count = 1
    private var selectedGift: NorraRiaGiftConfig? = null
    private var selectedPackage: NorraRiaPackage? = null

    private val giftViewModel: LiveRoomGiftViewModel
        get() = rootViewModel.viewModelMap[LiveRoomGiftViewModel::class.java] as? LiveRoomGiftViewModel
                ?: throw IllegalStateException(LiveRoomGiftViewModel::class.java.name + " was not injected !")

    private val sendGiftViewModel: LiveRoomSendGiftViewModel
        get() = rootViewModel.viewModelMap[LiveRoomSendGiftViewModel::class.java] as? LiveRoomSendGiftViewModel
                ?: throw IllegalStateException(LiveRoomSendGiftViewModel::class.java.name + " was not injected !")

    abstract fun getLayoutId(): Int

    abstract fun isVerticalPanel(): Boolean

    /** Whether the room's view has added this panel already (the room adds it once). */
    fun isFlagSet(): Boolean = flag

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    fun getScreenMode(): PlayerScreenMode = rootViewModel.getScreenMode()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainBoard = view.findViewById(R.id.gift_panel_board)
        sendGiftView = view.findViewById(R.id.send_gift)
        goldNumTv = view.findViewById(R.id.gold_num)
        silverNumTv = view.findViewById(R.id.silver_num)
        luckGiftCountText = view.findViewById(R.id.luck_gift_count)
        divider1 = view.findViewById(R.id.divider1)
        luckGiftCountSelectView = view.findViewById(R.id.luck_gift_count_select)

        val pager = view.findViewById<ViewPager>(R.id.gift_panel_pager)
        val adapter = TabPagerAdapter(context, childFragmentManager)
        adapter.addTab(PropPanelFragment.PropPanelTabFactory(this))
        adapter.addTab(PackagePanelFragment.PackagePanelFactory(this))
        pager.adapter = adapter
        view.findViewById<TabLayout>(R.id.gift_panel_tabs).setupWithViewPager(pager)

        showCount(1)
        luckGiftCountSelectView.onCountSelectListener = object : LuckGiftCountSelectView.OnCountSelectListener {
            override fun onCountSelected(count: Int) {
                showCount(count)
                luckGiftCountSelectView.visibility = View.GONE
            }
        }
        luckGiftCountText.setOnClickListener {
            luckGiftCountSelectView.visibility =
                    if (luckGiftCountSelectView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        sendGiftView.setOnClickListener { sendSelected() }

        rootViewModel.roomData.walletInfo.observe(this, "BaseGiftPanel", Observer {
            if (it != null) {
                goldNumTv.text = getString(R.string.live_gift_panel_gold, it.gold)
                silverNumTv.text = getString(R.string.live_gift_panel_silver, it.silver)
            }
        })
        updateAnchoredBoard()
        giftViewModel.loadGiftPanelData()
    }

    /** Colours the board for the screen mode; subclasses add their own after this. */
    open fun updateAnchoredBoard() {
        luckGiftCountSelectView.setIsBlack(!isVerticalPanel())
    }

    private fun showCount(count: Int) {
        this.count = count
        luckGiftCountText.text = count.toString()
    }

    /** The counts that a gift offers (its count map), or the panel's plain 1. */
    private fun showCounts(gift: NorraRiaGiftConfig?) {
        val counts = gift?.mCountMap?.mapNotNull { it.mNum?.toIntOrNull() }.orEmpty()
        luckGiftCountSelectView.setCounts(if (counts.isEmpty()) listOf(1) else counts)
    }

    private fun sendSelected() {
        val location = IntArray(2).also { sendGiftView.getLocationOnScreen(it) }
        val pkg = selectedPackage
        val gift = selectedGift
        when {
            pkg != null -> sendGiftViewModel.sendGiftPackage(pkg, count, location)
            gift != null -> sendGiftViewModel.sendPropsDirectly(gift, count, location, sourceTab = "gift")
        }
        sendGiftView.startClickAnimation()
    }

    override fun onGiftSelected(giftConfig: NorraRiaGiftConfig, location: IntArray, selectTab: String) {
        selectedGift = giftConfig
        selectedPackage = null
        showCounts(giftConfig)
        sendGiftViewModel.sendPropsDirectly(giftConfig, count, location, sourceTab = selectTab)
    }

    override fun onPanelDismiss() {
        giftViewModel.hideGiftPanel.setValue(true)
    }

    override fun onPackageClick(data: NorraRiaPackage) {
        onPackageSelected(data)
    }

    override fun onPackageLongClick(data: NorraRiaPackage) {
        onPackageSelected(data)
    }

    override fun onPackageSend(data: NorraRiaPackage, giftCount: Int, objectIds: IntArray?) {
        onPackageSelected(data)
        sendGiftViewModel.sendGiftPackage(data, giftCount, null)
    }

    override fun onPackageSelected(data: NorraRiaPackage) {
        selectedPackage = data
        selectedGift = null
        showCount(1)
    }

    override fun onRoomGiftClick(data: BiliLiveRoomGift.RoomGift) {
        onRoomGiftSelected(data)
    }

    override fun onRoomGiftSelected(data: BiliLiveRoomGift.RoomGift) {
        selectedGift = GiftPropsCache.getGiftConfig(data.mId)
        selectedPackage = null
        showCounts(selectedGift)
    }
}
