/*
 * Runs a header bar for the end page that switches between an expanded look and a collapsed look.
 * The expanded look shows the season cover and the action row; the collapsed look hides them.
 * onFinishInflate binds the child views by id and converts the fixed dp sizes to pixels. For that
 * reason collapse and expand may only be called after inflation. Each switch rewrites the cover
 * size and the info block's left margin, toggles the action row, and animates the change over the
 * given root with a 100 ms AutoTransition. mExpanded records which look was last applied.
 */
package com.bilibili.bangumi.player.endpage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.BangumiHelper
import android.support.transition.AutoTransition
import app.player.ResourceIds2
import android.support.transition.TransitionManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * 结束页顶部信息栏，可折叠/展开封面与操作区
 */
class BangumiVerticalFullScrollTop @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The lateinit views are set only in bindViews. Reading one before inflation finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCover: StaticImageView
    lateinit var mInfoLayout: RelativeLayout
    lateinit var mTitle: TextView
    lateinit var mSynthesizePlayNum: TintTextView
    lateinit var mPlayNum: TintTextView
    lateinit var mFollowNum: TintTextView
    lateinit var mFollow: TintTextView
    lateinit var mLlfollow: View
    lateinit var mIvFollow: StaticImageView
    lateinit var mStatus: TextView
    lateinit var mReplay: LinearLayout
    lateinit var mShare: LinearLayout
    lateinit var mInfoLl: View
    lateinit var mInfoLl2: View
    lateinit var mAction: View
    /**
     * Starts as true without reading the inflated layout. It is changed only by collapse and
     * expand.
     */
    var mExpanded: Boolean = true
    private var mCoverWidth = 0
    private var mCoverHeight = 0

    private var mLargeCoverSize = 0

    private var mInfoLeftMargin: Int = 0
    /**
     * Inflation must complete before the children can be found, so binding happens here rather
     * than in the constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
    }

    private fun bindViews() {
        mCover = findViewById(ResourceIds2.Id.season_cover)
        mInfoLayout = findViewById(ResourceIds2.Id.info_layout)
        mTitle = findViewById(ResourceIds2.Id.season_title)
        mSynthesizePlayNum = findViewById(ResourceIds2.Id.synthesize_play_num)
        mPlayNum = findViewById(ResourceIds2.Id.play_num)
        mFollowNum = findViewById(ResourceIds2.Id.follow_num)
        mStatus = findViewById(ResourceIds2.Id.season_status)
        mFollow = findViewById(ResourceIds2.Id.follow)
        mLlfollow = findViewById(ResourceIds2.Id.ll_follow)
        mIvFollow = findViewById(ResourceIds2.Id.iv_follow)
        mReplay = findViewById(ResourceIds2.Id.replay)
        mShare = findViewById(ResourceIds2.Id.share)
        mInfoLl = findViewById(ResourceIds2.Id.ll_info)
        mInfoLl2 = findViewById(ResourceIds2.Id.ll_info_2)
        mAction = findViewById(ResourceIds2.Id.bangumi_ll_action)
        // The sizes are computed from the application context, so they follow its display density
        // rather than this view's context. For example, 48 dp at density 2.0 gives 96 px.
        mCoverWidth =
            BangumiHelper.dpToPx(BiliContext.getApplication(), 48f)
        mCoverHeight =
            BangumiHelper.dpToPx(BiliContext.getApplication(), 64f)
        mLargeCoverSize =
            BangumiHelper.dpToPx(BiliContext.getApplication(), 89f)
        mInfoLeftMargin =
            BangumiHelper.dpToPx(BiliContext.getApplication(), 10f)
    }

    /**
     * The cover shrinks to 0×0 and the info block's left margin drops to 0, so the info block
     * takes the freed space. The action row is set to GONE.
     */
    fun collapse(rootView: ViewGroup) {
        val layoutParamsCover = mCover.layoutParams
        layoutParamsCover.height = 0
        layoutParamsCover.width = 0
        // The cast requires ll_info to sit directly inside a RelativeLayout; with any other parent
        // it throws ClassCastException.
        val layoutParamsInfo = mInfoLl.layoutParams as RelativeLayout.LayoutParams
        layoutParamsInfo.leftMargin = 0

        val transition = AutoTransition()
        transition.setDuration(100)
        // Must come before the layout params are reassigned. The transition records the current
        // bounds here, and the reassignments that follow request the new layout that gets
        // animated.
        TransitionManager.beginDelayedTransition(rootView, transition)
        mAction.visibility = GONE
        mInfoLl.layoutParams = layoutParamsInfo
        // Assigning the params back is what requests a new layout; changing the fields alone would
        // not.
        mCover.layoutParams = layoutParamsCover
        mExpanded = false
    }

    /**
     * Restores the cover to the fixed 48×64 dp and the info margin to 10 dp, whatever the inflated
     * layout first declared. The action row is made visible again.
     */
    fun expand(rootView: ViewGroup) {
        val layoutParamsCover = mCover.layoutParams
        layoutParamsCover.height = mCoverHeight
        layoutParamsCover.width = mCoverWidth
        val layoutParamsInfo = mInfoLl.layoutParams as RelativeLayout.LayoutParams
        layoutParamsInfo.leftMargin = mInfoLeftMargin

        val transition = AutoTransition()
        transition.setDuration(100)
        // The same order as in collapse applies: the start bounds are captured before the params
        // are reassigned.
        TransitionManager.beginDelayedTransition(rootView, transition)
        mAction.visibility = VISIBLE
        mInfoLl.layoutParams = layoutParamsInfo
        mCover.layoutParams = layoutParamsCover
        mExpanded = true
    }
}
