/*
 * Drives the quality chooser in the player: showQualityMenu builds a RecyclerView inside a
 * PopupWindow on first use, binds the adapter's PlayIndex list and shows it at the anchor stored
 * by onQualityClick, so nothing appears until that anchor is set. The quality label's tag holds
 * the raw description set by setQualityDescription; qualityTag reads it back, and isAutoMode and
 * findCurrentIndex work out the highlighted row from it. onSwitchResult and onSwitchFailed update
 * selectedPlayIndex and manualSelection after a switch, then refresh the label. showFourKTip and
 * hideFourKTip add and remove a bubble in the controller container, shown only while a stored
 * preference flag is false.
 */
package tv.danmaku.biliplayer.features.quality

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import player.AppResources
import app.player.PlayerParamsHelper3
import app.player.PlayerSettings
import com.bilibili.lib.media.resource.PlayIndex
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper
import tv.danmaku.biliplayer.features.helper.VideoDetailPreferences
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter
import tv.danmaku.biliplayer.features.report.ReportHelper
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class QualityMenu(private val playerAdapter: QualitySwitchablePlayerAdapter?, private val listener: QualityItemSelectListener?) : DemandLandscapeController.QualitySelector, QualityItemSelectListener {
    companion object

    /**
     * These views are created once and reused across shows; release nulls recyclerView and
     * popupWindow so the next show builds them again.
     */
    private var recyclerView: RecyclerView? = null
    private var qualityAdapter: QualityAdapter? = null
    private var popupWindow: PopupWindow? = null
    private var qualityText: TextView? = null
    private var anchorView: View? = null
    /**
     * When true, showQualityMenu reloads selectedPlayIndex from the current PlayIndex, and a
     * successful switch stores the matching PlayIndex instead of clearing it.
     */
    var manualSelection = false
    /**
     * While non-null, updateQualityText shows the auto-mode string instead of the playing
     * quality's description.
     */
    private var selectedPlayIndex: PlayIndex? = null
    /**
     * Gates the toasts in onSwitchResult; onItemSelected sets it back to true before each user
     * choice.
     */
    var showSwitchTip = true
    private var tip4kView: View? = null
    /**
     * -1 means the right navigation bar width has not been queried yet, so it is queried at most
     * once per instance.
     */
    private var navigationBarWidth = -1

    fun setSelectedPlayIndex(playIndex: PlayIndex?) {
        selectedPlayIndex = playIndex
    }

    fun showQualityMenu() {
        if(playerAdapter != null && playerAdapter.activity != null) {
            val activity = playerAdapter.activity
            val list = PlayerAdapterHelper.getPlayIndexList(playerAdapter)
            // Only an empty list stops here; a null list still goes on and is passed to bindData
            // as null.
            if(list != null && list.isEmpty()) {
                return
            }
            if(manualSelection) {
                selectedPlayIndex = PlayerAdapterHelper.getCurrentPlayIndex(playerAdapter)
            }
            // Computed before any view is built; it is -1 in auto mode and 0 when no description
            // matches the label's tag.
            val currentIdx = findCurrentIndex(list)
            // The popup is only created together with the list view, so after release both are
            // rebuilt and the adapter is fetched again.
            if(recyclerView == null) {
                val view = LayoutInflater.from(activity).inflate(AppResources.Layouts.bplayer_quality_list, null, false)
                recyclerView = view.findViewById(AppResources.Ids.recycler)
                // Reverse layout puts the first item at the bottom of the list.
                recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
                qualityAdapter = playerAdapter.getQualityAdapter()
                qualityAdapter?.setAutoIndex(selectedPlayIndex)
                recyclerView?.adapter = qualityAdapter
                if(popupWindow == null) {
                    popupWindow = PlayerPopupHelper.createPopupWindowWithView(playerAdapter.currentScreenMode, view)
                    popupWindow?.setOnDismissListener({
                        popupWindow?.isFocusable = false
                    })
                }
            }
            // The list is rebound on every show, so changes made since the last show are picked
            // up, and the auto index is set again because manualSelection may have just replaced
            // selectedPlayIndex.
            qualityAdapter?.setListener(this)
            qualityAdapter?.bindData(playerAdapter, list, currentIdx)
            qualityAdapter?.setAutoIndex(selectedPlayIndex)
            qualityAdapter?.notifyDataSetChanged()
            // Without an anchor from onQualityClick the list is bound but never shown.
            if(popupWindow != null && anchorView != null) {
                PlayerPopupHelper.showPopupWindow(popupWindow!!, playerAdapter.currentScreenMode, anchorView!!)
            }
        }

    }

    override fun onItemSelected(selected: QualityState, index: Int) {
        // Selections are dropped when no listener was given; otherwise the next switch result will
        // toast again.
        if (listener != null){
            showSwitchTip = true
            listener.onItemSelected(selected, index)
        }
    }

    fun dismissDelayed(){
        // Closes the menu 100 ms later through the adapter; with no adapter it does nothing.
        playerAdapter?.postDelay(Runnable {
            dismissMenu()
        }, 100)
    }

    fun dismissMenu(){
        if (playerAdapter != null && playerAdapter.activity != null && popupWindow != null && popupWindow!!.isShowing){
            popupWindow!!.dismiss()
        }
    }

    /**
     * qualityAdapter is kept, but it is replaced by a fresh one when the next show rebuilds the
     * views.
     */
    fun release(){
        recyclerView = null
        if(popupWindow!=null){
            popupWindow!!.dismiss()
            popupWindow = null
        }
        hideFourKTip()
    }

    /**
     * Returns -1 in auto mode; otherwise the loop never breaks, so duplicates give the last match.
     * A tag of "1080P" over descriptions 360P, 720P, 1080P gives 2.
     */
    private fun findCurrentIndex(playIndexes: List<PlayIndex>?): Int {
        var result = 0
        if(isAutoMode()) {
            result = -1
        } else if(playIndexes != null) {
            val tag = qualityTag
            var i = 0
            val size = playIndexes.size
            while (i < size) {
                if(tag == playIndexes[i].description) {
                    result = i
                }
                i++
            }
        }
        return result
    }

    override fun updateQualityLabel(qualityText: TextView?) {
        this.qualityText = qualityText
        updateQualityText()
    }

    /**
     * The report runs before the new label is stored, so it reads the tag of the previously bound
     * label.
     */
    override fun onQualityClick(qualityText: TextView?, anchorView: View?) {
        ReportHelper.PlayerEventReporter.reportQualityMenuClick(playerAdapter, getExpectedQualityString())
        this.qualityText = qualityText
        this.anchorView = anchorView
        playerAdapter?.hideMediaControllers()
        playerAdapter?.showMediaQualityOptions()
    }

    fun updateQualityText() {
        // When PlayerSettings reports disabled, the label is left untouched.
        if (!PlayerSettings.isDisabled() && playerAdapter != null && playerAdapter.playerParamsHolder != null) {
            var description = playerAdapter.playerIndex?.description
            if(selectedPlayIndex != null) {
                description = PlayerAdapterHelper.getAppString(AppResources.Strings.player_quality_switch_mode_auto)
            }
            // A label with no playable resource or no description is hidden, using the same
            // adapter post as the visible path.
            if(hasPlayableResource() && !TextUtils.isEmpty(description)) {
                setQualityDescription(description ?: "")
            } else {
                playerAdapter.post(Runnable{
                    this.qualityText?.visibility = View.GONE
                })
            }


        }
    }

    /**
     * The tag keeps the raw description that qualityTag reads back, while the text shows
     * pickDescription's form, so the two can differ.
     */
    fun setQualityDescription(desc: String) {
        playerAdapter?.post(Runnable {
            this@QualityMenu.qualityText?.setTag(desc)
            this@QualityMenu.qualityText?.text = PlayerAdapterHelper.pickDescription(desc)
            // Expanded mode uses INVISIBLE, which keeps the label's layout space, rather than
            // GONE.
            if (!PlayerUgcVideoViewModel.isExpanded(playerAdapter!!.activity)) {
                this@QualityMenu.qualityText?.visibility = View.VISIBLE
            } else {
                this@QualityMenu.qualityText?.visibility = View.INVISIBLE
            }
        })
        // The refresh event is sent at once, not from inside the posted runnable.
        playerAdapter?.postEvent("DemandPlayerEventOnMediaQualityRefreshed")
    }

    /**
     * Every step of the params chain must be non-null, and resolve params from "downloaded" count
     * as not playable, so the label is hidden for them.
     */
    private fun hasPlayableResource(): Boolean {
        val paramsHolder = playerAdapter?.playerParamsHolder
        return paramsHolder?.params != null
                && paramsHolder.params?.videoParams != null
                && paramsHolder.params.videoParams.mediaResource != null
                && paramsHolder.params.videoParams.mediaResource.getPlayIndex() != null
                && paramsHolder.params.videoParams.getResolveParams().mFrom != "downloaded"
    }

    /**
     * Gives "automatic" in auto mode, the expected quality number as text otherwise, and "error"
     * when the params or resolve params are missing.
     */
    fun getExpectedQualityString(): String {
        if (isAutoMode()) {
            return "automatic"
        } else {
            return playerAdapter?.playerParams?.let { it.videoParams.resolveParams }?.let {
                it.mExpectedQuality.toString()
            } ?: "error"
        }
    }

    /**
     * Matching is by substring, so any tag that contains the auto1 string counts as auto mode.
     */
    private fun isAutoMode(): Boolean {
        val autoTag = PlayerAdapterHelper.getAppString(AppResources.Strings.player_quality_switch_mode_auto1)
        return qualityTag.contains(autoTag)
    }

    private val qualityTag: String
        get() {
            // Empty when no label is bound or its tag is not a String.
            return (qualityText?.tag as? String) ?: ""
        }

    fun onSwitchResult(succ: Boolean, qn: Int) {
        if (playerAdapter != null) {
            // A successful automatic switch clears selectedPlayIndex, so the label falls back to
            // the playing quality's description.
            if(succ) {
                PlayerAdapterHelper.switchQuality(playerAdapter, qn)
                if(manualSelection) {
                    selectedPlayIndex = PlayerAdapterHelper.findPlayIndexByQuality(playerAdapter, qn)
                } else {
                    selectedPlayIndex = null
                    if (showSwitchTip) {
                        val desc = String.format(PlayerAdapterHelper.getAppString(AppResources.Strings.player_switch_quality_success_fmt), PlayerAdapterHelper.getQualityDescription(playerAdapter, qn))
                        PlayerAdapterHelper.postToast(playerAdapter, desc)
                    }
                }
            } else {
                if (showSwitchTip) {
                    val desc = String.format(PlayerAdapterHelper.getAppString(AppResources.Strings.player_switch_quality_success_fmt), PlayerAdapterHelper.getQualityDescription(playerAdapter, qn))
                    PlayerAdapterHelper.postToast(playerAdapter, desc)
                }
            }
            updateQualityText()
        }
    }

    /**
     * Only an unforced switch acts here: it switches to qn, and turns manual selection on when a
     * PlayIndex was chosen; the label is refreshed in every case.
     */
    fun onSwitchFailed(switched: Boolean, qn: Int) {
        if (playerAdapter != null) {
            if(switched) {
                if(!manualSelection) {
                    PlayerAdapterHelper.switchQuality(playerAdapter, qn)
                    if(selectedPlayIndex != null) {
                        manualSelection = true
                    }
                    PlayerAdapterHelper.postSwitchQuality(playerAdapter, AppResources.Strings.player_switch_quality_failed)
                }
            }
            updateQualityText()
        }
    }

    fun showFourKTip() {
        if (playerAdapter != null) {
            val activity = playerAdapter.activity
            if (activity != null) {
                // The flag is written true right after the bubble is added, so it appears at most
                // once per preference store.
                val hasShowTip = VideoDetailPreferences.getValue("Player_Quality_Switch_Quality_4k_Tip", false) as Boolean
                if (!hasShowTip) {
                    if (playerAdapter.isInVerticalThumbScreenMode()) {
                        hideFourKTip()
                        return
                    }
                    val uhdSupported = PlayerParamsHelper3.isUhdSupported()
                    // Needs UHD support and a 4K entry, and in landscape playback a
                    // currentPosition of at least 500.
                    if(uhdSupported && PlayerAdapterHelper.hasFourKQuality(playerAdapter)
                            && (!PlayerSettings.PlaybackSettings.isLandscapePlaying(playerAdapter.context) || playerAdapter.currentPosition >= 500)){
                        // The bubble is only placed once a label is bound, and only in a
                        // FrameLayout container.
                        if (qualityText != null) {
                            if (tip4kView == null) {
                                tip4kView = View.inflate(activity, AppResources.Layouts.bplayer_layout_4k_tip_bubble, null)
                            }
                            if (navigationBarWidth == -1) {
                                navigationBarWidth = NaviHiderPlayerAdapter.getRightNavigationBarWidth(activity)
                            }
                            val viewGroup = playerAdapter.controllerContainer
                            if (viewGroup is FrameLayout) {
                                // Margins are 32/110 dp in vertical full
                                // screen and 18/42 dp otherwise.
                                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                lp.gravity = Gravity.RIGHT or Gravity.BOTTOM
                                lp.rightMargin = PlayerAdapterHelper.dpToPx(activity, if (playerAdapter!!.isInVerticalFullScreenMode) 32.0f else 18.0f)
                                lp.bottomMargin = PlayerAdapterHelper.dpToPx(activity, if (playerAdapter!!.isInVerticalFullScreenMode) 110.0f else 42.0f)
                                // Removing the bubble before addView matters because addView
                                // rejects a view that already has a parent.
                                if (viewGroup.indexOfChild(tip4kView) > 0) {
                                    viewGroup.removeView(tip4kView)
                                }
                                viewGroup.addView(tip4kView, lp)
                                VideoDetailPreferences.putValue("Player_Quality_Switch_Quality_4k_Tip", true)
                            }
                        }
                    }
                }
            }
        }
    }

    fun hideFourKTip() {
        if (playerAdapter != null && playerAdapter.activity != null) {
            if (tip4kView != null) {
                val group = playerAdapter.controllerContainer
                if (group is FrameLayout) {
                    group.removeView(tip4kView)
                }
                // Clearing the reference makes the next showFourKTip inflate a fresh bubble; with
                // no adapter or activity, the old reference is kept.
                tip4kView = null
            }
        }
    }

    fun updateTipPadding(vararg datas: Any?) {
        if (playerAdapter != null
                && tip4kView != null
                && datas.isNotEmpty()
                && !playerAdapter.isInVerticalThumbScreenMode()) {
            // The entries must be Int or the cast throws. A first value of 0 with exactly five
            // entries applies the next four as padding, so (0, 10, 0, 24, 0) gives left 10 and
            // right 24. A 0 with any other count leaves the padding unchanged, and a non-zero
            // value clears it.
            if ((datas[0] as Int) == 0) {
                if (datas.size == 5) {
                    val left = datas[1] as Int
                    val top = datas[2] as Int
                    val right = datas[3] as Int
                    val bottom = datas[4] as Int
                    tip4kView?.setPadding(left, top, right, bottom)
                }
            } else {
                tip4kView?.setPadding(0, 0, 0, 0)
            }
        }
    }
}
