/*
 * Shows a bottom-anchored dialog with a horizontal list of wish bottles; picking a bottle slides
 * up a gift panel whose selected gift and count can be posted as a send event. Data flows one way,
 * from the wish bottle view model's live data into WishBottleAdapter, which gets full replaces,
 * prepends, updates and removals, and into the loading view. The send gift view model only
 * triggers the send button animation. onViewCreated must call initViews before bindViewModels,
 * because the observers use the lateinit adapter and loading view, and the load request is made
 * only once every observer is attached.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.wishbottle


import com.bilibili.norraria.videoliveplayer.ui.roomv3.wishbottle.LiveRoomWishBottleViewModel
import android.animation.Animator
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.GiftCountMapAdapter
import app.player.LiveRoomRoutes
import app.player.OnGiftSelectListener
import common.R
import app.player.ThemeManager
import app.player.ThemeUtils

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.bindDialogView as bindView
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.ClipLoadingView as EmptyLoadView
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.EmptyRecyclerView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GiftSendInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.LiveRoomInteractionViewModel
import com.bilibili.norraria.videoliveplayer.ui.utils.TriStateResult
import com.bilibili.bililive.videoliveplayer.ui.widget.text.ProgressAnimateTextView

class WishListDialogFragment : LiveRoomDialogFragment(),
    View.OnClickListener,
    OnGiftSelectListener,
    LogTagProvider,
    WishBottleAdapter.WishBottleAdapterListener {

    private val mWishListRv: EmptyRecyclerView by bindView(R.id.rv_wish)
    private val mWishAddFl: FrameLayout by bindView(R.id.fl_wish_add)
    private val mWishTv: TextView by bindView(R.id.tv_wish)
    private val mActTv: TextView by bindView(R.id.tv_act)
    private val mTopViewRl: RelativeLayout by bindView(R.id.rl_top_view)
    private val mTipsTv: TextView by bindView(R.id.tv_tips)
    private val mTotalShowTv: TextView by bindView(R.id.total_show)
    private val mGiftEffectViewGroup: ViewGroup by bindView(R.id.gift_effect_vg)
    private val mGiftEffectRecyclerView: RecyclerView by bindView(R.id.effect_recycler)
    private val mSendGiftBtn: ProgressAnimateTextView by bindView(R.id.send_gift)
    private val mGoldNum: TextView by bindView(R.id.gold_num)
    private val mLoadRootView: FrameLayout by bindView(R.id.load_view)
    /**
     * These three are assigned in initViews; any observer or callback that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: WishBottleAdapter
    private lateinit var mLoadingImageView: EmptyLoadView
    private lateinit var mCountMapAdapter: GiftCountMapAdapter
    /**
     * Slide distance of the gift panel, computed once from 44dp. If there is no activity on first
     * read it becomes 0, and the panel then shows and hides without moving.
     */
    private val mBottomLayoutHeight by lazy { activity?.let { LiveEventReporter.dipToPx(it, 44f).toFloat() } ?: 0f }

    /**
     * Unsynchronized lazy, so it is read only on the main thread. It throws if the view model is
     * not registered in rootViewModel.viewModelMap.
     */
    val sendGiftViewModel by lazy(LazyThreadSafetyMode.NONE) {
        rootViewModel.viewModelMap[LiveRoomSendGiftViewModel::class.java] as? LiveRoomSendGiftViewModel
            ?: throw IllegalStateException("${LiveRoomSendGiftViewModel::class.java.name} was not injected !")
    }
    /**
     * Same lookup rule as sendGiftViewModel: it throws if the wish bottle view model is not in
     * rootViewModel.viewModelMap.
     */
    val wishBottleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        rootViewModel.viewModelMap[LiveRoomWishBottleViewModel::class.java] as? LiveRoomWishBottleViewModel
            ?: throw IllegalStateException("${LiveRoomWishBottleViewModel::class.java.name} was not injected !")
    }
    override val logTag get() = "WishListDialogFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_live_fragment_wish_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A touch outside the panel cancels the dialog, which then goes through onDismiss.
        dialog.setCanceledOnTouchOutside(true)
        // In a DialogFragment this runs before the dialog gets its content view, which
        // requestFeature needs, since it throws once content has been set.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
            attributes.windowAnimations = R.style.Live_Animation_PopPannel
        }
        initViews()
        // The theme is applied after initViews so that every bound view already has its listeners
        // and adapters when colours change.
        applyScreenTheme(rootViewModel.getScreenMode())
        bindViewModels()
    }

    private fun bindViewModels() {
        // Null emissions are ignored here and in every observer below; only a value starts the
        // button's click animation.
        sendGiftViewModel.sendAnimation.observe(this, logTag) {
            it?.let {
                mSendGiftBtn.startClickAnimation()
            }
        }
        // Replaces the whole adapter content. The create, update and delete streams below change
        // single items instead.
        wishBottleViewModel.wishList.observe(this, logTag) {
            it?.let {
                mAdapter.setBottles(it)
                logi { "wishList change size:${it.size}" }
            }
        }
        // Load state goes to a named inner observer because it switches between three view states
        // rather than changing list data.
        wishBottleViewModel.loadWishBottleResult.observe(this, logTag, WishListObserver())
        wishBottleViewModel.createWish.observe(this, logTag) {
            it?.let {
                mAdapter.prependBottle(it)
                logi { "createWish addItem" }
            }
        }
        wishBottleViewModel.updateWish.observe(this, logTag) {
            it?.let {
                mAdapter.updateBottle(it)
                logi { "updateWish updateItem" }
            }
        }
        // Removal is by the bottle's mId, so the deleted object need not be the same instance the
        // adapter holds.
        wishBottleViewModel.deleteWish.observe(this, logTag) {
            it?.let {
                mAdapter.removeBottle(it.mId)
                logi { "deleteWish deleteOrFinishItem" }
            }
        }
        // Starts the load only now, after all observers above are registered.
        wishBottleViewModel.loadWishBottleInfo(true)
    }

    private fun initViews() {
        mLoadingImageView = EmptyLoadView.attachTo(mLoadRootView)

        mGiftEffectRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The gift panel starts GONE, so the first bottle selection passes showBottomPanel's
        // isShown check and animates it in.
        mGiftEffectViewGroup.visibility = View.GONE

        mCountMapAdapter = GiftCountMapAdapter()
        mGiftEffectRecyclerView.adapter = mCountMapAdapter
        mCountMapAdapter.setListener(this)

        mSendGiftBtn.setOnClickListener(this)

        mActTv.setOnClickListener(this)
        mWishTv.setOnClickListener(this)

        // The adapter flag is false only in VERTICAL_THUMB mode, the same mode in which
        // applyScreenTheme picks the light palette.
        mAdapter = WishBottleAdapter(rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB)
        mWishListRv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mWishListRv.adapter = mAdapter
        // With mLoadRootView as the empty view, the progress, empty and error states are visible
        // only while the list has no items.
        mWishListRv.setEmptyView(mLoadRootView)

        mAdapter.setListener(this)
    }

    /**
     * VERTICAL_THUMB takes colours resolved through ThemeUtils, so they follow the app theme.
     * Every other mode uses fixed translucent dark resources. The send button colour depends on
     * night mode only in the thumb branch.
     */
    private fun applyScreenTheme(mode: PlayerScreenMode) {
        if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            mTopViewRl.setBackgroundColor(ThemeUtils.getColor(activity, R.color.theme_color_bg_white))
            mWishTv.setTextColor(ThemeUtils.getColor(activity, R.color.theme_color_live_text_minor_light))
            mWishAddFl.setBackgroundColor(ThemeUtils.getColor(activity, R.color.theme_color_bg_white))
            mTipsTv.setTextColor(ThemeUtils.getColor(activity, R.color.theme_color_live_text_assist_dark))
            mGiftEffectViewGroup.setBackgroundColor(ThemeUtils.getColor(activity, R.color.theme_color_bg_white))
            mTotalShowTv.setTextColor(ThemeUtils.getColor(activity, R.color.theme_color_live_text_assist_light))
            mGoldNum.setTextColor(ThemeUtils.getColor(activity, R.color.theme_color_live_text_assist_light))
            mWishListRv.setBackgroundColor(ThemeUtils.getColor(activity, R.color.theme_color_bg_gray_1))
            mLoadRootView.setBackgroundColor(ThemeUtils.getColor(activity, R.color.theme_color_bg_gray_1))

            if (ThemeManager.isNightMode()) {
                mSendGiftBtn.setBackGroundColor(resources.getColor(R.color.live_animate_bg_pink))
            } else {
                mSendGiftBtn.setBackGroundColor(resources.getColor(R.color.bili_live_animate_thumb_pink))
            }
        } else {
            mTopViewRl.setBackgroundResource(R.color.black_transparent_84)
            mWishTv.setTextColor(resources.getColor(R.color.theme_color_live_text_assist_dark))
            mWishAddFl.setBackgroundResource(R.color.black_transparent_84)
            mTipsTv.setTextColor(resources.getColor(R.color.theme_color_live_text_assist_dark))
            mGiftEffectViewGroup.setBackgroundResource(R.color.night)
            mTotalShowTv.setTextColor(resources.getColor(R.color.theme_color_live_text_assist_dark))
            mGoldNum.setTextColor(resources.getColor(R.color.theme_color_live_text_assist_dark))
            mWishListRv.setBackgroundResource(R.color.black_transparent_70)
            mLoadRootView.setBackgroundResource(R.color.black_transparent_70)
            mSendGiftBtn.setBackGroundColor(resources.getColor(R.color.live_animate_bg_pink))
        }
    }

    /**
     * Window size and position are set in onStart, after the dialog window is laid out: full
     * width, content height, pinned to the bottom, with no dim behind it.
     */
    override fun onStart() {
        super.onStart()
        dialog.window?.apply {
            setDimAmount(0f)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // Both the wish text and the activity text open the same in-app page.
            mWishTv, mActTv -> {
                openNewsPage()
            }
            mSendGiftBtn -> {
                // Only a NorraRiaGiftConfig selection posts a send; any other selection does
                // nothing.
                val gift = mCountMapAdapter.selectedGift
                if (gift is NorraRiaGiftConfig) {
                    postEvent(rootViewModel, GiftSendInfo(gift, mCountMapAdapter.selectedCount))
                }
            }
        }
    }

    // Switches the list between its loading, empty and error states
    private inner class WishListObserver : Observer<TriStateResult<Boolean, Boolean, Boolean>> {
        /**
         * The same handler serves the live data observer.
         */
        override fun onChanged(it: TriStateResult<Boolean, Boolean, Boolean>?) {
            onLoadStateChanged(it)
        }

        fun onLoadStateChanged(it: TriStateResult<Boolean, Boolean, Boolean>?) {
            if (it == null) {
                return
            }
            // handleAll takes one lambda per state: loading, empty and error, in that order. Each
            // acts only when its value is exactly true, so false or null leave the view unchanged.
            it.handleAll({
                if (it == true) {
                    // Clearing the list first makes the empty view, and with it the progress
                    // indicator, visible, even if bottles were shown before a reload.
                    mAdapter.setBottles(arrayListOf())
                    mLoadingImageView.showProgress()
                    logi { "show showLoading" }
                }
            }, {
                if (it == true) {
                    showEmptyView()
                    logi { "show empty" }
                }
            }, {
                if (it == true) {
                    // The error graphic is shown with 88 × 88 passed as its two size arguments.
                    mLoadingImageView.showError(88, 88)
                    logi { "show showError" }
                }
            })
        }
    }

    /**
     * hideAll clears any progress or error first, so only the empty image remains, and the view is
     * made visible again in case it had been hidden.
     */
    private fun showEmptyView() {
        mLoadingImageView.hideAll()
        mLoadingImageView.visibility = View.VISIBLE
        mLoadingImageView.showImage(R.drawable.ic_empty_cute_girl_box, 88, 88)
    }

    private fun showBottomPanel() {
        // isShown skips the animation when the panel is already up, so selecting a second bottle
        // only refreshes its contents.
        if (!mGiftEffectViewGroup.isShown) {
            mGiftEffectViewGroup.visibility = View.VISIBLE
            // Slides up from mBottomLayoutHeight to 0 over 300 ms, and the overshoot interpolator
            // makes it pass its end position slightly before settling.
            val translateAnim = ObjectAnimator.ofFloat(mGiftEffectViewGroup, "translationY", mBottomLayoutHeight, 0f)
                    .setDuration(300L)
            translateAnim.interpolator = OvershootInterpolator(1f)
            translateAnim.start()
        }
    }

    private fun hideBottomPanel() {
        if (mGiftEffectViewGroup.isShown) {
            val viewGroup = mGiftEffectViewGroup
            // Slides down linearly over 200 ms. The panel becomes GONE only when the animation
            // ends, so the slide stays visible.
            val hideAnim = ObjectAnimator.ofFloat(viewGroup, "translationY", 0f, mBottomLayoutHeight)
                    .setDuration(200L)
            hideAnim.interpolator = LinearInterpolator()
            hideAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    viewGroup.visibility = View.GONE
                    mSendGiftBtn.stopAnimation()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            hideAnim.start()
        }
    }

    /**
     * A bottle loads its gift options into the count adapter and opens the panel. null, meaning
     * nothing is selected, closes the panel.
     */
    override fun onWishBottleSelected(bottle: WishBottleUserSide.WishBottle?) {
        bottle?.apply {
            mCountMapAdapter.updateFromWishBottle(this)
            showBottomPanel()
            // Any running send animation is stopped, so it does not carry over to a newly chosen
            // bottle.
            mSendGiftBtn.stopAnimation()
        } ?: run {
            hideBottomPanel()
        }
    }

    /**
     * giftId is ignored; the total is read from the adapter's current selection. For example,
     * price 100 × count 10 gives 1000 before formatting. Any selection that is not a
     * NorraRiaGiftConfig shows "0".
     */
    override fun onGiftSelected(giftId: Int) {
        val obj = mCountMapAdapter.selectedGift
        val count = mCountMapAdapter.selectedCount
        if (obj is NorraRiaGiftConfig) {
            mGoldNum.text = LiveTextFormatter.formatCount((obj.mPrice * count).toLong())
        } else {
            mGoldNum.text = "0"
        }
    }

    /**
     * A configuration change dismisses the dialog instead of re-laying it out. Allowing state loss
     * keeps dismissal from throwing if state was already saved.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
    }

    /**
     * Each dismissal sets the interaction view model's attachVisibility back to true, and throws
     * if that view model is not registered.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (rootViewModel.viewModelMap[LiveRoomInteractionViewModel::class.java] as? LiveRoomInteractionViewModel
            ?: throw IllegalStateException("${LiveRoomInteractionViewModel::class.java.name} was not injected !"))
            .attachVisibility.value = true
        mSendGiftBtn.stopAnimation()
    }

    override fun onDestroyView() {
        // Only delegates. The view bindings are not cleared here.
        super.onDestroyView()
    }

    /**
     * Does nothing when the fragment is detached and has no activity.
     */
    private fun openNewsPage() {
        activity?.apply {
            LiveRoomRoutes.openUriInApp(this, newsUrl)
        }
    }

    companion object {
        /**
         * A mutable companion property, so every instance opens the same page unless it is
         * reassigned.
         */
        private var newsUrl = "http://link.example/p/eden/news#/newsDetail?id=450"
        /**
         * The factory takes no arguments; all state comes from rootViewModel once the view is
         * created.
         */
        fun newInstance(): WishListDialogFragment {
            return WishListDialogFragment()
        }
    }
}
