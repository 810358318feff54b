/*
 * Shows one paged game ranking whose kind comes from the "type" argument. createRequest picks the
 * API call by rankType and starts it with a PageCallback, and createAdapter3 builds a RankAdapter
 * with the same type. Each item holder gets an action listener that sends a click report, coded by
 * rankType, before it opens details, shows payment, or books. The fragment listens on the global
 * event bus from onSafeCreate until releaseResources. It resets the list when the login state
 * changes or when the parent tab forwards load events.
 */
package app.player

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import com.bilibili.biligame.api.BiligameHotGame
import com.bilibili.biligame.report.ReportHelper
import com.bilibili.biligame.ui.GameCenterHomeActivity
import com.bilibili.biligame.ui.PageStateListener
import com.bilibili.biligame.ui.pay.PayDialog
import com.bilibili.biligame.web.JavaScriptParams
import com.bilibili.biligame.widget.BaseListAdapter
import com.bilibili.biligame.widget.GameListItemHolder
import com.bilibili.game.service.bean.DownloadInfo
import com.bilibili.lib.account.BiliAccount
import com.squareup.otto.Subscribe

class RankListFragment2 : BaseGameListFragment(), PageStateListener {
    /**
     * Set from the arguments in onSafeCreate, and stays 0, the hot ranking, when there are none.
     */
    private var rankType: Int = 0
    /**
     * Login state captured at create time, then compared on each resume to detect a sign-in or
     * sign-out.
     */
    private var loggedIn: Boolean = false
    override fun createAdapter(): BaseListAdapter<*> {
        return createAdapter3()
    }

    /**
     * Checks the parent fragment's tag against the activity's target tab
     * to decide whether this inner fragment should be reported on or not.
     */
    override fun isReportEnabled(): Boolean {
        // Returns true only once reportStarted is set, the host is GameCenterHomeActivity, and the
        // parent fragment's tag is that activity's target tab. Any other host returns false.
        if (reportStarted && activity is GameCenterHomeActivity) {
            if ((activity as GameCenterHomeActivity).isTargetTab(parentFragment?.tag)) {
                return true
            }
        }
        return false
    }

    override fun onSafeCreate(savedInstanceState: Bundle?) {
        super.onSafeCreate(savedInstanceState)
        val bundle: Bundle? = getArguments()
        if (bundle != null) {
            rankType = bundle.getInt("type")
        }
        // Registered here and unregistered in releaseResources, so the pair spans the fragment's
        // whole life.
        GlobalEventBus.getInstance().register(this)
        loggedIn = BiliAccount.get(getContext()).isLoggedIn()
    }

    override fun onSafeResume() {
        super.onSafeResume()
        val currentLoggedIn: Boolean = BiliAccount.get(getContext()).isLoggedIn()
        // The list is reloaded only while visible and after a state change. During a load,
        // loggedIn is left unchanged, so the next resume detects the change again.
        if (userVisibleHint && currentLoggedIn != loggedIn) {
            if (!isLoading) {
                loggedIn = currentLoggedIn
                resetList()
            }
        }
    }

    override fun releaseResources() {
        super.releaseResources()
        GlobalEventBus.getInstance().unregister(this)
    }

    @Subscribe
    fun onEventNotify(list: ArrayList<JavaScriptParams.NotifyInfo>) {
        // Receives NotifyInfo lists posted on the bus and hands them to handleNotify.
        handleNotify(list)
    }

    protected override fun createRequest(page: Int, pageSize: Int, isDirection: Boolean): ApiCall<*> {
        // Type 3 requests the B index ranking. Unknown types fall back to the hot ranking,
        // matching the adapter's fallback to the plain row.
        val call = when (rankType) {
            0 -> {
                apiService.getRankHot(page, pageSize)
            }
            1 -> {
                apiService.getRankOrder(page, pageSize)
            }
            2 -> {
                apiService.getRankTop(page, pageSize)
            }
            3 -> {
                apiService.getRankBIndex(page, pageSize)
            }
            else -> {
                apiService.getRankHot(page, pageSize)
            }
        }
        @Suppress("UNCHECKED_CAST")
        (call as ApiCall<Any?>).enqueue(PageCallback(this, page, pageSize) as retrofit2.Callback<Any?>)
        return call
    }

    protected override fun createAdapter3(): BaseGameListFragment.GameListAdapter<*> {
        // Passing rankType keeps the row layout in step with the request type.
        return RankAdapter(rankType, this)
    }

    override fun onViewHolderCreated(holder: CallbackViewHolder?) {
        // Only GameListItemHolder instances get the action listener.
        if (holder is GameListItemHolder<*>) {
            (holder as GameListItemHolder<*>).setActionListener(object : GameListItemHolder.GameActionListener() {
                override fun onDetailClick(game: BiligameHotGame) {
                    // The report code depends on rankType, and only type 3 sets a module name. The
                    // game then opens with source 66014 for type 3 and 0 for the others.
                    if (rankType == 0) {
                        ReportHelper.getInstance(getContext()).setGaData("1270104").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 1) {
                        ReportHelper.getInstance(getContext()).setGaData("1270504").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 2) {
                        ReportHelper.getInstance(getContext()).setGaData("1270204").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 3) {
                        ReportHelper.getInstance(getContext()).setGaData("1270604").setModule("track-bilibilirank").setValue(game.gameBaseId.toString()).reportClick()
                    }
                    GameNavigator.openHotGameWithSource(getContext(), game, if (rankType == 3) 66014 else 0)
                }

                override fun onPayClick(game: BiligameHotGame) {
                    val account: BiliAccount = BiliAccount.get(getContext())
                    // A logged-out user is sent to login with request code 100, and no click
                    // report is sent.
                    if (account.isLoggedIn()) {
                        if (rankType == 0) {
                            ReportHelper.getInstance(getContext()).setGaData("1270103").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 1) {
                            ReportHelper.getInstance(getContext()).setGaData("1270503").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 2) {
                            ReportHelper.getInstance(getContext()).setGaData("1270203").setModule("").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 3) {
                            ReportHelper.getInstance(getContext()).setGaData("1270603").setModule("track-bilibilirank").setValue(game.gameBaseId.toString()).reportClick()
                        }
                        val dialog = PayDialog(getActivity(), game)
                        // The fragment itself receives the payment result.
                        dialog.setPayCallback(this@RankListFragment2)
                        dialog.show()
                    } else {
                        GameNavigator.openLogin(getContext(), 100)
                    }
                }

                override fun onDownloadClick(game: BiligameHotGame, downloadInfo: DownloadInfo) {
                    if (rankType == 0) {
                        ReportHelper.getInstance(getContext()).setGaData("1270102").setModule("track-sellwellrank-dl").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 1) {
                        ReportHelper.getInstance(getContext()).setGaData("1270502").setModule("track-expectationrank-dl").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 2) {
                        ReportHelper.getInstance(getContext()).setGaData("1270202").setModule("track-approvalrank-dl").setValue(game.gameBaseId.toString()).reportClick()
                    } else if (rankType == 3) {
                        // For type 3, the action button's text is compared with the update string
                        // so that update clicks and download clicks get different report codes.
                        if ((holder as GameListItemHolder<*>).actionButton.getText() == getContext()!!.getString(AppResources6.StringIds.game_status_text_update)) {
                            ReportHelper.getInstance(getContext()).setGaData("1270606").setModule("track-bilibilirank").setValue(game.gameBaseId.toString()).reportClick()
                        } else {
                            ReportHelper.getInstance(getContext()).setGaData("1270602").setModule("track-bilibilirank").setValue(game.gameBaseId.toString()).reportClick()
                        }
                    }
                }

                override fun onBookClick(game: BiligameHotGame) {
                    // A report is sent only when handleBooking returns true.
                    if (GameStatusUtils.handleBooking(getContext(), game, this@RankListFragment2)) {
                        if (rankType == 0) {
                            ReportHelper.getInstance(getContext()).setGaData("1270101").setModule("track-sellwellrank-booking").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 1) {
                            ReportHelper.getInstance(getContext()).setGaData("1270501").setModule("track-expectationrank-booking").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 2) {
                            ReportHelper.getInstance(getContext()).setGaData("1270201").setModule("track-approvalrank-booking").setValue(game.gameBaseId.toString()).reportClick()
                        } else if (rankType == 3) {
                            ReportHelper.getInstance(getContext()).setGaData("1270601").setModule("track-bilibilirank").setValue(game.gameBaseId.toString()).reportClick()
                        }
                    }
                }
            })
        }
    }

    override fun canHandle(gameBaseId: Int): Boolean {
        if (rankType == 3) {
            // Type 3 uses its own report code, and every other type shares one.
            ReportHelper.getInstance(getContext()).setGaData("1270605").setModule("track-bilibilirank").setValue(gameBaseId.toString()).reportClick()
        } else {
            ReportHelper.getInstance(getContext()).setGaData("1270505").setModule("").setValue(gameBaseId.toString()).reportClick()
        }
        // Always returns false after reporting.
        return false
    }

    /**
     * must implement
     * handle PagedListFragment life cycles
     */
    override fun onLoadStart() {
        // The list is reset only when the recycler view exists, the page is visible, and refresh
        // is enabled.
        if (getRecyclerView() != null) {
            if (userVisibleHint && isRefreshEnabled()) {
                resetList()
            }
        }
    }

    override fun onLoadError() {
        val layout: SwipeRefreshLayout? = getRefreshLayout()
        if (layout != null) {
            // On error, only the refresh layout's drawing cache and animation are cleared. The
            // list is left as it is.
            layout.destroyDrawingCache()
            layout.clearAnimation()
        }
    }

    override fun onLoadFinish() {
        if (getRecyclerView() != null) {
            // Unlike onLoadStart, this resets whenever the recycler view exists, with no
            // visibility check.
            resetList()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): RankListFragment2 {
            val fragment = RankListFragment2()
            val bundle = Bundle()
            // Stored under "type", the key onSafeCreate reads back.
            bundle.putInt("type", type)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
