/*
 * Renders the PK battle panel: the anchor's rank and medal, win and loss statistics, an optional
 * addition banner, and a start or cancel match button. onCreate fetches two activity-scoped view
 * models. onCreateView inflates the layout, caches its views and subscribes to the battle view
 * model's matchCountdown. onStart then renders everything from the panel view model's current
 * entry info. The rank line is drawn twice: first as plain text, then again once a star icon
 * arrives from the image pipeline, with the icon appended as an ImageSpan. The button's click
 * listeners ask the battle view model to join or cancel a match.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.DensityUtils2
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.ItemPagerAdapter2
import app.player.ResourceIds3.DrawableIds
import app.player.ResourceIds3.LayoutIds
import app.player.ResourceIds3.StringRes2
import app.player.ResourceIds3.ViewIds
import app.player.TaskExecutors2
import app.player.ToastHelper

import com.bilibili.bilibililive.api.entity.LivePkBattlePanelEntryInfo
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LivePKBattleViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.BaseFragment
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.util.Calendar

import tv.danmaku.android.log.BLog

/**
 * Serves as its own FragmentFactory for ItemPagerAdapter2, so the adapter receives this instance
 * rather than a new one.
 */
class PkBattleInfoFragment: BaseFragment(), ItemPagerAdapter2.FragmentFactory {

    companion object {
        fun newInstance(): PkBattleInfoFragment {
            return PkBattleInfoFragment()
        }
    }

    /**
     * View references stay null until bindViews runs from onCreateView, which is why every access
     * below goes through a safe call.
     */
    private var curRankDesc: TextView? = null
    private var curRankMedal: StaticImageView? = null
    private var nextRankDesc: TextView? = null
    private var curScore: TextView? = null

    private var curWinRate: TextView? = null
    private var reverseWin: TextView? = null
    private var todayMaxWin: TextView? = null
    private var seasonMaxWin: TextView? = null
    private var resultDesc: TextView? = null

    private var dailyProgress: TextView? = null

    private var startText: TextView? = null
    private var startLayout: View? = null
    private var startButton: ImageView? = null
    private var disableText: TextView? = null

    private var additionLayout: View? = null
    private var reverseWinLayout: View? = null

    /**
     * Both view models are looked up in onCreate and stay null if the lookup throws, so each use
     * tolerates null.
     */
    private var battleViewModel: LivePKBattleViewModel? = null
    private var panelViewModel: LivePkBattlePanelViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(activity) scopes the view model to the host activity, so other
        // fragments of that activity asking for the same class share this instance. The factory
        // gets a callback that finishes the activity and logs an error.
        panelViewModel = activity?.let { fragmentActivity ->
            try {
                ViewModelProviders.of(fragmentActivity, ViewModelFactory {
                    fragmentActivity.finish()
                    BLog.e("ofExistingViewModel", IllegalStateException("${LivePkBattlePanelViewModel::class.java.name} for ${fragmentActivity.javaClass.name} does not exist yet!"))
                }).get(LivePkBattlePanelViewModel::class.java)
            } catch (e: Exception) {
                // Any exception thrown by the lookup is logged here and leaves panelViewModel null
                // instead of crashing onCreate.
                BLog.e("ofExistingViewModelNoException", ClassCastException("Cannot be cast to ${LivePkBattlePanelViewModel::class.java}"))
                null
            }
        }

        battleViewModel = activity?.let { fragmentActivity ->
            try {
                ViewModelProviders.of(fragmentActivity, ViewModelFactory {
                    fragmentActivity.finish()
                    BLog.e("ofExistingViewModel", IllegalStateException("${LivePKBattleViewModel::class.java.name} for ${fragmentActivity.javaClass.name} does not exist yet!"))
                }).get(LivePKBattleViewModel::class.java)
            } catch (e: Exception) {
                BLog.e("ofExistingViewModelNoException", ClassCastException("Cannot be cast to ${LivePKBattleViewModel::class.java}"))
                null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.live_streaming_fragment_pk_battle_info, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        curRankDesc = view.findViewById(ViewIds.pk_battle_cur_rank_desc)
        curRankMedal = view.findViewById(ViewIds.pk_battle_cur_rank_medal)
        nextRankDesc = view.findViewById(ViewIds.pk_battle_next_rank_desc)
        curScore = view.findViewById(ViewIds.pk_battle_cur_score)

        curWinRate = view.findViewById(ViewIds.pk_battle_cur_win_rate)
        reverseWin = view.findViewById(ViewIds.pk_battle_reverse_win)
        todayMaxWin = view.findViewById(ViewIds.pk_battle_today_max_win)
        seasonMaxWin = view.findViewById(ViewIds.pk_battle_season_max_win)
        resultDesc = view.findViewById(ViewIds.pk_battle_result_desc)

        dailyProgress = view.findViewById(ViewIds.pk_battle_daily_progress)

        startText = view.findViewById(ViewIds.pk_battle_start_text)
        startLayout = view.findViewById(ViewIds.pk_battle_start_layout)
        startButton = view.findViewById(ViewIds.pk_battle_start_button)
        disableText = view.findViewById(ViewIds.pk_battle_disable_text)

        additionLayout = view.findViewById(ViewIds.pk_battle_addition_layout)
        reverseWinLayout = view.findViewById(ViewIds.pk_battle_reverse_win_layout)

        // Each emitted Int is passed straight to updateStartButton as matchStatus, where 1 means
        // matching, 2 means an opponent was found and anything else means idle. The observer uses
        // this fragment as its lifecycle owner and is only registered when battleViewModel is
        // non-null.
        battleViewModel?.matchCountdown?.observe(this, Observer<Int> {
           updateStartButton(it)
        })
    }

    override fun onStart() {
        super.onStart()
        panelViewModel?.apply {
            // Only 1 and 2 are kept. Any other status, or a missing entry, becomes 0 and falls
            // into the idle branch of updateStartButton. For example, a status of 5 renders the
            // plain start button.
            var matchStatus = 0
            if (entryInfoData.value?.value?.matchStatus == 1) {
                matchStatus = 1
            } else if (entryInfoData.value?.value?.matchStatus == 2) {
                matchStatus = 2
            }

            // These calls read entryInfoData's current value once rather than observing it, so
            // later changes are shown only on the next onStart or countdown emission.
            updateAdditionInfo()
            updateStartButton(matchStatus)
            updateRankInfo(anchorRankInfo)
            updateScoreInfo(anchorScoreInfo)
        }
    }

    private fun updateAdditionInfo() {
        panelViewModel.let {
            val additionInfo = it?.entryInfoData?.value?.value?.additionInfo
            // A missing additionInfo or a null isOpen counts as closed, which hides the banner.
            var addition = additionInfo?.isOpen ?: false
            if(addition) {
                additionLayout?.visibility = View.VISIBLE
                // The two banner texts are looked up inside additionLayout on every call, not
                // cached in bindViews.
                val first: TextView? = additionLayout?.findViewById(ViewIds.pk_battle_addition_first)
                val second: TextView? = additionLayout?.findViewById(ViewIds.pk_battle_addition_second)
                first?.text = panelViewModel?.entryInfoData?.value?.value?.additionInfo?.additionText
                second?.text = panelViewModel?.entryInfoData?.value?.value?.additionInfo?.additionValue
            } else {
                additionLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Season state is checked before match status: state 1 (not started) and state 3 (ended) show
     * a gray button with a disabled label and hide the start layout. Any other value, including
     * null, shows the start layout and then applies the daily-done and matchStatus rules. A null
     * matchStatus takes the idle branch.
     */
    private fun updateStartButton(matchStatus: Int?) {
        panelViewModel.let {
            val seasonState = it?.entryInfoData?.value?.value?.curSeasonInfo?.curSeasonState
            when (seasonState) {
                1 -> {
                    // 赛季未开始
                    startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_panel_gray_button)
                    startLayout?.visibility = View.GONE
                    disableText?.visibility = View.VISIBLE
                    disableText?.text = resources.getString(StringRes2.live_streaming_pk_battle_season_no_start_text)
                    // The start timestamp is read when the label is clicked, not when the button
                    // is rendered, so the toast reflects the latest entry info.
                    disableText?.setOnClickListener {
                        val curSeasonInfo = panelViewModel?.entryInfoData?.value?.value?.curSeasonInfo
                        val curSeasonStartTimeStamp = curSeasonInfo?.curSeasonStartTimeStamp
                        curSeasonStartTimeStamp?.apply {
                            val startTime = curSeasonStartTimeStamp!!
                            val calendar = Calendar.getInstance()
                            // The timestamp is in seconds and is converted to milliseconds.
                            // Calendar then splits it using the device's default time zone.
                            calendar.timeInMillis = startTime.times(1000)
                            val year = calendar[Calendar.YEAR]
                            // Calendar.MONTH is zero-based, so 0 becomes 1. Fields are formatted
                            // without zero padding, so month 3, day 7 and minute 5 appear as "3",
                            // "7" and "5".
                            val month = calendar[Calendar.MONTH] + 1
                            val day = calendar[Calendar.DAY_OF_MONTH]
                            val hour = calendar[Calendar.HOUR_OF_DAY]
                            val minute = calendar[Calendar.MINUTE]
                            ToastHelper.showShort(context, resources.getString(StringRes2.live_streaming_pk_battle_season_no_start_toast_tip, "$year.$month.$day", hour.toString(), minute.toString()))
                        }
                    }
                }

                3 -> {
                    // 赛季结束
                    startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_panel_gray_button)
                    startLayout?.visibility = View.GONE
                    disableText?.visibility = View.VISIBLE
                    disableText?.text = resources.getString(StringRes2.live_streaming_pk_battle_season_over_text)
                    disableText?.setOnClickListener {
                        ToastHelper.showShort(context, StringRes2.live_streaming_pk_battle_season_over_toast_tip)
                    }
                }

                else -> {
                    // This branch covers every season state other than 1 and 3.
                    startLayout?.visibility = View.VISIBLE
                    disableText?.visibility = View.GONE
                    // A null progress text hides the daily progress line. An empty string still
                    // shows it.
                    var progressText = panelViewModel?.pkProgressText
                    if(progressText == null) {
                        dailyProgress?.visibility = View.GONE
                    } else {
                        dailyProgress?.visibility = View.VISIBLE
                        dailyProgress?.text = progressText
                    }

                    // Finishing today's PKs overrides matchStatus, so even a matching state
                    // renders the disabled button.
                    if (panelViewModel?.isAllPkDone == true) {
                        // 今日pk全部完成
                        startText?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        startText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_start_disable)
                        startText?.text = resources.getString(StringRes2.live_streaming_pk_battle_today_match_over_text)
                        // Removing the listener keeps the disabled button from sending join or
                        // cancel requests.
                        startLayout?.setOnClickListener(null)
                    } else {
                        // Bold 18sp text is used for the three live states, while the all-done
                        // state above uses normal 14sp text.
                        when (matchStatus) {
                            1 -> {
                                // 匹配中
                                startText?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                startText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                                startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_start_enable)
                                startText?.text = resources.getString(StringRes2.live_streaming_pk_battle_cancel_match_text)
                                startLayout?.setOnClickListener(cancelMatchListener)
                            }

                            2 -> {
                                // 匹配到对手
                                startText?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                startText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                                startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_start_disable)
                                startText?.text = resources.getString(StringRes2.live_streaming_pk_battle_fighting_text)
                                startLayout?.setOnClickListener(null)
                            }

                            else -> {
                                // 未匹配
                                startText?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                startText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                                startButton?.setImageResource(DrawableIds.ic_live_streaming_pk_battle_start_enable)
                                startText?.text = resources.getString(StringRes2.live_streaming_pk_battle_start_text)
                                startLayout?.setOnClickListener(startMatchListener)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The initializer runs at construction, but battleViewModel and battleId are read at click
     * time. A missing view model or id sends 0. pkStatusData is set to true right after the
     * request is issued, without waiting for a result.
     */
    private val startMatchListener = View.OnClickListener {
        battleViewModel?.loadJoinMatch(battleViewModel?.battleId ?: 0)
        panelViewModel?.pkStatusData?.setValue(true)
    }

    /**
     * This mirrors startMatchListener but cancels the match. It is only attached while matchStatus
     * is 1.
     */
    private val cancelMatchListener = View.OnClickListener {
        battleViewModel?.loadCancelResult(battleViewModel?.battleId?:0)
        panelViewModel?.pkStatusData?.setValue(true)
    }

    /**
     * A null info leaves the rank views untouched. updateCurRank runs first so the rank text is
     * set before the medal and next-rank text.
     */
    private fun updateRankInfo(info: LivePkBattlePanelEntryInfo.AnchorRankInfo?) {
        info?.apply {
            updateCurRank(info)

            // An empty or null medal URL shows the bundled default rank drawable as a placeholder
            // instead of loading from the network.
            if (TextUtils.isEmpty(info.firstRankPicUrl)) {
                curRankMedal?.apply {
                    ImageLoader.getInstance().setPlaceholder(DrawableIds.ic_live_streaming_pk_battle_default_rank, this)
                }
            } else {
                curRankMedal?.apply {
                    ImageLoader.getInstance().loadImage(info.firstRankPicUrl, this)
                }
            }

            // levelTop == 1 shows the top-level text in place of the next-rank hint.
            if (levelTop == 1) {
                nextRankDesc?.text = resources.getString(StringRes2.live_streaming_pk_battle_top_level_desc)
            } else {
                var starStr = ""
                // -1 marks a next rank without a star count, which leaves starStr empty. For
                // example, a star count of 3 formats the star string with "3" and inserts it
                // between the next rank name and the next PK score.
                if (info.nextSecondRankStar != -1) {
                    starStr = resources.getString(StringRes2.live_streaming_pk_battle_next_rank_star, info.nextSecondRankStar.toString()) }
                nextRankDesc?.text = resources.getString(StringRes2.live_streaming_pk_battle_next_rank_desc, info.nextFirstRankName, starStr, info.nextPkScore.toString())
            }

            curScore?.text = info.curPkScore.toString()
        }
    }

    private fun updateScoreInfo(info: LivePkBattlePanelEntryInfo.AnchorScoreInfo?) {
        info?.apply {
            // Appends a percent sign, so a winRate of 62 shows as "62%".
            curWinRate?.text = info.winRate.toString() + "%"
            reverseWin?.text = info.reverseWinNum.toString()
            todayMaxWin?.text = info.todayWinMaxNum.toString()
            seasonMaxWin?.text = info.seasonWinMaxNum.toString()
            resultDesc?.text = resources.getString(StringRes2.live_streaming_pk_battle_result_desc, allWinNum, allLoseNum, allTieNum)
        }

        // This check runs even when info is null. Only showReverseWin == 0 hides the row, and
        // INVISIBLE keeps its space in the layout. A missing entry leaves it visible.
        if (panelViewModel?.entryInfoData?.value?.value?.panelShowStatus?.showReverseWin == 0) {
            reverseWinLayout?.visibility = View.INVISIBLE
        } else {
            reverseWinLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The description is first set synchronously: the clipped name with " x " and the star count
     * when rankStar is not -1, otherwise just the clipped name, or the default rank string when
     * rankName is empty. The async fetch below then replaces that text.
     */
    private fun updateCurRank(info: LivePkBattlePanelEntryInfo.AnchorRankInfo?) {
        info?.apply {
            if (info.rankStar != -1) {
                curRankDesc?.text = if (TextUtils.isEmpty(info.rankName))
                    getString(StringRes2.live_streaming_pk_battle_default_rank) else info.clipRankName() + " x " + info.rankStar
            } else {
                curRankDesc?.text = if (TextUtils.isEmpty(info.rankName))
                    getString(StringRes2.live_streaming_pk_battle_default_rank) else info.clipRankName()
            }

            // The star icon is only fetched when there is both a star count and a name, for
            // example a clipped name "R" with rankStar 3, which becomes "R x 3" followed by the
            // icon.
            if (info.rankStar != -1 && !TextUtils.isEmpty(info.rankName)) {
                // A null URL is replaced with an empty string so Uri.parse receives a non-null
                // value.
                val rankPicUrl = if (info.secondRankPicUrl == null) "" else info.secondRankPicUrl
                val imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(rankPicUrl))
                // The decode is resized to a 12dp square, matching the 12dp span height used in
                // appendImageSpan.
                imageRequestBuilder.setResizeOptions(ResizeOptions.forSquareSize(DensityUtils2.dpToPx(context, 12f)))
                val imageRequest = imageRequestBuilder.build()
                val imagePipeline = ImageRequestBuilder2.getImagePipeline()
                val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
                // Callbacks are delivered on the main thread executor, so they can update
                // curRankDesc directly.
                dataSource.subscribe(object : BaseBitmapDataSubscriber() {

                    override fun onNewResultImpl(bitmap: Bitmap?) {
                        val starLevel = StringBuilder()
                        val spStar = SpannableStringBuilder()
                        starLevel.append(info.clipRankName() + " x " + info.rankStar)
                        spStar.append(starLevel)
                        // isAdded guards the Fragment.resources access, which throws once the
                        // fragment is detached. With a null bitmap or a detached fragment, the
                        // text is still set, just without an icon.
                        if (bitmap != null && isAdded) {
                            val drawable = BitmapDrawable(resources, bitmap)
                            appendImageSpan(spStar, drawable, 12f)
                        }
                        curRankDesc?.text = spStar
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                        // When there is no context (the fragment is detached), nothing is updated.
                        // Otherwise the bundled star drawable is used as the icon instead of the
                        // remote one.
                        context?.let {
                            val starLevel = StringBuilder()
                            val spStar = SpannableStringBuilder()
                            starLevel.append(info.clipRankName() + " x " + info.rankStar)
                            spStar.append(starLevel)

                            val drawable = ContextCompat.getDrawable(it, DrawableIds.ic_live_streaming_pk_battle_rank_star)
                            appendImageSpan(spStar, drawable, 12f)
                            curRankDesc?.text = spStar
                        }
                    }

                }, TaskExecutors2.mainThreadExecutor())
            }
        }
    }

    /**
     * Appends drawable as an inline image sized to size dp in height. A null builder or a null
     * drawable leaves the text unchanged.
     */
    private fun appendImageSpan(builder: SpannableStringBuilder?, drawable: Drawable?, size: Float) {
        if (builder == null)
            return
        val length = builder.length
        if (drawable != null) {
            // placeholder text that the image span is drawn over
            builder.append("/img")
            // Width follows the drawable's aspect ratio. For example, an intrinsic 24x12 drawable
            // gives scale 2, so a realH of 36 px yields realW 72 px.
            val scale = 1F * drawable.intrinsicWidth / drawable.intrinsicHeight
            val realH = DensityUtils2.dpToPx(context, size)
            val realW = (scale * realH).toInt()
            drawable.bounds = Rect(0, 0, realW, realH)
            // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the appended placeholder, from the old
            // length to the new length. ALIGN_BASELINE sits the image on the text baseline.
            builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


    /**
     * Returns this same fragment instead of creating a new one, so repeated calls hand the pager
     * the same instance and its state.
     */
    override fun createFragment(): Fragment {
        return this
    }
}
