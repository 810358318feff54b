/*
 * Drives a live-room PK battle overlay by relaying values from view-model subjects into a battle
 * layout and a terminate-win view. Every observer is registered in init, ignores null values, and
 * most set their subject back to null after handling a value, so null acts as "already consumed".
 * The screen mode selects one of four lazily built layout-parameter sets. While the view is
 * started, a battle result is written to a local cache on an IO thread, and then a result page URL
 * is dispatched to the hybrid view model on the main thread. onDestroy removes the observers,
 * unsubscribes and destroys the layout.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import app.player.LiveLog
import common.R
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.pkwidget.view.LivePkBattleLayout
import com.bilibili.norraria.pkwidget.view.terminatetask.LiveBattleTerminateWinView
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.ShowStateEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getReportParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.norraria.norraria.liveweb.behavior.LiveBridgeLocalCache
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog

class LiveRoomBattleView(activity: LiveRoomActivityV3)
    : LiveRoomBaseView(activity), LogTagProvider {
    /**
     * Set to true in onStart and to false in onStop, and read only by battleCacheObserver, so a
     * result that arrives while the view is stopped is dropped instead of cached.
     */
    private var resumed = false
    /**
     * Kept so that onDestroy can unsubscribe from the show-state stream.
     */
    private var visibilitySubscription: Subscription? = null
    override fun getLogTag(): String = "LiveRoomBattleView"

    private val viewModel = rootViewModel.getViewModel<LiveRoomBattleViewModel>()

    private val mBattleContainer by bindViewFromFactory<RelativeLayout>(R.id.battle_container)

    private val mBattleView by bindViewFromFactory<LivePkBattleLayout>(R.id.battle_view)
    private val mTerminateView by bindViewFromFactory<LiveBattleTerminateWinView>(R.id.terminate_view)

    /**
     * Computed once at construction; applyScreenMode logs it and compares it with "hdpi" to choose
     * between the two vertical-fullscreen parameter sets.
     */
    private val dpiSeed = LiveApiClient.getDensityName(activity)

    /**
     * Each parameter set is built on first use and then reused; the last argument is 1, 2 or 3
     * depending on the set.
     */
    private val mVerticalThumbLayoutParams by lazy {
        LivePkBattleLayout.PkBattleLayoutParams(30, 10, 55, 83, 92, 161, 184, 50, 1)
    }

    private val mLandscapeLayoutParams by lazy {
        LivePkBattleLayout.PkBattleLayoutParams(140, 40, 152, 229, 240, 233, 269, 100, 2)
    }

    private val mVerticalFullLayoutParams by lazy {
        LivePkBattleLayout.PkBattleLayoutParams(250, 150, 55, 83, 92, 161, 184, 210, 3)
    }

    /**
     * Differs from mVerticalFullLayoutParams only in the first, second and sixth arguments
     * (220/250, 120/150, 169/161).
     */
    private val mHdpiVerticalFullLayoutParams by lazy {
        LivePkBattleLayout.PkBattleLayoutParams(220, 120, 55, 83, 92, 169, 184, 210, 3)
    }

    /**
     * Re-lays out the battle view for the new mode and puts the terminate view in compact mode
     * whenever the mode is not landscape.
     */
    private val screenModeObserver = Observer<PlayerScreenMode> {
        if (it != null) {
            applyScreenMode(it)
            mTerminateView.setCompactMode(!LiveEventReporter.isLandscape(it))
        }
    }

    /**
     * Clears the subject after showing the win; because null is ignored, the same win is not shown
     * a second time.
     */
    private val terminateWinObserver = Observer<BattleTerminateWin> {
        if (it != null) {
            mTerminateView.showWin(it)
            viewModel.terminateWinSubject.setValue(null)
        }
    }

    private val battleStatusObserver = Observer<Int> {
        if (it != null) {
            mBattleView.playStartAnim(it)
            viewModel.startSubject.setValue(null)
        }
    }

    /**
     * Reports the PK-line event only when the battle view goes from GONE to VISIBLE, so repeated
     * init info that arrives while it is already visible is not reported again.
     */
    private val pkBattleInfoObserver = Observer<LivePkBattleLayout.BattleInitInfo> {
        if (it != null) {
            if (mBattleView.visibility == View.GONE) {
                showPkLine()
            }
            mBattleView.visibility = View.VISIBLE
            mBattleView.setPkBattleInfo(it)
            viewModel.initDataSubject.setValue(null)
        }
    }

    private val battleCountdownObserver = Observer<Int> {
        // Updates are skipped once the activity is finishing; in that case the subject is not
        // cleared and keeps its value.
        if (it != null && !activity.isFinishing) {
            mBattleView.playPrepareAnim(it)
            viewModel.prepareAnimSubject.setValue(null)
        }
    }

    private val battleTimeObserver = Observer<Triple<Long, Long, String>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.updateBestHelp(it.first, it.second, it.third)
            viewModel.updateVotesSubject.setValue(null)
        }
    }

    private val battleScoreObserver = Observer<Triple<Int, String, Float>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.showValueBonus(it.first, it.second, it.third)
            viewModel.valueBonusSubject.setValue(null)
        }
    }

    private val battleMessageObserver = Observer<Pair<Boolean, String>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.showPkHint(it.first, it.second)
            viewModel.giftBubbleSubject.setValue(null)
        }
    }

    private val battleStateObserver = Observer<Pair<Boolean, Int>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.showCritInfo(it.first, it.second)
            viewModel.critMsgSubject.setValue(null)
        }
    }

    private val battleResultObserver = Observer<Pair<Boolean, String>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.showOpposeCrit(it.first, it.second)
        }
    }

    private val battleProgressObserver = Observer<Pair<Int, Int>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.updateStatus(it.first, it.second)
            viewModel.statusSubject.setValue(null)
        }
    }

    private val battleSwitchObserver = Observer<Triple<Int, Int, Pair<Long, Long>>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.updatePkState(it.first, it.second, it.third.first, it.third.second)
            viewModel.freezeSubject.setValue(null)
        }
    }

    private val battleDetailObserver = Observer<Triple<Boolean, Int, Int>> {
        if (it != null && !activity.isFinishing) {
            mBattleView.changePkStatus(it.first, it.second, it.third)
            viewModel.switchModeSubject.setValue(null)
        }
    }

    /**
     * Destroys and hides the layout; the next init info then passes through the GONE branch and
     * triggers the report again.
     */
    private val battleFinishObserver = Observer<Boolean> {
        if (it != null && !activity.isFinishing) {
            mBattleView.destroy()
            mBattleView.visibility = View.GONE
            viewModel.destroyViewSubject.setValue(null)
        }
    }

    /**
     * The subject is cleared in both branches, but the result is cached only while the view is
     * started.
     */
    private val battleCacheObserver = Observer<Pair<String, Long>> {
        if (it != null) {
            if (resumed) {
                cacheBattleResult(it)
                viewModel.encodedResultSubject.setValue(null)
            } else {
                viewModel.encodedResultSubject.setValue(null)
            }
        }
    }

    /**
     * All subjects are bound before the initial screen mode is applied.
     */
    init {

        bindVisibilityEvents()
        bindScreenMode()
        bindPkBattleInfo()
        bindBattleCountdown()
        bindBattleStatus()
        bindBattleTime()
        bindBattleScore()
        bindBattleMessage()
        bindBattleProgress()
        bindBattleDetail()
        bindBattleFinish()
        bindBattleCache()
        bindBattleSwitch()
        bindTerminateWin()
        bindBattleResult()
        bindBattleState()

        // Throws a NullPointerException if screenMode has no value yet when the view is
        // constructed.
        applyScreenMode(rootViewModel.roomData.screenMode.getValue()!!)

    }

    private fun applyScreenMode(mode: PlayerScreenMode) {
        if (LiveLog.isForceLog()) {
            BLog.d(getLogTag(), "current dpi is $dpiSeed")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(getLogTag(), "current dpi is $dpiSeed")
        }

        // Any mode that is not listed falls back to the vertical-thumb parameters, the same as
        // VERTICAL_THUMB.
        val params = when (mode) {
            PlayerScreenMode.LANDSCAPE -> mLandscapeLayoutParams
            PlayerScreenMode.VERTICAL_FULLSCREEN -> if (dpiSeed == "hdpi") mHdpiVerticalFullLayoutParams else mVerticalFullLayoutParams
            PlayerScreenMode.VERTICAL_THUMB -> mVerticalThumbLayoutParams
            else -> mVerticalThumbLayoutParams
        }

        mBattleView.setPkBattleLayoutParams(params)
    }

    //region observers
    private fun bindVisibilityEvents() {
        // Keeps only ShowStateEvent items from the shared stream and shows or hides the whole
        // container; errors go to MainRxErrorLogger.
        visibilitySubscription = viewModel.roomData.serializedRxData.subject.filter { ShowStateEvent::class.java.isInstance(it) }.cast(ShowStateEvent::class.java)
            .subscribe(Action1 {
                mBattleContainer.visibility = if (it.show) View.VISIBLE else View.GONE
            }, MainRxErrorLogger)

        // Bound to the activity's lifecycle instead of observeForever; only a status of 0 forces
        // the container visible, and any other status leaves it unchanged.
        rootViewModel.roomData.liveStatus.observe(activity, "LiveRoomBattleView", Observer<Int> {
            if (it != null && it == 0) {
                mBattleContainer.visibility = View.VISIBLE
            }
        })
    }

    private fun bindBattleStatus() {
        viewModel.startSubject.observeForever("LiveRoomBattleView", battleStatusObserver)
    }


    private fun bindScreenMode() {
        rootViewModel.roomData.screenMode.observeForever("LiveRoomBattleView", screenModeObserver)
    }

    private fun bindPkBattleInfo() {
        viewModel.initDataSubject.observeForever("LiveRoomBattleView", pkBattleInfoObserver)
    }

    private fun bindBattleCountdown() {
        viewModel.prepareAnimSubject.observeForever("LiveRoomBattleView", battleCountdownObserver)
    }

    private fun bindBattleTime() {
        viewModel.updateVotesSubject.observeForever("LiveRoomBattleView", battleTimeObserver)
    }

    private fun bindBattleScore() {
        viewModel.valueBonusSubject.observeForever("LiveRoomBattleView", battleScoreObserver)
    }

    private fun bindBattleMessage() {
        viewModel.giftBubbleSubject.observeForever("LiveRoomBattleView", battleMessageObserver)
    }

    private fun bindBattleProgress() {
        viewModel.statusSubject.observeForever("LiveRoomBattleView", battleProgressObserver)
    }

    private fun bindBattleSwitch() {
        viewModel.freezeSubject.observeForever("LiveRoomBattleView", battleSwitchObserver)
    }

    private fun bindBattleDetail() {
        viewModel.switchModeSubject.observeForever("LiveRoomBattleView", battleDetailObserver)
    }

    private fun bindBattleFinish() {
        viewModel.destroyViewSubject.observeForever("LiveRoomBattleView", battleFinishObserver)
    }

    private fun bindBattleCache() {
        viewModel.encodedResultSubject.observeForever("LiveRoomBattleView", battleCacheObserver)
    }

    private fun bindBattleState() {
        viewModel.critMsgSubject.observeForever("LiveRoomBattleView", battleStateObserver)
    }

    private fun bindBattleResult() {
        viewModel.antiCritGiftSubject.observeForever("LiveRoomBattleView", battleResultObserver)
    }

    private fun bindTerminateWin() {
        viewModel.terminateWinSubject.observeForever("LiveRoomBattleView", terminateWinObserver)
    }


    /**
     * it.first is the value to cache and it.second is the battle id; for example, Pair("x", 42L)
     * stores "x" and then dispatches a URL ending with battleId=42&roomId=<room id>.
     */
    private fun cacheBattleResult(it: Pair<String, Long>) {
        Observable.just(it)
            .map {
                // The cache write runs inside map, so subscribeOn(Schedulers.io()) keeps it off
                // the main thread.
                LiveBridgeLocalCache(activity).put("live-app-battle.battle-result", it.first)
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(getLogTag(), "set cache -> ${it.first}")
                }
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // appendQueryParameter encodes each value and adds it after the query that is
                // already in the base URL.
                val url = Uri.parse("https://live.bilibili.com/p/html/live-app-battle/u-result.html?is_live_half_webview=1&hybrid_biz=live-app-battle-u-result&battle_version=2&hybrid_half_ui=1,5,100p,100p,ffffff,0,30,0,0,1;2,5,100p,100p,ffffff,0,30,0,0,1;3,5,100p,100p,ffffff,0,30,0,0,1;")
                    .buildUpon()
                    .appendQueryParameter("battleId", it.second.toString())
                    .appendQueryParameter("roomId", rootViewModel.roomData.roomId.toString())
                    .toString()

                // The URL is dispatched only after the cache write has succeeded, because an error
                // in map skips this block.
                val hybridVM = rootViewModel.getViewModel<LiveRoomHybridViewModel>()
                hybridVM.dispatchUriEvent.setValue(UrlRequest(url))
            }, {
                // Errors are only logged; nothing is dispatched and nothing is retried.
                if (LiveLog.isLevelEnabled(1)) {
                    if (it == null) {
                        BLog.e(getLogTag(), "set battle result cache error")
                    } else {
                        BLog.e(getLogTag(), "set battle result cache error", it)
                    }
                }
            })
    }

    private fun showPkLine() {
        // Builds the report parameters from the room id parameters and sends them with the PK-line
        // show event.
        val report = rootViewModel.getReportParams(getRoomIdParams())
        LiveEventReporter.reportCommonEvent("chaosfight_pkline_show",report )
    }

    //endregion
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        resumed = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        resumed = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Removes each forever observer from its subject; the liveStatus observer is tied to the
        // activity lifecycle and is not removed here.
        rootViewModel.roomData.screenMode
            .removeObserver(screenModeObserver)
        viewModel.startSubject.removeObserver(battleStatusObserver)
        viewModel.initDataSubject.removeObserver(pkBattleInfoObserver)
        viewModel.prepareAnimSubject.removeObserver(battleCountdownObserver)
        viewModel.updateVotesSubject.removeObserver(battleTimeObserver)
        viewModel.valueBonusSubject.removeObserver(battleScoreObserver)
        viewModel.giftBubbleSubject.removeObserver(battleMessageObserver)
        viewModel.statusSubject.removeObserver(battleProgressObserver)
        viewModel.freezeSubject.removeObserver(battleSwitchObserver)
        viewModel.switchModeSubject.removeObserver(battleDetailObserver)
        viewModel.destroyViewSubject.removeObserver(battleFinishObserver)
        viewModel.encodedResultSubject.removeObserver(battleCacheObserver)

        viewModel.critMsgSubject.removeObserver(battleStateObserver)
        viewModel.antiCritGiftSubject.removeObserver(battleResultObserver)
        viewModel.terminateWinSubject.removeObserver(terminateWinObserver)
        visibilitySubscription?.unsubscribe()

        // The layout is destroyed after the observers are removed, and super.onDestroy is called
        // last.
        mBattleView.destroy()
        super.onDestroy(owner)
    }


    /**
     * Shared error handler for the show-state subscription; it logs the error message and swallows
     * the error, so the subscription gets no other error handling.
     */
    object MainRxErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", "handle ${ShowStateEvent::class.java.simpleName} onerror:${t?.message}")
            }
        }
    }

}
