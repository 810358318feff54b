/*
 * Shows a live room host's profile card as a dialog. The card must be handed in through setUpCard
 * before the view is created, because onViewCreated is the only place that binds it. Binding fills
 * the avatar, pendant, name with level, area, fans and room id. It then may add a horizontal honor
 * list and a battle rank list, and decides which "more" entries and bottom actions are visible.
 * All clicks go to one onClick, which reports through cardViewModel, routes to space, login,
 * follow, anchor description, rank pages or the report flow, and closes the card in most branches.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import app.player.LiveLog
import app.player.NightCoverOverlayProcessor
import app.player.NumberFormatter
import app.player.RankAdapter3
import app.player.LiveRoomRoutes
import app.player.ResourceIds6

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleHistoryRank
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpCard
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.LiveAnchorDescActivity
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.setting.LiveRoomCloseReportDialog
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import app.player.ScreenUtils
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.image.ImageLoader

import java.util.ArrayList

import tv.danmaku.android.log.BLog

/**
 * Relies on views and view models inherited from LiveUserCardDialog, such as photo, nickName,
 * cardViewModel and playViewModel. contentView is assigned in onCreateView, and every child lookup
 * below goes through it.
 */
class LiveUpCardFragment : LiveUserCardDialog(), View.OnClickListener, LogTagProvider {
    override val logTag get() = "LiveAppUpCardFragment"

    /**
     * Delegates behind the area label, room id and bottom more-info properties declared just after
     * them. They are first read in bindClickListeners, which runs from onViewCreated.
     */
    private val labelDelegate = ViewBindings.bindDialogView<LiveUpCardFragment, TextView>(this, ResourceIds6.Id.label)
    private val roomIdDelegate = ViewBindings.bindDialogView<LiveUpCardFragment, TextView>(this, ResourceIds6.Id.room_id)
    private val moreInfoDelegate = ViewBindings.bindDialogView<LiveUpCardFragment, TextView>(this, ResourceIds6.Id.more_info)

    private val mLabel by labelDelegate
    private val mRoomIdTv by roomIdDelegate
    private val mMoreInfo by moreInfoDelegate

    /**
     * Looked up only when the card has honor entries or rank entries respectively, so they stay
     * null otherwise and are only used through ?. calls.
     */
    private var secondMoreInfo: TextView? = null
    private var rankMoreInfo: TextView? = null

    /**
     * Set to true in bindCard when rank entries exist; adjustLandscapeLayout reads it together
     * with hasGlory.
     */
    private var hasRankInfo: Boolean = false
    private var uid: Long = 0
    /**
     * Card data supplied by setUpCard; bindCard, hasRankOrGlory, hasGlory and the rank more click
     * all read it.
     */
    private var upCard: NorraRiaUpCard? = null
    private var viewCreated: Boolean = false
    private var isPkCard: Boolean = false
    /**
     * Holds the last name passed to formatText, or "--" when that name was null.
     */
    private var areaText: String = ""

    // Builds the message only when info logging is enabled
    private inline fun logI(message: () -> String) {
        // Nothing is built or logged unless LiveLog reports level 3 enabled. A message lambda that
        // throws is logged as an error, and an empty string is written instead.
        if (LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, text ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Missing arguments or a missing pk_card flag leave isPkCard false. When true, it later
        // hides every more entry and sends tip-off to the snapshot path.
        if (args != null && args.getBoolean("pk_card")) {
            isPkCard = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceIds6.Layout2.bili_app_fragment_author_card, container, false)
        // Kept in contentView because onStart, bindCard and adjustLandscapeLayout look up child
        // views from it rather than from the returned view.
        contentView = view
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before binding. The card is bound here only if setUpCard ran
        // earlier; a card set after this point is stored but not shown.
        bindClickListeners()
        viewCreated = true
        val info = upCard
        if (info != null) bindCard(info)
    }

    override fun onStart() {
        super.onStart()
        // Fixes the card width at 320dp with wrapping height; context!! throws if the fragment has
        // no context.
        val root = contentView.findViewById<ViewGroup>(ResourceIds6.Id.root_layout)
        val params = root?.layoutParams
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ScreenUtils.dpToPx(context!!, 320.0f)
        }

        // The window wraps its content, adds no dim behind it, sits centered on a transparent
        // background and uses the LiveCardDialogBottom animation style.
        val window = dialog.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setDimAmount(0.0f)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(ResourceIds6.Style.LiveCardDialogBottom)
        }
    }

    private fun bindClickListeners() {
        mMoreInfo.setOnClickListener(this)
        // The close icon is replaced only when getTintedDrawable returns a drawable; otherwise the
        // layout's own icon stays.
        val close = getTintedDrawable(ResourceIds6.Drawable2.ic_live_player_close, ResourceIds6.Color2.daynight_color_text_supplementary_dark)
        if (close != null) {
            closeIcon.setImageDrawable(close)
        }
        photo.setOnClickListener(this)
        nickName.setOnClickListener(this)
        mySpace.setOnClickListener(this)
        personalSpace.setOnClickListener(this)
        followButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        tipOff.setOnClickListener(this)
    }

    private fun bindCard(info: NorraRiaUpCard?) {
        if (info == null) return
        // uid is kept for the click handlers, which log it and pass it to the space, follow and
        // anchor description calls.
        uid = info.mUid
        if (!TextUtils.isEmpty(info.mFace)) {
            ImageLoader.getInstance().loadImage(info.mFace, photo)
        }
        if (!TextUtils.isEmpty(info.mPendant)) {
            // A pendant goes on frame when mPendantFrom is 1 and on frameOther when it is 2. Any
            // other value shows no pendant, even when the pendant URL is set.
            if (info.mPendantFrom == 1) {
                frame.setVisibility(View.VISIBLE)
                ImageLoader.getInstance().loadImageWithRequest(info.mPendant, frame, NightCoverOverlayProcessor())
            } else if (info.mPendantFrom == 2) {
                frameOther.setVisibility(View.VISIBLE)
                ImageLoader.getInstance().loadImageWithRequest(info.mPendant, frameOther, NightCoverOverlayProcessor())
            }
        }
        updateVerifyIcon(info.mVerifyType, info.mMainVip)
        setLabelText(info.mUname, info.mUnameColor, info.mLevelColor, info.mLevel)
        if (!TextUtils.isEmpty(info.mDesc)) {
            verifyInfo.setVisibility(View.VISIBLE)
            verifyInfo.setText(info.mDesc)
        }
        if (!TextUtils.isEmpty(info.mAreaName)) {
            mLabel.setVisibility(View.VISIBLE)
            // The area name goes through truncateText with a limit of 10 before it fills the label
            // string.
            val sub = NoticeTextUtils.truncateText(info.mAreaName, 10)
            mLabel.setText(getString(ResourceIds6.LiveStringIds.live_person_card_label_tip, sub))
        }
        fans.setText(getString(ResourceIds6.LiveStringIds.live_person_card_fans_tip, NumberFormatter.formatWan(info.mFollowNum, "0")))
        mRoomIdTv.setText(getString(ResourceIds6.LiveStringIds.live_person_card_room_tip, info.mRoomId))

        val gloryList = info.mGloryInfo
        if (gloryList != null && !gloryList.isEmpty()) {
            val gloryView = contentView.findViewById<View>(ResourceIds6.Id.glory)
            gloryView?.setVisibility(View.VISIBLE)
            // The count shows the full list size, while GloryAdapter draws at most three rows. So
            // 5 entries read as 5 with only 3 visible.
            val count = info.mGloryInfo.size
            val numView = contentView.findViewById<TextView>(ResourceIds6.Id.glory_num)
            numView.setText(getString(ResourceIds6.LiveStringIds.live_person_card_glory_num, count))
            // The honor section's own more entry leads to the same openMoreInfo path as the bottom
            // mMoreInfo.
            secondMoreInfo = contentView.findViewById(ResourceIds6.Id.second_more_info)
            secondMoreInfo?.setOnClickListener(this)
            val recycler = contentView.findViewById<RecyclerView>(ResourceIds6.Id.horizon_recycler_view)
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
            recycler?.setLayoutManager(layoutManager)
            val adapter = GloryAdapter()
            recycler?.setAdapter(adapter)
            adapter.setData(gloryList)
        }

        val rankList = info.mRankInfo
        if (rankList != null && !rankList.isEmpty()) {
            hasRankInfo = true
            val rankView = contentView.findViewById<View>(ResourceIds6.Id.history_rank)
            rankView.setVisibility(View.VISIBLE)
            val rankRecycler = contentView.findViewById<RecyclerView>(ResourceIds6.Id.history_rank_recycler_view)
            val rankLayout = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            rankRecycler?.setLayoutManager(rankLayout)
            // Tapping a rank item opens that item's URL, and dismisses the card only when the URL
            // is non-empty.
            val rankAdapter = RankAdapter3(0) { openRankPageAndDismissIfNeed(it) }
            rankRecycler?.setAdapter(rankAdapter)
            rankAdapter.setData(rankList)

            // The season URL is read from upCard, the same object bindCard received from
            // onViewCreated. Without a URL, the rank more entry stays gone.
            val url = upCard?.seasonInfoUrl
            val hasUrl = !TextUtils.isEmpty(url)
            rankMoreInfo = contentView.findViewById(ResourceIds6.Id.rank_more_info)
            if (hasUrl) {
                rankMoreInfo?.setVisibility(View.VISIBLE)
                rankMoreInfo?.setOnClickListener(this)
            } else {
                rankMoreInfo?.setVisibility(View.GONE)
            }
        }

        // The bottom more entry shows only when both the rank and honor lists are absent or empty;
        // when either section is shown, it is hidden.
        mMoreInfo.setVisibility(if (hasRankOrGlory()) View.GONE else View.VISIBLE)
        // PK cards hide every "more" entry
        if (isPkCard) {
            mMoreInfo.setVisibility(View.GONE)
            secondMoreInfo?.setVisibility(View.GONE)
            rankMoreInfo?.setVisibility(View.GONE)
        }

        // For the viewer's own card, the bottom tools are hidden and the my-space entry is shown.
        // For anyone else, the tip-off entry appears and the follow state comes from
        // mRelationStatus.
        if (isCurrentUser(info.mUid)) {
            val bottom = contentView.findViewById<View>(ResourceIds6.Id.bottom_tool)
            bottom?.setVisibility(View.GONE)
            mySpace.setVisibility(View.VISIBLE)
        } else {
            tipOff.setVisibility(View.VISIBLE)
            setRelation(info.mRelationStatus)
        }
        // Runs last so the landscape check sees hasRankInfo as set above.
        adjustLandscapeLayout()
    }

    /**
     * Reads upCard rather than the bound argument; returns false when no card was set.
     */
    private fun hasRankOrGlory(): Boolean {
        val info = upCard
        val rankList = info?.mRankInfo
        if (rankList != null && !rankList.isEmpty()) {
            return true
        }
        val gloryList = info?.mGloryInfo
        if (gloryList != null && !gloryList.isEmpty()) {
            return true
        }
        return false
    }

    private fun hasGlory(): Boolean {
        val gloryList = upCard?.mGloryInfo
        return gloryList != null && !gloryList.isEmpty()
    }

    override fun onClick(v: View) {
        val id = v.getId()
        when {
            id == ResourceIds6.Id.my_space -> {
                logI { "my_space click uid = $uid" }
                cardViewModel.reportUserCardClick("room_upcard_myspace_click")
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            id == ResourceIds6.Id.personal_page -> {
                logI { "personal_page click uid = $uid" }
                cardViewModel.reportUserCardClick("room_upcard_space_click")
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            id == ResourceIds6.Id.photo || id == ResourceIds6.Id.nickname -> {
                logI { "photo/nickname click uid = $uid" }
                cardViewModel.reportUserCardClick("room_upcard_im_click")
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            id == ResourceIds6.Id.follow_button -> {
                // Logged-out users are sent to login with request code 2336 and the card closes.
                // Logged-in users toggle follow without dismissing.
                val isLogin = rootViewModel.roomData.isLogin.getValue() as Boolean
                if (!isLogin) {
                    LiveRoomRoutes.openLoginForResult(this, 2336)
                    dismiss()
                } else {
                    val state = followState
                    // followState 1 triggers followUp with its report key; every other value
                    // triggers followDown.
                    if (state == 1) {
                        logI { "follow_button click need followUp，uid = $uid" }
                        cardViewModel.reportUserCardClick("room_upcard_focus_click")
                        cardViewModel.followUp(uid)
                    } else {
                        logI { "follow_button click need followDown，uid = $uid" }
                        cardViewModel.reportUserCardClick("room_upcard_unfocus_click")
                        cardViewModel.followDown(uid)
                    }
                }
            }
            id == ResourceIds6.Id.more_info || id == ResourceIds6.Id.second_more_info -> {
                openMoreInfo()
                dismiss()
            }
            // The card is dismissed even when no season URL exists and nothing opens.
            id == ResourceIds6.Id.rank_more_info -> {
                openBattleRankPageOfMore()
                dismiss()
            }
            id == ResourceIds6.Id.more_setting -> {
                logI { "tipoff click" }
                // The silent click report is sent before the login check, so it is recorded for
                // logged-out users too. Both branches dismiss the card.
                cardViewModel.reportSilentClick("aucard_more_click", 0L, 0.0f)
                val loggedIn = rootViewModel.roomData.isLogin.getValue() as Boolean
                if (loggedIn) {
                    cardViewModel.reportUpIdClick("upcard_tipoff_click", cardViewModel.getUpCardUid())
                    showReportDialog()
                } else {
                    activity?.let { LiveRoomRoutes.openLogin(it, 2336) }
                }
                dismiss()
            }
            id == ResourceIds6.Id.ic_window_close -> {
                logI { "ic_window_close click" }
                dismiss()
            }
        }
    }

    companion object

    private fun openBattleRankPageOfMore() {
        val url = upCard?.seasonInfoUrl
        logI { "openBattleRankPageOfMore(), url: $url" }
        if (url != null && url.isNotEmpty()) {
            openUrl(url)
        }
    }

    private fun openRankPageAndDismissIfNeed(info: NorraRiaBattleHistoryRank.RankInfo) {
        val url = info.rankInfoUrl
        logI { "openRankPageAndDismissIfNeed, jumpUrl: $url" }
        if (!TextUtils.isEmpty(url)) {
            openUrl(url)
            dismiss()
        }
    }

    private fun openUrl(url: String) {
        // Looks up the hybrid view model by class in rootViewModel's map. If it is absent or of
        // another type, this throws IllegalStateException instead of skipping the URL.
        val hybridViewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java]
        if (hybridViewModel is LiveRoomHybridViewModel) {
            hybridViewModel.dispatchUriEvent.setValue(UrlRequest(url))
        } else {
            throw IllegalStateException(LiveRoomHybridViewModel::class.java.name + " was not injected !")
        }
    }

    private fun openMoreInfo() {
        logI { "more_info click" }
        openAnchorDesc()
        cardViewModel.reportUserCardClick("room_upcard_moreinfo_click")
    }

    /**
     * Binds honor entries from setData into rows inflated from bili_live_card_honor_wall. Each row
     * click reports, opens the anchor description and dismisses the card.
     */
    inner class GloryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var gloryList: List<NorraRiaUpCard.GloryInfo> = mutableListOf()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as GloryViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType)

        fun createHolder(parent: ViewGroup, viewType: Int): GloryViewHolder {
            val view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds6.Layout2.bili_live_card_honor_wall, parent, false)
            return GloryViewHolder(view)
        }

        fun bindHolder(holder: GloryViewHolder, position: Int) {
            val info = getItem(position)
            if (info != null) {
                val pic = info.mPicUrl
                if (pic != null) {
                    ImageLoader.getInstance().loadImageWithRequest(pic, holder.honorImage, NightCoverOverlayProcessor())
                }
                holder.titleView.setText(info.mName)
                holder.descView.setText(info.mActivityName)
                holder.achieveTimeView.setText(info.mActivityDate)
                holder.itemView.setOnClickListener {
                    cardViewModel.reportUserCardClick("room_upcard_honor")
                    openAnchorDesc()
                    dismiss()
                }
            }
        }

        // The honor wall shows at most three entries
        override fun getItemCount(): Int = Math.min(gloryList.size, 3)

        private fun getItem(index: Int): NorraRiaUpCard.GloryInfo = gloryList[index]

        /**
         * Keeps the given list itself as the new data and redraws every row.
         */
        fun setData(data: List<NorraRiaUpCard.GloryInfo>) {
            gloryList = data
            notifyDataSetChanged()
        }

        inner class GloryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val honorImage: StaticImageView = itemView.findViewById(ResourceIds6.Id.honor_img)
            val titleView: TextView = itemView.findViewById(ResourceIds6.Id.title)
            val descView: TextView = itemView.findViewById(ResourceIds6.Id.desc)
            val achieveTimeView: TextView = itemView.findViewById(ResourceIds6.Id.achieve_time)
        }
    }

    private fun adjustLandscapeLayout() {
        val res = getResources()
        // In landscape, a card with honor or rank sections gets its scroll view capped at 220dp
        // tall and full width, with a 4dp top margin. Portrait layouts and cards without those
        // sections keep their layout values.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hasGlory() || hasRankInfo) {
                val scrollView = contentView?.findViewById<ScrollView>(ResourceIds6.Id.scroll_view)
                // New RelativeLayout params are built from the current ones and applied only when
                // an activity is attached for the dp conversion.
                val params = RelativeLayout.LayoutParams(scrollView?.getLayoutParams())
                val act = activity
                if (act != null) {
                    params.height = ScreenUtils.dpToPx(act, 220.0f)
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.setMargins(0, ScreenUtils.dpToPx(act, 4.0f), 0, 0)
                    scrollView?.setLayoutParams(params)
                }
            }
        }
    }

    /**
     * Stores the name in areaText, using "--" for null, and wraps it in a name span limited by
     * maxEms.
     */
    private fun formatText(text: String?, maxEms: Int): SpannableStringBuilder {
        areaText = text ?: "--"
        return LiveSpanBuilder.buildNameSpan(areaText, maxEms)
    }

    /**
     * The level badge span is appended after the name, so the nickname view shows the name
     * followed by the level.
     */
    private fun setLabelText(text: String?, maxEms: Int, color: Int, level: Int) {
        val builder = formatText(text, maxEms)
        val levelSpan = LiveSpanBuilder.buildLevelSpanWithBorder(color, level, context)
        builder.append(levelSpan)
        nickName.setText(builder)
    }

    /**
     * Shared by the bottom and honor more entries and by honor rows. It reports the title click,
     * then starts the description screen with uid, the tag list and the room description.
     */
    fun openAnchorDesc() {
        cardViewModel.reportRoomTitleClick()
        val tagList = ArrayList<String>()
        val info = cardViewModel.roomData.roomInitInfo.getValue() as? NorraRiaRoomEssentialInfo
        var tagStr = info?.tags
        if (tagStr == null) {
            tagStr = ""
        }
        // Example: "game,music,," gives [game, music], while an empty entry between commas, as in
        // "a,,b", is kept. Null or empty tags give an empty list.
        if (!TextUtils.isEmpty(tagStr)) {
            // Comma separated tags, trailing empty entries dropped
            val tags = tagStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (tag in tags) {
                tagList.add(tag)
            }
        }
        // Nothing starts when the fragment has no activity; the room info is read again here for
        // its description.
        activity?.let {
            val roomInfo = cardViewModel.roomData.roomInitInfo.getValue() as? NorraRiaRoomEssentialInfo
            it.startActivity(LiveAnchorDescActivity.newIntent(activity, uid, tagList, roomInfo?.description))
        }
    }

    /**
     * Must be called before the view is created to have any effect on what is shown.
     */
    fun setUpCard(card: NorraRiaUpCard) {
        upCard = card
    }

    private fun showReportDialog() {
        cardViewModel.reportTipOffClick()
        val info = cardViewModel.upCardInfo.getValue() as? NorraRiaUpCard
        // The room id comes from cardViewModel's up card info, falling back to 0 when that is
        // missing or not a NorraRiaUpCard.
        val roomId = info?.mRoomId ?: 0L
        logI { "showReportDialog isOptionMenuEnable = ${isOptionMenuEnabled()}, isPkCard = $isPkCard" }
        // When the player state enables the option menu or this is a PK card, the snapshot room id
        // is set before the snapshot event is posted, so it is already in place for that event.
        // Otherwise the room close report dialog opens.
        if (isOptionMenuEnabled() || isPkCard) {
            playViewModel.setSnapshotRoomId(roomId)
            playViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveRoomSnapShot"))
        } else {
            showRoomCloseReportDialog(roomId)
        }
    }

    private fun showRoomCloseReportDialog(roomId: Long) {
        val dialog = LiveRoomCloseReportDialog.newInstance(roomId)
        // The dialog is shown on the activity's support fragment manager under the tag
        // LiveRoomCloseReportDialog.
        dialog.show(activity?.getSupportFragmentManager(), "LiveRoomCloseReportDialog")
    }

    private fun isOptionMenuEnabled(): Boolean {
        val mode = playViewModel.playerState.getValue() as? Int
        // True only for player states 3 and 4; null or a non-Int value counts as false.
        return (mode == 3) || (mode == 4)
    }
}
