/*
 * Shows a dialog where the viewer picks one team member and a vote count for a match, then submits
 * the vote. onViewCreated wires the three adapters, refreshes the wallet and calls
 * requestMatchInfo, which shows loading and asks LiveRoomOperationViewModel to fetch match info.
 * The panel is filled when updateLolData or onLoadLolMatchInfoSuccess is called, or switched to
 * its error state by showErrorState. The chosen player id and vote count live in LplVotePanelUtil,
 * which the panel and every adapter read and write. The send button passes matchId, teamId and
 * those two shared values to requestLPLVote.
 */
package app.player

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveWalletManager
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveRoomOperationViewModel
import com.bilibili.norraria.videoliveplayer.utils.CountFormatter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.LoadingImageView

/**
 * Listens to wallet changes so the gold balance stays current while the views exist. Build it with
 * newInstance so that onCreate finds the screen mode argument.
 */
class LplVotePanel : LiveRoomDialogFragment(), LiveWalletManager.WalletChangeListener {
    private var numberRecyclerView: RecyclerView? = null
    private var sendTv: TextView? = null
    /**
     * Cost of one vote unit, taken from voteConfig on load; buildVoteHint multiplies it by the
     * chosen count.
     */
    private var price: Long = 0
    private var mainRecyclerView: RecyclerView? = null
    private var teamAdapter: LplTeamAdapter? = null
    /**
     * Stays -1 when there are no arguments, so isLandscape stays false and the portrait layout is
     * used.
     */
    private var screenMode = -1
    private var isLandscape = false
    private var loadingView: LoadingImageView? = null
    private var voteNotReadyTv: TextView? = null
    private var errorLayout: ViewGroup? = null
    private var errorActionTv: TextView? = null
    private var seedIcon: ImageView? = null
    private var goldBalance: TextView? = null
    private var goldSeedHint: TextView? = null
    private var closeIv: ImageView? = null
    private val numberAdapter = NumberSelectorAdapter()
    private var dismissListener: Releasable? = null
    /**
     * matchId is replaced on every load and teamId on every member click; both are sent with the
     * vote and hold -1 until then.
     */
    private var matchId = -1
    private var teamId = -1
    /**
     * First entry of voteNums from the last load. It is restored as the count whenever a player is
     * picked, and number clicks do not change it.
     */
    private var selectedNumber = -1
    private var matchInfo: NorraRiaActivityLOLMatchInfo? = null
    /**
     * Created once in onCreate and applied by buildVoteHint to each new hint.
     */
    private var grayColorSpan: ForegroundColorSpan? = null
    private var yellowColorSpan: ForegroundColorSpan? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the shared selection so a new panel does not open with a player or count chosen
        // earlier.
        LplVotePanelUtil.setSelectedPlayerId(-1)
        LplVotePanelUtil.setSelectedNum(-1)
        arguments?.apply {
            screenMode = getInt(KEY_SCREEN_MODE)
            isLandscape = screenMode == PlayerScreenMode.LANDSCAPE.ordinal
        }
        // Needs isLandscape, so it must come after the arguments are read.
        teamAdapter = LplTeamAdapter(isLandscape)

        grayColorSpan = ForegroundColorSpan(resources.getColor(R.color.live_daynight_text_color_gray_light_1))
        yellowColorSpan = ForegroundColorSpan(resources.getColor(R.color.live_lpl_guess_price_yellow))

        // Logging pattern used throughout: forced logging writes at debug level; otherwise it
        // writes at info level only when both INFO and DEBUG are enabled.
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onCreate(), bundle is null?:" + (savedInstanceState == null))
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onCreate(), bundle is null?:" + (savedInstanceState == null))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The matching removeListener call is in onDestroyView.
        LiveWalletManager.getInstance(activity as Activity).addListener(this)
        // inflate layout
        val view = inflater.inflate(R.layout.bili_app_lpl_vote_dialog, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onViewCreated(), bundle is null?:" + (savedInstanceState == null))
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onViewCreated(), bundle is null?:" + (savedInstanceState == null))
        }

        voteNotReadyTv = view.findViewById(R.id.vote_not_ready)
        errorLayout = view.findViewById(R.id.error_layout)
        errorActionTv = errorLayout?.findViewById(R.id.error_action)
        numberRecyclerView = view.findViewById(R.id.vote_number_recycler_view)
        mainRecyclerView = view.findViewById(R.id.recycler_main)
        loadingView = view.findViewById(R.id.loading)
        seedIcon = view.findViewById(R.id.seed_icon)
        goldBalance = view.findViewById(R.id.gold_balance)
        goldSeedHint = view.findViewById(R.id.gold_seed_hint)
        sendTv = view.findViewById(R.id.send)
        closeIv = view.findViewById(R.id.close)
        // Shows the cached gold at once; after refreshWallet, onWalletChanged replaces it.
        goldBalance?.let {
            val wallet = LiveWalletManager.getInstance(activity as Activity)
            it.setText(CountFormatter.formatCount(wallet.gold))
        }
        // Clicks in the nested member lists reach onMemberItemClicked through this listener, which
        // LplTeamAdapter hands to every member adapter it creates.
        teamAdapter?.setListener(object : TeamMemberCheckListener {
            override fun onMemberSelected(teamId: Int, playerId: Int) {
                onMemberItemClicked(teamId, playerId)
            }
        })
        mainRecyclerView?.adapter = teamAdapter
        numberAdapter.setListener(object : VoteNumberCheckedListener {
            override fun onNumberSelected(number: Int) {
                onNumberItemClick(number)
            }
        })
        numberRecyclerView?.adapter = numberAdapter
        // Retry hides the error layout and fetches again; requestMatchInfo shows the loading view.
        errorActionTv?.setOnClickListener {
            errorLayout?.visibility = View.GONE
            requestMatchInfo()
        }
        // Sends whatever is in the shared selection, which may still be -1 if nothing was picked.
        // It throws if the view model map has no LiveRoomOperationViewModel.
        sendTv?.setOnClickListener {
            val viewModel = rootViewModel.viewModelMap.get(LiveRoomOperationViewModel::class.java)
            if (viewModel is LiveRoomOperationViewModel) {
                viewModel.requestLPLVote(matchId, teamId, LplVotePanelUtil.getSelectedPlayerId(), LplVotePanelUtil.getSelectedNum())
            } else {
                throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
            }
        }

        // Runs after the adapters and listeners are in place, so the results have views to fill.
        LiveWalletManager.getInstance().refreshWallet()
        requestMatchInfo()
    }

    override fun onDestroyView() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onDestroyView()")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onDestroyView()")
        }
        LiveWalletManager.getInstance(activity as Activity).removeListener(this)
        super.onDestroyView()
    }

    /**
     * The title feature has to be requested before content is set, so it is done here, when the
     * dialog is created. A touch outside the dialog closes it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onCreateDialog, bundle is null?:" + (savedInstanceState == null))
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onCreateDialog, bundle is null?:" + (savedInstanceState == null))
        }
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onStart")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onStart")
        }
        super.onStart()

        // Window setup for both modes: no dim and a transparent, fullscreen window. Landscape
        // docks a 360dp-wide, full-height panel at the end edge. Portrait uses a full-width,
        // 340dp-high panel at the bottom, and only portrait makes the close button visible and
        // gives it a click handler.
        dialog!!.window?.let {
            it.setDimAmount(0f)
            it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            if (isLandscape) {
                it.setGravity(Gravity.END)
                it.setWindowAnimations(R.style.Live_Animation_SidePannel)
                it.setLayout(LiveEventReporter.dipToPx(it.context, 360f), WindowManager.LayoutParams.MATCH_PARENT)
            } else {
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.Live_Animation_PopPannel)
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, LiveEventReporter.dipToPx(it.context, 340f))
                closeIv?.visibility = View.VISIBLE
                closeIv?.setOnClickListener { dismissAllowingStateLoss() }
            }
        }
    }

    /**
     * Nothing is returned here. The panel stays in loading until onLoadLolMatchInfoSuccess or
     * showErrorState hides it.
     */
    private fun requestMatchInfo() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "start post LPLRequestMatchInfoEvent")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "start post LPLRequestMatchInfoEvent")
        }
        showLoading()
        val viewModel = rootViewModel.viewModelMap.get(LiveRoomOperationViewModel::class.java)
        if (viewModel is LiveRoomOperationViewModel) {
            viewModel.fetchLOLMatchInfo()
        } else {
            throw IllegalStateException(LiveRoomOperationViewModel::class.java.name + " was not injected !")
        }
    }

    /**
     * Only gold is shown; silver is ignored.
     */
    override fun onWalletChanged(gold: Long, silver: Long) {
        goldBalance?.text = CountFormatter.formatCount(gold)
    }

    /**
     * Clears both shared selections before applying fresh data. onLoadLolMatchInfoSuccess then
     * sets the count to the first voteNums entry again.
     */
    fun updateLolData(data: NorraRiaActivityLOLMatchInfo) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "updateLPLData:$data")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "updateLPLData:$data")
        }
        LplVotePanelUtil.setSelectedPlayerId(-1)
        LplVotePanelUtil.setSelectedNum(-1)
        onLoadLolMatchInfoSuccess(data)
    }

    /**
     * Teams are shown only when both status and voteConfig.status equal 1; any other value gives
     * the empty state. At most two teams are listed: with three teams, subList(0, 2) keeps the
     * first two, and an empty team list gives the empty state.
     */
    fun onLoadLolMatchInfoSuccess(lolData: NorraRiaActivityLOLMatchInfo) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onLoadLolMatchInfoSuccess, status:" + lolData.status + ", voteConfigStatus:" + lolData.voteConfig?.status)
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onLoadLolMatchInfoSuccess, status:" + lolData.status + ", voteConfigStatus:" + lolData.voteConfig?.status)
        }
        hideLoading()
        this.matchInfo = lolData
        matchId = lolData.matchId
        if (lolData.status == 1 && lolData.voteConfig?.status == 1) {
            val teamData = lolData.teamInfo
            if (teamData != null) {
                if (teamData.size >= 1) {
                    showTeamList()
                    teamAdapter?.setData(if (teamData.size > 2) teamData.subList(0, 2) else teamData)
                } else {
                    showEmptyState()
                }
            }

            // With voteNums [1, 5, 10], the default count becomes 1 and is stored as the shared
            // count. The hint is built for a count of 1 whatever the first entry is, so with price
            // 20 it shows a total of 20.
            if (lolData.voteConfig != null) {
                val nums = lolData.voteConfig.voteNums
                if (nums != null) {
                    if (nums.size > 0) {
                        selectedNumber = nums[0]
                        LplVotePanelUtil.setSelectedNum(selectedNumber)
                        numberAdapter.setData(nums)
                    }

                    // price is refreshed only when voteNums is non-null; otherwise the previous
                    // price stays.
                    price = lolData.voteConfig.price
                    goldSeedHint?.text = buildVoteHint(1)
                }
            }
        } else {
            showEmptyState()
        }
    }

    /**
     * Leaves the seed icon, balance and number list as they are; member clicks switch between
     * those.
     */
    private fun showTeamList() {
        mainRecyclerView?.visibility = View.VISIBLE
        voteNotReadyTv?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        sendTv?.visibility = View.VISIBLE
    }

    /**
     * Hides the send button and shows the seed icon and balance in place of the number list.
     */
    private fun showEmptyState() {
        mainRecyclerView?.visibility = View.GONE
        voteNotReadyTv?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        sendTv?.visibility = View.GONE
        showSeedIcon()
    }

    /**
     * Public so the fetch path can report a failure. Unlike the empty state, it also hides the
     * balance and the number list, leaving only the retry action.
     */
    fun showErrorState() {
        hideLoading()
        mainRecyclerView?.visibility = View.GONE
        voteNotReadyTv?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        sendTv?.visibility = View.GONE
        seedIcon?.visibility = View.GONE
        goldBalance?.visibility = View.GONE
        numberRecyclerView?.visibility = View.GONE
    }

    private fun showLoading() {
        loadingView?.startLoading()
        loadingView?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingView?.stopLoading()
        loadingView?.visibility = View.GONE
    }

    /**
     * Rebinding the team rows creates new member adapters, which read the shared player id. A
     * member picked earlier in the other team therefore loses its highlight.
     */
    fun onMemberItemClicked(teamId: Int, playerId: Int) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onMemberItemClicked, teamId:$teamId, playerId:$playerId")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onMemberItemClicked, teamId:$teamId, playerId:$playerId")
        }
        this.teamId = teamId
        teamAdapter?.notifyDataSetChanged()
        if (matchInfo ?. voteConfig != null) {
            val nums = matchInfo!!.voteConfig.voteNums
            if (nums != null && nums.size > 0) {
                // playerId is -1 when the click deselected the member. A pick restores the default
                // count and shows the number list. For example, if 10 was chosen and another
                // player is then picked, the count returns to voteNums[0]. A deselect forces the
                // count to 1 and shows the balance again.
                if (playerId != -1) {
                    LplVotePanelUtil.setSelectedNum(selectedNumber)
                    showNumberList()
                } else {
                    LplVotePanelUtil.setSelectedNum(1)
                    showSeedIcon()
                }
                // The hint follows the shared count, and rebinding the number rows moves their
                // highlight to match.
                goldSeedHint?.text = buildVoteHint(LplVotePanelUtil.getSelectedNum())
                numberAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showSeedIcon() {
        seedIcon?.visibility = View.VISIBLE
        goldBalance?.visibility = View.VISIBLE
        numberRecyclerView?.visibility = View.GONE
    }

    private fun showNumberList() {
        seedIcon?.visibility = View.GONE
        goldBalance?.visibility = View.GONE
        numberRecyclerView?.visibility = View.VISIBLE
    }

    /**
     * NumberViewHolder has already stored num as the shared count before calling this, so
     * rebinding the rows moves the highlight to it.
     */
    fun onNumberItemClick(num: Int) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onnUmItemClick(), num:$num")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onnUmItemClick(), num:$num")
        }
        goldSeedHint?.text = buildVoteHint(num)
        numberAdapter.notifyDataSetChanged()
    }

    /**
     * Builds a two-colour hint: the count text in gray, then the total price in yellow. For
     * example, num 5 with price 20 formats 100. If the fragment has no context, the builder is
     * returned empty. Int times Long gives a Long total.
     */
    private fun buildVoteHint(num: Int): SpannableStringBuilder {
        val ssb = SpannableStringBuilder("")
        val context = context
        if (context != null) {
            ssb.append(context.getString(R.string.live_lpl_vote_num, num))
            val endIndex = ssb.length
            ssb.setSpan(grayColorSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.append(context.getString(R.string.live_lpl_guess_price, CountFormatter.formatCount(num * price)))
            ssb.setSpan(yellowColorSpan, endIndex, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    /**
     * The released listener runs before the fragment finishes its own dismiss handling.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onDismiss()")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onDismiss()")
        }
        dismissListener?.release()
        super.onDismiss(dialog)
    }

    /**
     * A null listener is ignored and the earlier one is kept.
     */
    fun setDismissListener(listener: Releasable?) {
        listener ?. let {
            dismissListener = listener
        }
    }

    interface VoteNumberCheckedListener {
        fun onNumberSelected(number: Int)
    }

    interface TeamMemberCheckListener {
        fun onMemberSelected(teamId: Int, playerId: Int)
    }

    /**
     * Outer list with one row per team; each row holds a nested list of that team's members.
     * isLand only changes the row padding.
     */
    class LplTeamAdapter(private val isLand: Boolean) : RecyclerView.Adapter<LplTeamAdapter.TeamViewHolder>() {
        private lateinit var listener: TeamMemberCheckListener
        private var teams: List<NorraRiaActivityLOLMatchInfo.TeamInfo>? = null

        class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view)
            private val teamNameTv = itemView.findViewById<TextView>(R.id.team_name)
            private val teamLogoIv = itemView.findViewById<StaticImageView>(R.id.team_logo)

            fun bind(info: NorraRiaActivityLOLMatchInfo.TeamInfo, listener: TeamMemberCheckListener) {
                // An empty or null logo hides the image, and an empty name hides the name text.
                teamLogoIv.visibility = if (!TextUtils.isEmpty(info.teamLogo)) {
                    ImageLoader.getInstance().loadImage(info.teamLogo, teamLogoIv as ImageView)
                    View.VISIBLE
                } else {
                    View.GONE
                }
                teamNameTv.visibility = if (!TextUtils.isEmpty(info.teamName)) {
                    teamNameTv.text = info.teamName
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A new member adapter is made on every bind, so each rebind picks up the current
                // shared selection.
                val adapter = LplTeamMemberAdapter()
                adapter.setData(info)
                adapter.setListener(listener)
                recyclerView.adapter = adapter
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_lpl_vote_team_item, parent, false)
            val holder = TeamViewHolder(view)
            // Vertical padding is 12dp in landscape and 6dp in portrait; horizontal padding is
            // zero.
            val padding = LiveEventReporter.dipToPx(holder.itemView.context, if (isLand) 12f else 6f)
            holder.itemView.setPadding(0, padding, 0, padding)
            return holder
        }

        /**
         * The listener is lateinit, so setListener must be called before any row is bound.
         */
        override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
            if (teams != null) {
                holder.bind(teams!![position], listener)
            }
        }

        override fun getItemCount(): Int {
            return teams?.size ?: 0
        }

        fun setData(data: List<NorraRiaActivityLOLMatchInfo.TeamInfo>) {
            if (LiveLog.isForceLog()) {
                BLog.d(TAG, "LplTeamAdapter.setData, dataSize:" + data.size)
            } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
                BLog.i(TAG, "LplTeamAdapter.setData, dataSize:" + data.size)
            }
            teams = data
            notifyDataSetChanged()
        }

        fun setListener(listener: TeamMemberCheckListener) {
            this.listener = listener
        }
    }

    /**
     * Lists one team's players. Selection is not stored here; it is read from and written to
     * LplVotePanelUtil.
     */
    class LplTeamMemberAdapter : RecyclerView.Adapter<LplTeamMemberAdapter.MemberViewHolder>() {
        private lateinit var listener: TeamMemberCheckListener
        private var teamId = 0
        private var players: List<NorraRiaActivityLOLMatchInfo.TeamInfo.PlayersInfo>? = null

        class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val avatarIv = itemView.findViewById<StaticImageView>(R.id.avatar_face)
            private val avatarNameTv = itemView.findViewById<TextView>(R.id.avatar_name)
            fun bind(info: NorraRiaActivityLOLMatchInfo.TeamInfo.PlayersInfo, teamId: Int, listener: TeamMemberCheckListener) {
                ImageLoader.getInstance().loadImage(info.playerAvatar, avatarIv as ImageView)
                avatarNameTv.text = info.playerDes
                // The highlight comes from the shared id, so it is correct after any rebind.
                itemView.isSelected = LplVotePanelUtil.getSelectedPlayerId() == info.playerID
                itemView.setOnClickListener {
                    // Toggles the selection: with id 7 selected, clicking 7 gives -1 and clicking
                    // 9 gives 9.
                    LplVotePanelUtil.setSelectedPlayerId(if (LplVotePanelUtil.getSelectedPlayerId() != info.playerID) info.playerID else -1)
                    itemView.isSelected = LplVotePanelUtil.getSelectedPlayerId() == info.playerID
                    // Reports the new shared id, which is -1 after a deselect, along with this
                    // adapter's teamId.
                    listener.onMemberSelected(teamId, LplVotePanelUtil.getSelectedPlayerId())
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_lpl_vote_member_item, parent, false)
            return MemberViewHolder(view)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            // If the player list is null, the row is left unbound.
            val info = players?.get(position) ?: return
            holder.bind(info, teamId, listener)
        }

        override fun getItemCount(): Int {
            return players?.size ?: 0
        }

        fun setData(teamInfo: NorraRiaActivityLOLMatchInfo.TeamInfo) {
            if (LiveLog.isForceLog()) {
                BLog.d(TAG, "LplTeamMemberAdapter.setData," + "dataSize:" + teamInfo.playersInfo?.size + " ")
            } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
                BLog.i(TAG, "LplTeamMemberAdapter.setData," + "dataSize:" + teamInfo.playersInfo?.size + " ")
            }
            // teamId is updated even when playersInfo is null; in that case the previous players
            // stay.
            teamId = teamInfo.teamId
            if (teamInfo.playersInfo != null) {
                players = teamInfo.playersInfo
                notifyDataSetChanged()
            }
        }

        fun setListener(listener: TeamMemberCheckListener) {
            this.listener = listener
        }
    }

    /**
     * Lists the allowed vote counts. The highlighted count is the shared one, not state kept in
     * this adapter.
     */
    class NumberSelectorAdapter : RecyclerView.Adapter<NumberSelectorAdapter.NumberViewHolder>() {
        private lateinit var listener: VoteNumberCheckedListener
        private var numbers: ArrayList<Int>? = null

        class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val numberTv = itemView.findViewById<TextView>(R.id.vote_number)
            fun bind(num: Int, listener: VoteNumberCheckedListener) {
                numberTv.text = num.toString()
                itemView.isSelected = LplVotePanelUtil.getSelectedNum() == num
                itemView.setOnClickListener {
                    // Writes the shared count before notifying, so the panel's rebind highlights
                    // this row and clears the others.
                    if (LplVotePanelUtil.getSelectedNum() != num) {
                        LplVotePanelUtil.setSelectedNum(num)
                    }
                    listener.onNumberSelected(num)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_lpl_vote_number_selector_item, parent, false)
            return NumberViewHolder(view)
        }

        override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
            // If the number list is null, the row is left unbound.
            val number = numbers?.get(position)?: return
            holder.bind(number, listener)
        }

        override fun getItemCount(): Int {
            return numbers?.size ?: 0
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setData(data: ArrayList<Int>) {
            if (LiveLog.isForceLog()) {
                BLog.d(TAG, "NumSelectorAdapter.setData, dataSize:" + data.size)
            } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
                BLog.i(TAG, "NumSelectorAdapter.setData, dataSize:" + data.size)
            }
            numbers = data
            notifyDataSetChanged()
        }

        fun setListener(listener: VoteNumberCheckedListener) {
            this.listener = listener
        }
    }

    companion object {
        private const val TAG = "LiveLPLVotePanel"
        private const val KEY_SCREEN_MODE = "key_screen_mode"

        /**
         * Stores the screen mode in the arguments bundle; onCreate reads it back under
         * KEY_SCREEN_MODE.
         */
        fun newInstance(screenMode: Int): LplVotePanel {
            val fragment = LplVotePanel()
            val bundle = Bundle()
            bundle.putInt(KEY_SCREEN_MODE, screenMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
