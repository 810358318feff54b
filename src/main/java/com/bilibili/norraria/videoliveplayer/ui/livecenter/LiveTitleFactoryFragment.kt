/*
 * Shows a live title-upgrade screen: the user picks a title id, sees its level track, picks
 * materials or extra title copies to spend, and submits a combine request. The fragment acts as
 * the view for a presenter. loadData asks for the title detail, and a successful detail load then
 * requests the user's materials; each result comes back through the LiveTitleFactoryView
 * callbacks. Score popups write the chosen counts into the shared TitleMaterialAdapter, whose
 * totals drive the level preview and the main button. The buttonState string picks what a button
 * tap does, and isLoading blocks a second combine request while one is in flight.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.PopupWindow

import app.player.DisplayUtils
import app.player.LiveRoomRoutes
import app.player.R.drawable as DrawableIds
import app.player.R.id as Ids
import app.player.R.layout as Layouts
import app.player.R.string as StringIds
import app.player.SimpleDialog
import app.player.BaseFragment3
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleCombineResult
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleMaterial
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserTitleDetailData
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.center.ScoreSelectorPopup
import com.bilibili.norraria.videoliveplayer.ui.live.center.TitleMaterialAdapter
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveTitleFactoryLevelView
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveTitleProgressBar
import com.bilibili.bplus.clipvideo.ui.newdetail.widget.ShimmerLayout
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView

import tv.danmaku.bili.widget.LoadingImageView
import com.bilibili.norraria.videoliveplayer.ui.requireView

class LiveTitleFactoryFragment : BaseFragment3(), TitleMaterialAdapter.OnMaterialSelectListener, LiveTitleFactoryView {

    /**
     * Created in onCreate and released in onDestroyView; every call goes through ?. so it is
     * skipped while null.
     */
    private var presenter: LiveTitleFactoryPresenter? = null
    /**
     * Set by loadData and submitCombine. Cleared by the detail-null, detail-error,
     * materials-loaded, materials-error and combine-error callbacks.
     */
    private var isLoading = false
    /**
     * Last detail that had two or more levels; the popups, button checks and combine result all
     * read it.
     */
    private var titleDetail: NorraRiaUserTitleDetailData? = null
    private var adapter: TitleMaterialAdapter? = null
    /**
     * Score threshold of the top level, the last entry of mLevel; the popups use it to work out
     * how much score is still needed.
     */
    private var maxLevelScore: Long = 0
    /**
     * ShimmerLayouts found under the progress bar, in view-tree order; index i lines up with
     * mLevelTitles[i].
     */
    private val shimmerLayouts = ArrayList<ShimmerLayout>()
    /**
     * One of "inactive", "active_to_combine" or "active_to_egg", written only by the three
     * set...State methods and read by the fuse button's click handler.
     */
    private var buttonState = "inactive"
    /**
     * Title id sent to loadTitleDetail. It comes from the arguments and is replaced when the
     * picker returns a choice.
     */
    private var tid = ""

    /**
     * Scrolls the horizontal track so the current level's position (currLocation) is in view.
     */
    private val scrollToCurrentRunnable = Runnable {
        requireView().findViewById<HorizontalScrollView>(Ids.scroll_view).scrollTo(requireView().findViewById<LiveTitleProgressBar>(Ids.title_scroll).currLocation, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = LiveTitleFactoryPresenter2(this)
        if (arguments != null ) {
            // newInstance stores the id under this key; a missing key gives an empty tid.
            tid =  arguments!!.getString("tid", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, layout: SwipeRefreshLayout?, savedInstanceState: Bundle?): View {
        return inflater.inflate(Layouts.bili_app_fragment_live_title_factory_v2, layout, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = TitleMaterialAdapter(context)
        adapter!!.setSelectListener(this)

        // Gap between material items: the width left after 24dp and four 68dp widths, split into
        // three. Example: 1080px screen at density 3 gives (1080 - 72 - 816) / 3 = 64px.
        val space = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 24f) - DisplayUtils.dpToPx(context, 68f) * 4) / 3

        requireView().findViewById<RecyclerView>(Ids.recycler).layoutManager = manager
        requireView().findViewById<RecyclerView>(Ids.recycler).addItemDecoration(SpacingItemDecoration(space))
        requireView().findViewById<RecyclerView>(Ids.recycler).adapter = adapter

        // The button starts disabled with the normal fuse text until the detail arrives.
        setInactiveState(false)

        requireView().findViewById<TintTextView>(Ids.select_title).setOnClickListener { view ->
            showTidPicker(tid)
        }

        // The button's action depends on buttonState: combine the selected materials, open the
        // gacha page, or do nothing while inactive.
        requireView().findViewById<TintTextView>(Ids.fuse_btn).setOnClickListener { view ->
            when (buttonState) {
                "active_to_combine" -> if (hasMaterialSelected()) {
                    if (titleDetail == null) {
                        return@setOnClickListener
                    }
                    // mTid must be a decimal integer string; Integer.parseInt throws
                    // NumberFormatException otherwise.
                    val mTid = titleDetail!!.mTid
                    val baseNum = Integer.parseInt(mTid)
                    // getBaseNum is the count chosen in the level popup; the selected materials go
                    // as JSON.
                    val selectedNum = adapter?.getBaseNum() ?: 0
                    val selectedJson = adapter?.getSelectedJson() ?: ""
                    submitCombine(baseNum, selectedNum, selectedJson)
                }
                "active_to_egg" -> openGachaPage()
                else -> {
                }
            }
        }

        requireView().findViewById<TintTextView>(Ids.get_more_material).setOnClickListener { view -> openGachaPage() }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so counts spent elsewhere show up when the user comes back.
        loadData()
        (activity as LiveTitleActivityV2?)?.setToolbarTitle(StringIds.live_title_factory)
        presenter?.reportClick("livecenter_titlefactory_show", "")
    }

    override fun onRefresh() {
        // If a material is selected, a reload would discard the selection, so the user must
        // confirm first. Otherwise the page reloads at once.
        if (adapter?.getSelectedIndex() ?: -1 >= 0) {
            if (adapter != null) {
                showRefreshDialog()
                return
            }
        }
        loadData()
    }

    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        // Reloads again each time the page becomes visible to the user.
        if (isVisibleToUser) {
            loadData()
        }
    }

    private fun loadData() {
        isLoading = true
        setRefreshStart()
        presenter?.loadTitleDetail(tid)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the shimmer only on layouts whose title asks for it; the index check guards
        // against a title list longer than the collected layouts.
        titleDetail?.mLevelTitles?.let {
            it.forEachIndexed { index, title ->
                if (index < shimmerLayouts.size && title.isShimmer()) {
                    shimmerLayouts[index].startShimmerAnimation()
                }
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Stops every shimmer while the page is not visible; onResume starts the needed ones
        // again.
        shimmerLayouts.forEach { it.stopShimmerAnimation() }
    }

    override fun onDestroyView() {
        presenter?.release()
        // Removes a pending scroll runnable so it cannot run after the view is torn down.
        requireView().findViewById<HorizontalScrollView>(Ids.scroll_view).removeCallbacks(scrollToCurrentRunnable)
        super.onDestroyView()
    }

    private fun openGachaPage() {
        reportGiftEggClick()
        context?.let {
            LiveRoomRoutes.openUriInApp(it, "https://live.example/p/html/live-app-gacha/index.html?hybrid_set_header=1&is_live_webview=1&cid=1")
        }
    }

    private fun showRefreshDialog() {
        // Ends the pull-to-refresh spinner before the dialog opens; loading only starts if the
        // user confirms.
        setRefreshCompleted()
        context?.let {
            SimpleDialog(it, 2)
                    .setDialogTitle(StringIds.live_warning_tips)
                    .setDialogMessage(StringIds.live_title_factory_refresh_tips)
                    .setNegativeButton(StringIds.cancel, null)
                    .setPositiveButton(StringIds.ensure, object : SimpleDialog.PositiveClickListener {
                        override fun onClick(dialog: SimpleDialog) {
                            loadData()
                            dialog.dismiss()
                        }
                    })
                    .show()
        }
    }

    override fun onTitleDetailLoaded(detail: NorraRiaUserTitleDetailData?) {
        setRefreshCompleted()
        if (detail == null) {
            isLoading = false
            return
        }
        // A track with no levels or a single level has nothing to upgrade to, so the whole body is
        // hidden.
        if (detail.mLevel == null || detail.mLevel.size == 0 || detail.mLevel.size == 1) {
            showDisabledState()
            return
        }
        requireView().findViewById<ConstraintLayout>(Ids.body_layout).visibility = View.VISIBLE
        requireView().findViewById<LoadingImageView>(Ids.loading_view).visibility = View.GONE
        // Emptied before collectShimmerLayouts refills it, so a reload does not add duplicates.
        shimmerLayouts.clear()
        // Materials are requested here. onMaterialsLoaded reads titleDetail, which is assigned on
        // the next line.
        presenter?.loadMaterials(BiliAccount.getInstance(context).mid)

        titleDetail = detail
        if (detail.mLevel != null) {
            // For example, mLevel = [0, 100, 300] gives maxLevelScore 300.
            maxLevelScore = detail.mLevel[detail.mLevel.size - 1]
            val currentLevel = findLevelIndex(detail.mScore, detail.mLevel)

            // At the top score the button stays disabled and shows the full-level text.
            if (maxLevelScore == detail.mScore) {
                setInactiveState(true)
            } else {
                setInactiveState(false)
            }
            requireView().findViewById<LiveTitleProgressBar>(Ids.title_scroll).setData(currentLevel, detail.mLevel.size)
            // The scroll is deferred with post rather than run inline right after setData.
            requireView().findViewById<HorizontalScrollView>(Ids.scroll_view).post(scrollToCurrentRunnable)

            collectShimmerLayouts(requireView().findViewById<LiveTitleProgressBar>(Ids.title_scroll))

            // i walks mLevelTitles alongside the shimmer layouts, so mLevelTitles needs at least
            // as many entries as there are layouts.
            var i = 0
            detail.mLevelTitles?.let {
                shimmerLayouts.forEach { view ->
                    if (i >= currentLevel) {
                        setGrayscale(view.findViewById<View>(Ids.img) as ImageView)
                        ImageLoader.getInstance().loadImage(it[i].mTitleImg, view.findViewById<View>(Ids.img) as ImageView)
                    } else {
                        setGrayscale(view.findViewById<View>(Ids.img) as ImageView, false)
                        ImageLoader.getInstance().loadImage(it[i].mTitleImg, view.findViewById<View>(Ids.img) as ImageView)
                    }

                    val title = it[i]
                    if (title.isShimmer()) {
                        view.startShimmerAnimation()
                    }
                    ++i
                }
            }
            requireView().findViewById<LiveTitleFactoryLevelView>(Ids.title_progress).setLevel(detail.mScore, detail.mLevel)
        }

    }

    override fun onTitleDetailLoadError(e: Throwable) {
        isLoading = false
        setRefreshCompleted()
        // A failed load hides the body and shows the error image in the loading view.
        showEmptyState()
    }

    private fun showEmptyState() {
        requireView().findViewById<ConstraintLayout>(Ids.body_layout).visibility = View.GONE
        requireView().findViewById<LoadingImageView>(Ids.loading_view).visibility = View.VISIBLE
        requireView().findViewById<LoadingImageView>(Ids.loading_view).setImageResource(DrawableIds.ic_empty_cute_girl_box)
        requireView().findViewById<LoadingImageView>(Ids.loading_view).showError()
    }

    private fun showDisabledState() {
        requireView().findViewById<ConstraintLayout>(Ids.body_layout).visibility = View.GONE
        requireView().findViewById<LoadingImageView>(Ids.loading_view).visibility = View.VISIBLE
        requireView().findViewById<LoadingImageView>(Ids.loading_view).setImageResource(DrawableIds.ic_empty_cute_girl_box)
        // Same layout as the empty state, but with the disabled-title tip instead of an error.
        requireView().findViewById<LoadingImageView>(Ids.loading_view).setTipsText(StringIds.live_title_disable)
    }

    // One past the index of the last threshold that the score reaches
    private fun findLevelIndex(score: Long, levels: LongArray): Int {
        // Example: score 150 and levels [0, 100, 300] give 2. Score 300 gives 3, equal to the
        // level count, which callers treat as full level.
        var level = 0
        levels.forEachIndexed { index, threshold ->
            if (score >= threshold) {
                level = index + 1
            }
        }
        return level
    }

    private fun collectShimmerLayouts(group: ViewGroup) {
        // Walks children depth-first and keeps ShimmerLayouts in view order. Nested groups are
        // searched, but a ShimmerLayout's own children are not.
        for (i in 0..group.childCount) {
            val view = group.getChildAt(i)
            if (view is ShimmerLayout) {
                shimmerLayouts.add(view)
            } else if (view is ViewGroup) {
                collectShimmerLayouts(view)
            }
        }
    }

    override fun onMaterialsLoaded(liveTitleMaterials: List<NorraRiaTitleMaterial>?) {
        isLoading = false
        if (titleDetail != null) {
            titleDetail?.let {
                if (it.mLevelTitles != null && it.mLevelTitles.size > 0) {
                    // With level titles, the first one is shown with mNum - 1 copies, floored at
                    // 0. For example, mNum 3 gives 2 and mNum 1 gives 0. Without level titles,
                    // mTitle is shown with 0.
                    adapter?.setTitleInfo(it.mLevelTitles[0], if (it.mNum > 1) it.mNum - 1 else 0)
                } else {
                    adapter?.setTitleInfo(it.mTitle, 0)
                }
                adapter?.setMaterials(liveTitleMaterials)
            }
        }

        // With no materials and no spare titles there is nothing to combine, so the button
        // switches to opening the gacha page.
        if (!hasVisibleTitles()) {
            setEggState()
        }
    }

    private fun hasVisibleTitles(): Boolean = adapter?.let {
        // Sums the adapter's total material count and material count; only a sum above zero counts
        // as having something to spend.
        it.getTotalMaterialNum() + it.getMaterialCount() > 0
    } ?: false

    override fun onMaterialsLoadError(e: Throwable) {
        isLoading = false
    }

    override fun onMaterialSelected(position: Int, material: NorraRiaTitleMaterial?) {
        // A material tap opens the material popup; a title tap (onTitleSelected) opens the level
        // popup.
        onUpgradeRequested(false)
    }

    override fun onTitleSelected(position: Int, title: NorraRiaTitle?) {
        onUpgradeRequested(true)
    }

    private fun setCombineState(levelUpgrade: Boolean) {
        buttonState = "active_to_combine"
        requireView().findViewById<TintTextView>(Ids.fuse_btn).isEnabled = true
        // The text changes to the upgrade-level label only when the current selection would move
        // the title up at least one level.
        if (levelUpgrade) {
            requireView().findViewById<TintTextView>(Ids.fuse_btn).text = getString(StringIds.live_center_title_factory_update_level)
        } else {
            requireView().findViewById<TintTextView>(Ids.fuse_btn).text = getString(StringIds.live_center_title_factory_fuse_btn)
        }

    }

    private fun setInactiveState(levelUpgrade: Boolean) {
        buttonState = "inactive"
        requireView().findViewById<TintTextView>(Ids.fuse_btn).isEnabled = false
        if (levelUpgrade) {
            requireView().findViewById<TintTextView>(Ids.fuse_btn).text = getString(StringIds.live_center_title_factory_full_level)
        } else {
            requireView().findViewById<TintTextView>(Ids.fuse_btn).text = getString(StringIds.live_center_title_factory_fuse_btn)
        }
    }

    private fun setEggState() {
        buttonState = "active_to_egg"
        requireView().findViewById<TintTextView>(Ids.fuse_btn).isEnabled = true
        requireView().findViewById<TintTextView>(Ids.fuse_btn).text = getString(StringIds.live_center_title_factory_get_update_material)
    }

    private fun onUpgradeRequested(isOutter: Boolean) {
        // No popup opens at max level or before the adapter exists; a toast explains instead.
        if (isMaxLevel() || adapter == null) {
            ToastHelper.showShort(context, StringIds.live_title_can_not_upgrade)
            return
        }

        when(isOutter) {
            true -> {
                if (adapter != null) {
                    showUpgradeByLevel(adapter!!.getTitleMaterialCount())
                }
            }
            false -> showUpgradeByMaterial()
        }
    }

    private fun isMaxLevel(): Boolean =
            titleDetail?.let {
                if (it.mLevel == null || it.mLevel.size < 2) {
                    false
                } else {
                    it.mScore >= it.mLevel[it.mLevel.size - 1]
                }
            } ?: false


    private fun showUpgradeByMaterial() {
        val material = adapter?.let {
            val selectedMaterial = it.getSelectedMaterial()

            val needScore = selectedMaterial.mScore
            // Score still missing to reach the top level. Example: maxLevelScore 300 and mScore
            // 150 leave 150.
            val materialScore = maxLevelScore - (titleDetail?.let { it.mScore } ?: 0L)
            // Removes what the other selections already add, leaving the room this material can
            // fill. For example, 150 - 50 = 100.
            val titleScore = materialScore - it.calcScoreExceptSelected(titleDetail?.let { it.mUpgradeScore } ?: 0L)
            val itemCount = it.calcNeededCount(titleScore.toDouble(), needScore)

            // A result of zero or less means the rest of the selection already reaches the top, so
            // nothing more can be added here.
            if (itemCount <= 0) {
                ToastHelper.showShort(context, StringIds.live_title_level_over)
                return
            }

            // The popup's range is capped by the count of this material that the user owns.
            val selectedNum = Math.min(itemCount, selectedMaterial.mNum) + 1
            ScoreSelectorPopup(activity, selectedNum, needScore, maxLevelScore, selectedMaterial.mSelectedNum)
        } ?: return

        material.setOnDismissListener(UpgradeDialogDismissListener(material))
        material.setOnScoreSelectedListener(object : ScoreSelectorPopup.OnScoreSelectedListener {
            override fun onScoreSelected(item: Int) {
                // The chosen count goes into the adapter first, because calcTotalScore below reads
                // it back.
                adapter?.updateSelectedNum(item)

                titleDetail?.let {
                    val addEx = adapter?.let { adapter ->
                        adapter.calcTotalScore(it.mUpgradeScore)
                    } ?: 0L

                    // Previews the added score on the level bar before anything is submitted.
                    requireView().findViewById<LiveTitleFactoryLevelView>(Ids.title_progress).setAddEx(addEx)

                    val currentLevelIndex = findLevelIndex(it.mScore, it.mLevel)
                    val newLevelIndex = findLevelIndex(addEx + it.mScore, it.mLevel)

                    // Example: levels [0, 100, 300], score 150 and addEx 150 give indexes 2 and 3.
                    // Index 3 equals the level count, so this counts as full level and as a
                    // level-up.
                    updateButtonState(newLevelIndex == it.mLevel.size, newLevelIndex > currentLevelIndex)
                }
            }
        })

        material.showAtLocation(view, Gravity.BOTTOM or Gravity.RIGHT, 0, 0)
        material.setWindowAlpha(0.5f)
    }

    private fun showUpgradeByLevel(titleCount: Int) {
        titleDetail?.let {
            val levelScore = it.mUpgradeScore
            // Same room calculation as the material popup, but priced at mUpgradeScore per title
            // copy.
            val titleScore = maxLevelScore - it.mScore
            val titleScore2 = titleScore - (adapter?.calcScoreExceptSelected(it.mUpgradeScore) ?: 0L)

            val itemCount = adapter?.calcNeededCount(titleScore2.toDouble(), levelScore) ?: 0

            if (itemCount <= 0) {
                ToastHelper.showShort(context, StringIds.live_title_level_over)
                return
            }

            // titleCount is the adapter's title-material count from onUpgradeRequested and caps
            // the choice.
            val selected = Math.min(itemCount, titleCount) + 1
            val levelDialog = ScoreSelectorPopup(activity, selected, levelScore, maxLevelScore, adapter?.getBaseNum() ?: 0)

            levelDialog.setOnDismissListener(LevelDialogDismissListener(levelDialog))
            levelDialog.setOnScoreSelectedListener(object : ScoreSelectorPopup.OnScoreSelectedListener {
                override fun onScoreSelected(position: Int) {
                    // The chosen count becomes the base number sent as the second argument of
                    // combineTitles.
                    adapter?.let {
                        it.setBaseNum(position)
                    }

                    titleDetail?.let {

                        val addEx = adapter?.let { adapter ->
                            adapter.calcTotalScore(it.mUpgradeScore)
                        } ?: 0L

                        requireView().findViewById<LiveTitleFactoryLevelView>(Ids.title_progress).setAddEx(addEx)

                        val currentLevelIndex = findLevelIndex(it.mScore, it.mLevel)
                        val newLevelIndex = findLevelIndex(addEx + it.mScore, it.mLevel)

                        updateButtonState(newLevelIndex == it.mLevel.size, newLevelIndex > currentLevelIndex)
                    }
                }
            })

            levelDialog.showAtLocation(view, Gravity.BOTTOM or Gravity.RIGHT, 0, 0)
            levelDialog.setWindowAlpha(0.5f)
        }

    }

    private fun showTidPicker(tid: String) {
        val selectDialog = TitleFactoryWindow(activity as Context?, tid)
        selectDialog.setOnDismissListener(TidDialogDismissListener(selectDialog))
        selectDialog.setSelectListener(object : TitleFactoryWindow.OnTitleSelectListener {
            override fun onTitleSelected(tid: String) {
                // Replaces the fragment's tid, not the method parameter of the same name, then
                // reloads for the new title.
                this@LiveTitleFactoryFragment.tid = tid
                loadData()
            }
        })

        selectDialog.showAtLocation(view, Gravity.BOTTOM or Gravity.RIGHT, 0, 0)
        selectDialog.setWindowAlpha(0.5f)
    }

    private fun updateButtonState(fullLevel: Boolean, levelUp: Boolean) {
        // An empty selection always disables the button, whatever the level result. fullLevel only
        // picks the disabled text, and levelUp only picks the enabled text.
        if (adapter?.getTotalSelectedNum() == 0) {
            setInactiveState(fullLevel)
        } else {
            setCombineState(levelUp)
        }
    }

    private fun hasMaterialSelected(): Boolean {
        // Checked first, so at max level the cannot-upgrade toast shows instead of the
        // not-selected toast.
        if (isMaxLevel()) {
            ToastHelper.showShort(activity as Context?, StringIds.live_title_can_not_upgrade)
            return false
        }

        if (adapter != null) {
            val score = adapter?.let {
                // Any selection worth more than zero score allows a combine; when no detail is
                // loaded, 0 is passed as mUpgradeScore.
                it.calcTotalScore(titleDetail?.let { detail -> detail.mUpgradeScore } ?: 0L)
            } ?: 0L

            if (score > 0) {
                return true
            }
        }

        ToastHelper.showShort(activity as Context?, StringIds.live_title_material_not_select)
        return false
    }

    private fun submitCombine(tidId: Int, baseNum: Int, selectedJson: String) {
        // Ignored while a load or another combine is pending; a success then triggers loadData,
        // and onCombineError clears the flag.
        if (!isLoading) {
            isLoading = true
            presenter?.combineTitles(tidId, baseNum, selectedJson)
        }
    }

    override fun onCombineError(t: Throwable) {
        isLoading = false
    }

    override fun onCombineSuccess(result: NorraRiaTitleCombineResult?) {
        // The result is shown before loadData, so it still uses the detail from before the
        // combine.
        showCombineResult(result)
        loadData()
    }

    private fun showCombineResult(result: NorraRiaTitleCombineResult?) {
        if (result == null) {
            return
        }
        val mNewLevel = result.mNewLevel
        val mOldLevel = result.mOldLevel

        // Only a real level gain opens the dialog, and only when mLevelTitles has an entry at the
        // new level index. A combine that adds score without a new level shows a toast.
        if (mNewLevel - mOldLevel > 0) {
            titleDetail?.let {
                it.mLevelTitles?.let {titles ->
                    if (titles.size > mNewLevel) {
                        val titleUpdateDialog = TitleUpdateDialog.newInstance(titles[mNewLevel].mTitleImg, titles[mNewLevel].isShimmer(), result)
                        titleUpdateDialog.show((activity as FragmentActivity?)?.supportFragmentManager, "LiveTitleUpdateDialog")
                    }
                }

            }
        } else {
            // Uses the application context so the toast does not depend on this fragment's
            // context.
            ToastHelper.showShort(BiliContext.application(), StringIds.live_center_title_factory_combine_success_tips)
        }
    }

    private fun setGrayscale(view: ImageView, grayscale: Boolean = true) {
        if (grayscale) {
            val matrix = ColorMatrix()
            // Saturation 0 turns the image grey; a null filter restores the normal colours.
            matrix.setSaturation(0f)
            view.colorFilter = ColorMatrixColorFilter(matrix)
        } else {
            view.colorFilter = null
        }
    }

    private fun reportGiftEggClick() {
        // setImmediately(true) asks the reporter to send this click right away.
        EventReporter.report(LiveClickEventTask.Builder().setImmediately(true)
                .setEventId("livecenter_titlefactory_giftegg_cilck").build())
    }

    companion object {

        fun newInstance(tid: String): LiveTitleFactoryFragment {
            // The tid is stored in the arguments and read back in onCreate.
            return LiveTitleFactoryFragment().also {
                it.arguments = Bundle().also {
                    it.putString("tid", tid)
                }
            }
        }
    }
}

/** Spaces the materials apart: each row after the first starts space px after the one before. */
private class SpacingItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: position 0 gets no offset and positions 1 and up get space on the left.
        // NO_POSITION (-1), for a view being removed, also gets no offset.
        outRect.left = if (parent.getChildAdapterPosition(view) > 0) space else 0
    }
}

/** The popups dim the page while they show (setWindowAlpha(0.5f)); each dismiss brings it back. */
private class UpgradeDialogDismissListener(private val popup: ScoreSelectorPopup) : PopupWindow.OnDismissListener {
    override fun onDismiss() = popup.setWindowAlpha(1f)
}

/**
 * Level-count popup from showUpgradeByLevel; its dismiss restores full window alpha.
 */
private class LevelDialogDismissListener(private val popup: ScoreSelectorPopup) : PopupWindow.OnDismissListener {
    override fun onDismiss() = popup.setWindowAlpha(1f)
}

/**
 * Title picker from showTidPicker; its dismiss undoes the 0.5 alpha set when it opened.
 */
private class TidDialogDismissListener(private val window: TitleFactoryWindow) : PopupWindow.OnDismissListener {
    override fun onDismiss() = window.setWindowAlpha(1f)
}
