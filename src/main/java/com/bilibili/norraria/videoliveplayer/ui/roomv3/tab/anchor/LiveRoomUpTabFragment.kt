/*
 * Shows the anchor tab of a live room: a header card with avatar, frame, name, level badge,
 * verification text, room number, fan count, announcement, link group, honors and medal, above a
 * pager with a video page and, when the tab arguments allow it, a second page. Data arrives only
 * through LiveData observers registered in onViewCreated on view models taken from
 * rootViewModel.viewModelMap, and several of them write into the same views, so the last value to
 * arrive wins. The pager pages are built once, on the first non-null video count. Clicks are
 * routed through the single onClick, which compares the clicked view against views looked up by
 * id.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.anchor

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.ItemPagerAdapter2 as ItemPagerAdapter
import app.player.LiveUserRoutes
import app.player.NumberFormatter
import app.player.GuardResources
import player.R
import app.player.ThemeUtils

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.ui.live.LevelSpan
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportAnchorFollowClick
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportAnchorUpCardClick
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTabBarShow
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveDisableScrollNestedViewPager
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveExpandableTextView
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.commons.StringUtils
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.bili.widget.LoadingImageView
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LiveRoomUpTabFragment : LiveRoomFragment(), View.OnClickListener {

    /**
     * Taken from rootViewModel in onViewCreated. It holds the room data, the video count and the
     * up info that drive every binding here.
     */
    private lateinit var viewModel: LiveRoomTabViewModel
    /**
     * Set in onCreateView so that it is ready before any click on the avatar or name reaches
     * onClick.
     */
    private lateinit var cardViewModel: LiveRoomCardViewModel
    private lateinit var basicViewModel: LiveRoomBasicViewModel
    /**
     * Created in onViewCreated. It stays empty until setupTabs runs, and its count of 0 is the
     * signal that setupTabs has not run yet.
     */
    private var pagerAdapter: ItemPagerAdapter? = null
    private var tabInfo: NorraRiaRoomTabInfo? = null
    /**
     * Becomes true only when setupTabs adds the second page. It decides whether the dynamic tab
     * label is shown and whether a count of zero videos selects page 1.
     */
    private var hasDynamicTab = false
    /**
     * Set after a follow-button click and cleared by the next non-null isFollowed value, so only
     * that change is reported.
     */
    private var followClicked = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // If the map has no card view model, or holds some other type, this throws
        // IllegalStateException, so the fragment cannot run without it.
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomCardViewModel::class.java)
        if (viewModel is LiveRoomCardViewModel) cardViewModel = viewModel
        else throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
        return inflater.inflate(R.layout.bili_live_fragment_up_page_v3, container, false)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the value that newInstance stores under the same key. A null value means setupTabs
        // adds no page after the video page.
        tabInfo = arguments?.getParcelable("tab_info")
        pagerAdapter = ItemPagerAdapter(context, childFragmentManager)
        requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).setAdapter(pagerAdapter)
        // Keeps the two tab labels' colors in step with swipes. Position 0 highlights the video
        // label, and any other position highlights the dynamic label.
        requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.video_tab).setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary))
                    requireView().findViewById<TextView>(R.id.dynamic_tab).setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_live_text_minor_light))
                } else {
                    requireView().findViewById<TextView>(R.id.dynamic_tab).setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary))
                    requireView().findViewById<TextView>(R.id.video_tab).setTextColor(ThemeUtils.getThemeColor(context, R.color.theme_color_live_text_minor_light))
                }
            }
        })
        requireView().findViewById<TintTextView>(R.id.follow_button).setOnClickListener(this)
        requireView().findViewById<TintTextView>(R.id.up_name).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.avatar_layout).setOnClickListener(this)

        // Same lookup-or-throw pattern as the card view model. Both lookups must succeed before
        // any observer below is registered.
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomTabViewModel::class.java)
        if (viewModel is LiveRoomTabViewModel) viewModel.also { this@LiveRoomUpTabFragment.viewModel = it }
        else throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
        val viewModel1 = rootViewModel.viewModelMap.get(LiveRoomBasicViewModel::class.java)
        if (viewModel1 is LiveRoomBasicViewModel) viewModel1.also { basicViewModel = it }
        else throw IllegalStateException(LiveRoomBasicViewModel::class.java.name + " was not injected !")
        // A null value is ignored. Any other value repaints the button, whether or not it came
        // from a click.
        viewModel.roomData.isFollowed.observe(this, "LiveRoomUpTabFragmentV3", Observer<Boolean> {
            if (it != null) {
                updateFollowButton(it)
                // Only report follow changes that came from a click on the follow button
                if (followClicked) {
                    followClicked = false
                    viewModel.reportAnchorFollowClick(it)
                }
            }
        })
        // On the first non-null count, setupTabs builds the pages. Every count after that only
        // relabels the video tab and picks the selected page again.
        viewModel.upVideoCount.observe(this, "LiveRoomUpTabFragmentV3", Observer<Int> {
            if (it != null) {
                if (pagerAdapter?.count == 0) {
                    setupTabs()
                }
                setVideoCount(it)
                updateTabSelection(it)
            }
        })
        viewModel.upInfoResult.observe(this, "LiveRoomUpTabFragmentV3", UpInfoObserver())
        // Passes null values through, and bindAnchorInfo then returns early.
        viewModel.roomData.anchorInfo.observe(this, "LiveRoomUpTabFragmentV3", Observer<NorraRiaAnchorInfo> {
            bindAnchorInfo(it)
        })
        viewModel.roomData.roomInitInfo.observe(this, "LiveRoomUpTabFragmentV3", Observer<NorraRiaRoomEssentialInfo> {
            bindPendant(it)
        })
        // Counts of zero or below are dropped, so a previously bound fan count stays on screen.
        viewModel.roomData.followNum.observe(this, "LiveRoomUpTabFragmentV3", Observer<Long> {
            if (it != null && it > 0) {
                bindFansCount(it)
            }
        })
        basicViewModel.guardAchievement.observe(this, "LiveRoomUpTabFragmentV3", Observer<NorraRiaGuardAchievement> {
            it?.let {
                // Writes to the same avatar_frame view as bindRoomInfo's pendant, so whichever of
                // the two loads last is the frame shown.
                ImageLoader.getInstance().loadImage(it.headmapUrl, requireView().findViewById(R.id.avatar_frame) as StaticImageView)
            }
        })
    }

    /**
     * Each time the tab becomes visible, it asks for fresh anchor info and reports the page
     * currently shown.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            viewModel.requestAnchorInfo()
            val position = requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).currentItem
            updateTitle(position)
        }
    }

    /**
     * Does nothing when the fragment has no context. Followed shows a gray background with
     * assist-dark text, and not followed shows a theme-color background with white text.
     */
    private fun updateFollowButton(isFollowed: Boolean) {
        val context = context
        if (context != null) {
            if (isFollowed) {
                requireView().findViewById<TintTextView>(R.id.follow_button).setBackgroundResource(R.drawable.shape_round_rect_gray_2_corner_4)
                requireView().findViewById<TintTextView>(R.id.follow_button).setText(R.string.attention_followed)
                requireView().findViewById<TintTextView>(R.id.follow_button).setTextColor(ContextCompat.getColor(context, R.color.theme_color_text_assist_dark))
            } else {
                requireView().findViewById<TintTextView>(R.id.follow_button).setBackgroundResource(R.drawable.shape_round_rect_bg_theme_color_corner_4)
                requireView().findViewById<TintTextView>(R.id.follow_button).setTextColor(ThemeUtils.getThemeColor(context, R.color.live_daynight_text_color_white))
                requireView().findViewById<TintTextView>(R.id.follow_button).setText(R.string.attention_not_followed)
            }
        }
    }

    /**
     * Called once, from the first non-null video count. Page 0 is always the video page, and each
     * sub-tab of type TAB_UP_DYNAMIC with status TAB_STATUS_DISPLAY appends another page after it.
     */
    private fun setupTabs() {
        val videoTab = VideoTab()
        // Reads the count directly from the LiveData and falls back to 0. For example, 5 gives the
        // formatted video-count title, and 0 gives VideoTab's plain title.
        val upCount = viewModel.upVideoCount.getValue() as Int? ?: 0
        val videoTabTitle = if (upCount > 0)
            resources.getString(R.string.live_room_up_tab_video_count, upCount)
        else
            videoTab.getTitle4(context)
        requireView().findViewById<TextView>(R.id.video_tab).text = videoTabTitle
        requireView().findViewById<TextView>(R.id.video_tab).setOnClickListener({ selectVideoTab() })
        pagerAdapter?.addItem(videoTab)

        tabInfo?.subTabs?.forEach {
            if (NorraRiaRoomTabInfo.TAB_UP_DYNAMIC == it.type) {
                if (NorraRiaRoomTabInfo.TAB_STATUS_DISPLAY == it.status) {
                    val dynamicPage = DynamicTab(context, getAnchorUid(viewModel.roomData))
                    requireView().findViewById<TextView>(R.id.dynamic_tab).text = dynamicPage.getTitle4(context)
                    requireView().findViewById<TextView>(R.id.dynamic_tab).setOnClickListener({ selectDynamicTab() })
                    pagerAdapter?.addItem(dynamicPage)
                    hasDynamicTab = true
                }
            }
        }
        // Without a displayable dynamic sub-tab, the second label is removed from the layout
        // entirely.
        requireView().findViewById<TextView>(R.id.dynamic_tab).visibility = if (hasDynamicTab) View.VISIBLE else View.GONE

        pagerAdapter?.notifyDataSetChanged()

        // Adds a second page listener that reports the selected page's title; it runs alongside
        // the color listener set in onViewCreated.
        requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            public override fun onPageSelected(position: Int) {
                updateTitle(position)
            }
        })
    }

    /**
     * Reports the anchor tab name together with the selected page title. With an empty adapter the
     * range 0..-1 is empty, so nothing is reported. With 2 pages, position 1 reports the dynamic
     * page title.
     */
    private fun updateTitle(position: Int) {
        val count = pagerAdapter?.count ?: 0
        if (position in 0..(count - 1)) {
            val tab = getString(R.string.anchor)
            val sub = pagerAdapter?.getItemAt(position)?.getTitle4(activity).toString()
            viewModel.reportTabBarShow(tab, sub)
        }
    }

    /**
     * Calls after the fragment is destroyed, and calls with a null view, are ignored.
     */
    override fun onClick(v: View?) {
        if (isDestroyed || v == null) return
        if (v == requireView().findViewById<TintTextView>(R.id.follow_button)) {
            // The user view model is looked up on each click rather than kept in a field, and a
            // missing one throws IllegalStateException.
            val viewModel = rootViewModel.viewModelMap.get(LiveRoomUserViewModel::class.java)
            if (viewModel is LiveRoomUserViewModel) {
                viewModel.onFollowBtnClicked()
                // Set after onFollowBtnClicked, so the isFollowed observer reports the follow
                // change that follows this click.
                followClicked = true
            } else throw IllegalStateException(LiveRoomUserViewModel::class.java.getName() + " was not injected !")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.up_authentication_layout)) {
            // The authentication row is clickable as a whole, and a click on it forwards to the
            // expandable text, which toggles its expansion.
            requireView().findViewById<LiveExpandableTextView>(R.id.up_authentication).performClick()
        } else if (v == requireView().findViewById<RelativeLayout>(R.id.avatar_layout)) {
            cardViewModel.loadUpCardInfo()
            // Only the avatar click is reported. A click on the name opens the same card without a
            // report.
            viewModel.reportAnchorUpCardClick()
        } else if (v == requireView().findViewById<TintTextView>(R.id.up_name)) {
            cardViewModel.loadUpCardInfo()
        }
    }

    /**
     * Binds the card from the room's anchor info. Without officialInfo, role stays -1 so no
     * verification row is shown. Without liveInfo, the level stays 0, which bindLevel still shows
     * as a badge.
     */
    private fun bindAnchorInfo(baseInfo: NorraRiaAnchorInfo?) {
        if(baseInfo?.baseInfo == null){
            return
        }
        if (!isAdded || isActivityFinishing()) {
            return
        }
        var role = -1
        var desc: String? = ""
        baseInfo?.baseInfo?.officialInfo?.let {
            role = it.role
            desc = it.desc
        }
        var liveLevelTextColor: Int = 0
        var liveLevel: Int = 0
        baseInfo?.liveInfo?.let {
            liveLevelTextColor = it.levelColor
            liveLevel = it.level
        }
        bindUpCard(baseInfo?.baseInfo?.face, baseInfo?.baseInfo?.uName, role, desc,
                liveLevelTextColor, liveLevel)
    }

    /**
     * Uses only a non-empty frame value. Because it passes null news, bindRoomInfo hides the
     * announcement row even if bindUpInfo showed one earlier.
     */
    private fun bindPendant(essentialInfo: NorraRiaRoomEssentialInfo?) {
        if (essentialInfo == null || !isAdded || isActivityFinishing()) {
            return
        }
        val frame = essentialInfo.pendants?.frame?.value?.takeIf { it.isNotEmpty() }
        if (frame != null) {
            bindRoomInfo(essentialInfo.roomId, frame, null, null)
        }
    }

    /**
     * Adapts the up-info Result to the two branches: a non-null success value is bound, and the
     * failure branch may switch the page to its loading state.
     */
    private inner class UpInfoObserver : Observer<Result<NorraRiaUpInfo, Throwable>> {

        override fun onChanged(result: Result<NorraRiaUpInfo, Throwable>?) {
            onUpInfoChanged(result)
        }

        fun onUpInfoChanged(result: Result<NorraRiaUpInfo, Throwable>?) {
            if (result != null) {
                result.handleEither({
                    if (it != null) {
                        bindUpInfo(it)
                    }
                }, {
                    computeVisibility()
                })
            }
        }
    }

    /**
     * Makes the app bar visible again, since computeVisibility may have hidden it. Missing name,
     * face or verification fields fall back to empty strings and role -1.
     */
    private fun bindUpInfo(info: NorraRiaUpInfo) {
        requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.VISIBLE
        var faceUrl = ""
        var uName = ""
        var role = -1
        var desc = ""
        if (info.info != null) {
            faceUrl = info.info.face
            uName = info.info.uName
            info.info.officialVerify?.let{
                role = it.type
                desc = it.desc
            }
            // 0 hides the gender icon, and 1 and 2 choose an icon. Any other value leaves the icon
            // as it was.
            when (info.info.gender) {
                0 -> {
                    requireView().findViewById<ImageView>(R.id.up_sex).visibility = View.GONE
                }
                1 -> {
                    requireView().findViewById<ImageView>(R.id.up_sex).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.up_sex).setImageResource(R.drawable.ic_live_up_man)
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.up_sex).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.up_sex).setImageResource(R.drawable.ic_live_up_woman)
                }
            }
        }
        var liveLevelTextColor: Int = 0
        var liveLevel: Int = 0
        if (info.exp != null && info.exp.masterLevel != null) {
            liveLevel = info.exp.masterLevel.level
            liveLevelTextColor = info.exp.masterLevel.color
        }
        bindUpCard(faceUrl, uName, role, desc, liveLevelTextColor, liveLevel)
        if (info.roomNews != null) {
            // Only when news is present. The news, its time text and the pendant frame all go
            // through bindRoomInfo together.
            bindRoomInfo(info.roomId, info.pendant, info.roomNews.content, info.roomNews.ctimeText)
        }
        // Showing either the link-group label or the honor label also shows their shared identity
        // row. Hiding a label never hides the row.
        if (info.linkGroupNum > 0) {
            requireView().findViewById<LinearLayout>(R.id.up_identity_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.up_link_group).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.up_link_group).text = getString(R.string.live_room_up_tab_link_group, info.linkGroupNum)
        } else {
            requireView().findViewById<TextView>(R.id.up_link_group).visibility = View.GONE
        }
        if (info.gloryCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.up_identity_layout).visibility = View.VISIBLE
            val honorLabel = requireView().findViewById<TextView>(R.id.up_honor)
            honorLabel.visibility = View.VISIBLE
            honorLabel.text = getString(R.string.live_room_up_tab_honor, info.gloryCount)
        } else {
            // With no honors, INVISIBLE keeps the honor slot's space while the link-group label is
            // visible, and GONE removes the slot otherwise.
            if (requireView().findViewById<TextView>(R.id.up_link_group).visibility == View.VISIBLE) {
                requireView().findViewById<TextView>(R.id.up_honor).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.up_honor).visibility = View.GONE
            }
        }
        bindMedal(info)
    }

    private fun setVideoCount(count: Int) {
        if (count > 0) {
            requireView().findViewById<TextView>(R.id.video_tab).text = resources.getString(R.string.live_room_up_tab_video_count, count)
        } else {
            requireView().findViewById<TextView>(R.id.video_tab).text = resources.getString(R.string.live_video)
        }
    }

    /**
     * Runs on every count update. A count of 0 or less with a dynamic page selects page 1;
     * otherwise it selects page 0 and reports page 0's title directly.
     */
    private fun updateTabSelection(upCount: Int) {
        if (hasDynamicTab && upCount <= 0) {
            selectDynamicTab()
        } else {
            selectVideoTab()
            updateTitle(0)
        }
    }

    /**
     * Runs on an up-info failure. The loading state is shown only when there is neither cached up
     * info nor anchor info, so already bound data is never hidden.
     */
    private fun computeVisibility() {
        if (viewModel.upInfo == null) {
            if (viewModel.roomData.anchorInfo.getValue() == null) {
                requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.INVISIBLE
                requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).visibility = View.INVISIBLE
                requireView().findViewById<LoadingImageView>(R.id.up_page_loading).visibility = View.VISIBLE
                requireView().findViewById<LoadingImageView>(R.id.up_page_loading).startLoading()
            }
        }
    }

    /**
     * A missing activity counts as finishing, so the binders that check it also skip while the
     * fragment is detached.
     */
    private fun isActivityFinishing(): Boolean {
        val activity = activity
        return activity == null || activity.isFinishing
    }

    /**
     * Requires a second page and a context. Otherwise the call does nothing and the pager stays
     * where it is.
     */
    private fun selectDynamicTab() {
        if ((pagerAdapter?.count ?: 0) > 1) {
            context?.let {
                requireView().findViewById<TextView>(R.id.dynamic_tab).setTextColor(ThemeUtils.getThemeColor(it, R.color.theme_color_secondary))
                requireView().findViewById<TextView>(R.id.video_tab).setTextColor(ThemeUtils.getThemeColor(it, R.color.theme_color_live_text_minor_light))
                requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).setCurrentItem(1)
            }
        }
    }

    private fun selectVideoTab() {
        context?.let {
            requireView().findViewById<TextView>(R.id.video_tab).setTextColor(ThemeUtils.getThemeColor(it, R.color.theme_color_secondary))
            requireView().findViewById<TextView>(R.id.dynamic_tab).setTextColor(ThemeUtils.getThemeColor(it, R.color.theme_color_live_text_minor_light))
            requireView().findViewById<LiveDisableScrollNestedViewPager>(R.id.pager).setCurrentItem(0)
        }
    }

    /**
     * A non-empty medal name shows the medal and the identity row. An empty name makes the medal
     * INVISIBLE, keeping its space.
     */
    private fun bindMedal(upInfo: NorraRiaUpInfo) {
        if (context == null) {
            return
        }
        if (!TextUtils.isEmpty(upInfo.medalName)) {
            requireView().findViewById<LinearLayout>(R.id.up_identity_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.up_medal_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.up_medal).text = upInfo.medalName
        } else {
            requireView().findViewById<LinearLayout>(R.id.up_medal_layout).visibility = View.INVISIBLE
        }
    }

    /**
     * Shared by the anchor-info path and the up-info path, so both keep the same role and level
     * rules. Role 0 maps to the official icon, role 1 to the enterprise icon, and every other role
     * shows no verification row.
     */
    private fun bindUpCard(faceUrl: String?, uName: String?, role: Int, desc: String?, liveLevelTextColor: Int,
                           liveLevel: Int) {
        if (!isAdded || isActivityFinishing()) {
            return
        }
        // A null face URL is passed to the loader as an empty string rather than as null.
        val s = StringUtils.nullToEmpty(faceUrl)
        ImageLoader.getInstance().loadImage(s, requireView().findViewById(R.id.avatar) as StaticImageView?)
        requireView().findViewById<TintTextView>(R.id.up_name).text = uName ?: ""

        var icon = -1
        when (role) {
            0 -> icon = R.drawable.live_ic_certification_official
            1 -> icon = R.drawable.live_ic_certification_enterprise
        }

        // The verification row is shown only with both a non-empty description and a known role.
        // Otherwise it is left in whatever state it had.
        if (!TextUtils.isEmpty(desc)) {
            if (icon != -1) {
                requireView().findViewById<LinearLayout>(R.id.up_authentication_layout).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.up_authentication_icon).setImageResource(icon)
                requireView().findViewById<LiveExpandableTextView>(R.id.up_authentication).setExpandableText(desc!!,
                        object : LiveExpandableTextView.ExpandListener {
                            override fun onArrowVisibilityChanged(visibility: Boolean) {
                                if (isActivityFinishing()) {
                                    return
                                }
                                // Checks the nullable view first, so a callback that arrives
                                // without a view or arrow does nothing instead of failing in
                                // requireView.
                                if (view?.findViewById<TintImageView>(R.id.up_authentication_arrow) != null) {
                                    requireView().findViewById<TintImageView>(R.id.up_authentication_arrow).setVisibility(if (visibility) View.VISIBLE else View.INVISIBLE)
                                }
                            }

                            override fun onArrowRotationChanged(collapsed: Boolean) {
                                if (isActivityFinishing()) {
                                    return
                                }
                                if (view?.findViewById<TintImageView>(R.id.up_authentication_arrow) != null) {
                                    // The arrow points one way while the text is collapsed, at 0
                                    // degrees, and is turned 180 degrees once it is expanded.
                                    requireView().findViewById<TintImageView>(R.id.up_authentication_arrow).setRotation(if (collapsed) 0f else 180f)
                                }
                            }
                        })
                // The row's click listener is set only here, so onClick's authentication branch is
                // reached only after a description has been bound.
                requireView().findViewById<LinearLayout>(R.id.up_authentication_layout).setOnClickListener(this)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.avatar_layout).setOnClickListener(this)

        bindLevel(liveLevelTextColor, liveLevel)
    }

    /**
     * Always shows the room number. The pendant is loaded only when it is non-empty, and a null or
     * empty news string hides the whole announcement row.
     */
    private fun bindRoomInfo(roomId: Long, pendant: String?, roomNews: String?, ctimeText: String?) {
        if (!isAdded || isActivityFinishing()) {
            return
        }
        requireView().findViewById<TintTextView>(R.id.up_room_number).visibility = View.VISIBLE
        requireView().findViewById<TintTextView>(R.id.up_room_number).text = resources.getString(R.string.live_master_search_up_room_id, roomId)

        if (!TextUtils.isEmpty(pendant)) {
            ImageLoader.getInstance().loadImage(pendant, requireView().findViewById(R.id.avatar_frame) as StaticImageView?)
        }

        if (!TextUtils.isEmpty(roomNews)) {
            requireView().findViewById<RelativeLayout>(R.id.up_announce_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.announce_content).text = roomNews!!
            // The date is shown only when ctimeText is non-null. Otherwise the date view keeps its
            // earlier visibility and text.
            if (ctimeText != null) {
                requireView().findViewById<TextView>(R.id.announce_date).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.announce_date).text = resources.getString(R.string.live_room_up_tab_announce_date_suffix, ctimeText)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.up_announce_layout).visibility = View.GONE
        }
    }

    /**
     * The count passes through NumberFormatter.formatWan before it fills the fan-count format
     * string.
     */
    private fun bindFansCount(fansCount: Long) {
        if (!isAdded || isActivityFinishing()) {
            return
        }
        requireView().findViewById<TintTextView>(R.id.up_fans_number).text = resources.getString(R.string.live_master_search_up_fans_num,
                NumberFormatter.formatWan(fansCount).toString())
        requireView().findViewById<TintTextView>(R.id.up_fans_number).visibility = View.VISIBLE
    }

    /**
     * The branch that hides the badge is taken only for negative levels, so level 0 still shows a
     * badge. The same color is used for fill and stroke after toOpaqueColor.
     */
    private fun bindLevel(colorText: Int, level: Int) {
        if (level >= 0) {
            val spannableStringBuilder: SpannableStringBuilder
            spannableStringBuilder = SpannableStringBuilder()
            val color = ColorHelper.toOpaqueColor(colorText)
            // Vertical padding is 1.5dp and horizontal padding is GuardResources.paddingSmall; the
            // stroke below is 0.5dp. Each dp value is converted to pixels through the context,
            // which must not be null here.
            val drawablePadding = ScreenUtils.dpToPx(context!!, 1.5f)
            val hPadding = GuardResources.paddingSmall
            val levelText = "UP" + LiveTextFormatter.toText(level)
            spannableStringBuilder.append(levelText)
            val badge = LevelSpan.BadgeSpanConfig(color, color)
            badge.strokeWidth = ScreenUtils.dpToPx(context!!, 0.5f)
            badge.setPadding(hPadding, drawablePadding, hPadding, drawablePadding)
            // The single span covers the whole "UP" plus level text, so it is drawn as one badge.
            spannableStringBuilder.setSpan(LevelSpan(badge), 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TintTextView>(R.id.up_level).text = spannableStringBuilder
            requireView().findViewById<TintTextView>(R.id.up_level).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TintTextView>(R.id.up_level).visibility = View.GONE
        }

    }

    /**
     * The second pager page, with id 2. The page for uid is built on first use and then reused on
     * every factory call.
     */
    private class DynamicTab(val context: Context?, val uid: Long) : ItemPagerAdapter.PageItem {
        override fun getId(): Int {
            return 2
        }

        /**
         * SYNCHRONIZED means the page is created at most once, even if the factory is called from
         * more than one thread.
         */
        private val lazyPage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveUserRoutes.openUserSpace(context, uid, "")
        }

        override fun getTitle4(context: Context?): CharSequence {
            return context?.getString(R.string.live_tab_dynamic) ?: ""
        }

        override fun getFragmentFactory(): ItemPagerAdapter.FragmentFactory? = page

        private val page: ItemPagerAdapter.FragmentFactory?
            get() = ItemPagerAdapter.FragmentFactory { lazyPage }
    }

    /**
     * The first pager page, with id 1. A single LiveRoomUpVideoFragment is created lazily and
     * returned as this item's factory.
     */
    private class VideoTab : ItemPagerAdapter.PageItem {
        override fun getId(): Int {
            return 1
        }

        private val lazyPage: LiveRoomUpVideoFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveRoomUpVideoFragment()
        }

        override fun getTitle4(context: Context?): CharSequence {
            return context?.getString(R.string.live_video) ?: ""
        }

        override fun getFragmentFactory(): ItemPagerAdapter.FragmentFactory? = videoPage

        private val videoPage: ItemPagerAdapter.FragmentFactory?
            get() = lazyPage
    }

    companion object {

        /**
         * Stores tabInfo, which may be null, under "tab_info", the key that onViewCreated reads
         * back.
         */
        fun newInstance(tabInfo: NorraRiaRoomTabInfo?): LiveRoomUpTabFragment {
            val liveUpPageFragment = LiveRoomUpTabFragment()
            val arguments = Bundle()
            arguments.putParcelable("tab_info", tabInfo)
            liveUpPageFragment.setArguments(arguments)
            return liveUpPageFragment
        }
    }
}
