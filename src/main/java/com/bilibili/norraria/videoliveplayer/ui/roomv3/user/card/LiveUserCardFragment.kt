/*
 * Shows a live-room user card as a centred, transparent dialog for one user card that setUserCard
 * stores before the view exists. onCreateView inflates the layout into contentView. onViewCreated
 * wires the click listeners and then binds the card: photo, guard frame or pendant, guard images
 * and button colour, name and role, tags, counts, and either the own-space entry or the report and
 * relation controls. Tag and button clicks report events, open other screens or dialogs, and
 * usually dismiss the card. A looping title animator runs while the card is shown and is cancelled
 * in onDismiss, and a view lookup cache is emptied in onDestroyView.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.LiveLog
import app.player.LiveRoomRoutes
import app.player.NightCoverOverlayProcessor
import app.player.R
import app.player.TeenagerModeManager
import app.player.TextInvalidateListener
import app.player.ThemeManager
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard
import com.bilibili.norraria.videoliveplayer.ui.bindDialogView
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.ifBothNotNull
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.center.LiveMedalCardDialog
import com.bilibili.norraria.videoliveplayer.ui.live.center.TipOffDialog
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShimmerImageSpan
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleActivityV2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAchievementLevel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.utils.GuardSkinBitmaps
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.mod.ModResourceClient
import java.io.File
import java.util.HashMap

/**
 * User card dialog for a live room. It shows avatar, frames, tags, guard styling and follow state
 * for one NorraRiaUserCard. Views come from the dialog content view through getCachedView and
 * bindDialogView.
 */
class LiveUserCardFragment : LiveUserCardDialog(), View.OnClickListener, LogTagProvider {
    /**
     * Read by onViewCreated only, so it must be set before the view is created; while it is null,
     * bindUserCard does nothing. The medal and title tag handlers read it again when clicked.
     */
    private var userCard: NorraRiaUserCard? = null
    /**
     * Copied from the card in bindUserCard and used by the space and follow click handlers; it
     * stays 0 if no card was bound.
     */
    private var uid: Long = 0
    private var viewCreated: Boolean = false
    /**
     * True only when the privilege type maps to one of the three guard colours in bindGuardButton;
     * the guard_info click opens the guard card only when it is true.
     */
    private var hasGuard = false
    /**
     * Set only when card.isBlock equals 1, and passed to TipOffDialog.
     */
    private var isBlocked = false//是否屏蔽someone
    /**
     * Holds the title shimmer animator that startTitleAnimation builds and onDismiss cancels.
     */
    private var dismissAnimator: ObjectAnimator? = null
    private var titleSpan: ShimmerImageSpan? = null
    private var titleView: TextView? = null
    /**
     * Set only when mIsAdmin equals 1, and handed to TipOffDialog together with isBlocked.
     */
    private var isAdmin: Boolean = false//是否是房管
    override val logTag get() = "LiveAppUserCardFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the dialog adds the view itself;
        // the findViewById calls in this class read contentView.
        val root = inflater.inflate(R.layout.bili_app_fragment_user_card, container, false)
        contentView = root
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before bindUserCard because it resets the guard button background to
        // transparent and hides tipOff; bindUserCard can then colour the button and show tipOff
        // without being undone.
        initViews()
        viewCreated = true
        bindUserCard(userCard)
    }

    override fun onStart() {
        super.onStart()
        // The root layout is forced to wrap content so that the window, which also wraps content,
        // takes the size of the card.
        val root = contentView.findViewById<ViewGroup>(R.id.root_layout)
        root.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // No dim and a transparent background leave only the card's own drawables visible; onStart
        // runs each time the dialog becomes visible, so these settings are applied again on every
        // start.
        dialog.window?.apply {
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setDimAmount(0.0f)
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.LiveCardDialogBottom)
        }

    }

    private fun initViews() {
        // Hidden by default; bindUserCard shows it only when the card belongs to another user.
        tipOff.visibility = View.GONE
        (mDetailView.background as GradientDrawable).setColor(Color.TRANSPARENT)
        mDetailView.setOnClickListener(this)
        // This tint applies to ordinary cards; onFollowChange tints the same icon white when guard
        // images load.
        getTintedDrawable(R.drawable.ic_live_player_close, R.color.daynight_color_text_supplementary_dark)?.let {
            closeIcon.setImageDrawable(it)
        }
        photo.setOnClickListener(this)
        nickName.setOnClickListener(this)
        mySpace.setOnClickListener(this)
        personalSpace.setOnClickListener(this)
        followButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        tipOff.setOnClickListener(this)
    }

    private fun bindUserCard(card: NorraRiaUserCard?) {
        // A null card leaves every view in its layout default state. The uid field is set first
        // because the click handlers read it.
        card?.let {
            uid = card.mUid
            isBlocked = card.isBlock == 1
            // With an empty face URL, no image is requested and the photo view keeps its default
            // content.
            if (!TextUtils.isEmpty(it.mFace)) {
                ImageLoader.getInstance().loadImage(it.mFace, photo)
            }
            //头像
            bindPendant(it.mPrivilegeType, it.mPendant, it.mPendantFrom)
            updateVerifyIcon(it.mVerifyType, it.mMainVip)
            //设置守护图标，守护按钮颜色等等
            onFollowChange(it.mPrivilegeType)
            bindGuardButton(it.mPrivilegeType)
            bindAdminInfo(it.mUname, it.mUnameColor, it.mIsAdmin, it.mUid)
            // The field is set apart from bindAdminInfo, which uses its own parameter, so that
            // showTipOffDialog can read it later.
            isAdmin = it.mIsAdmin == 1
            //认证信息
            if (!TextUtils.isEmpty(it.mDesc)) {
                verifyInfo.visibility = View.VISIBLE
                verifyInfo.text = it.mDesc
            }
            //徽章level关注者
            bindTags(it)
            mAttention.text = getString(R.string.live_person_card_attention_tip, it.mAttentionNum)
            fans.text = getString(R.string.live_person_card_fans_tip, it.mFollowNum.toString())
            // For the viewer's own card, the bottom tool bar is hidden and the space shortcut is
            // shown; for anyone else, the report entry appears and setRelation receives the
            // relation status.
            if (isCurrentUser(it.mUid)) {
                contentView.findViewById<View>(R.id.bottom_tool).visibility = View.GONE
                mySpace.visibility = View.VISIBLE
            } else {
                tipOff.visibility = View.VISIBLE
                setRelation(it.mRelationStatus)
            }
        }
    }


    private fun bindPendant(
        mPrivilegeType: Int,
        mPendant: String?,
        mPendantFrom: Int
    ) {
        // A guard privilege takes precedence over any pendant. Otherwise a non-empty pendant goes
        // to frame_zhubo when mPendantFrom is 1, and to frameOther for any other value; for
        // example, type 0 with source 2 loads into frameOther.
        if (mPrivilegeType > 0) {
            frame.visibility = View.VISIBLE
            // The achievement level of the room selects the guard bitmap variant; when no bitmap
            // is returned, the frame stays visible with no image set.
            val achievementLevel = getAchievementLevel(rootViewModel.roomData)
            GuardSkinBitmaps.getGuardBitmap(achievementLevel, mPrivilegeType, resources)?.let {
                setBitmapWithOverlay(frame, it)
            }
        } else if (!TextUtils.isEmpty(mPendant)) {
            if (mPendantFrom == 1) {
                contentView.findViewById<StaticImageView>(R.id.frame_zhubo).run {
                    visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImageWithRequest(mPendant, this, NightCoverOverlayProcessor())
                }
            } else {
                frameOther.run {
                    visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImageWithRequest(mPendant, this, NightCoverOverlayProcessor())
                }

            }
        }
    }

    /**
     * Applies guard styling from the downloadable "live"/"liveUserCard" resource; when that
     * resource is not available, the card keeps its default look.
     */
    private fun onFollowChange(mPrivilegeType: Int) {
        if (mPrivilegeType > 0) {
            context?.let { ctx ->
                val guardBg = contentView.findViewById<ImageView>(R.id.guard_bg)
                val guardTitle = contentView.findViewById<ImageView>(R.id.guard_title)
                val modResource = ModResourceClient.getInstance().getResource(ctx, "live", "liveUserCard")
                if (modResource.isAvailable) {
                    var bgFile: File? = null
                    var titleFile: File? = null
                    // Types 1, 2 and 3 each pick a background and title file pair; any other
                    // positive type leaves both files null, and ifBothNotNull then skips all
                    // styling.
                    when (mPrivilegeType) {
                        1 -> {
                            bgFile = modResource.findFile("live_card_governor_bg.png")
                            titleFile = modResource.findFile("live_card_governor_title.png")
                        }
                        2 -> {
                            bgFile = modResource.findFile("live_card_commander_bg.png")
                            titleFile = modResource.findFile("live_card_commander_title.png")
                        }
                        3 -> {
                            bgFile = modResource.findFile("live_card_captain_bg.png")
                            titleFile = modResource.findFile("live_card_captain_title.png")
                        }
                    }
                    // The styling runs only when both files exist; the close icon and report text
                    // turn white to contrast with the guard background, which is dimmed to 0.7
                    // alpha in night mode.
                    ifBothNotNull(bgFile, titleFile) { bgTmp, titleTmp ->
                        getTintedDrawable(R.drawable.ic_live_player_close, R.color.white)?.let {
                            closeIcon.setImageDrawable(it)
                        }
                        guardTitle.visibility = View.VISIBLE
                        guardBg.visibility = View.VISIBLE
                        guardBg.setImageBitmap(BitmapFactory.decodeFile(bgTmp.absolutePath))
                        guardTitle.setImageBitmap(BitmapFactory.decodeFile(titleTmp.absolutePath))
                        tipOff.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        if (ThemeManager.isNightMode()) {
                            guardBg.alpha = 0.7f
                        }
                    }
                }
            }
        }
    }

    /**
     * A positive type with no colour mapping, for example 4, still turns the text white but leaves
     * the background transparent, hasGuard false and the show event unreported.
     */
    private fun bindGuardButton(mPrivilegeType: Int) {
        if (mPrivilegeType > 0) {
            context?.let { ctxLet ->
                mDetailView.setTextColor(ContextCompat.getColor(ctxLet, R.color.white))
                val drawable = mDetailView.background as GradientDrawable
                val colorRes = when (mPrivilegeType) {
                    1 -> R.color.live_card_guard_governor
                    2 -> R.color.live_card_guard_commander
                    3 -> R.color.live_card_guard_captain
                    else -> 0
                }
                if (colorRes > 0) {
                    hasGuard = true
                    drawable.setColor(ContextCompat.getColor(ctxLet, colorRes))
                    mDetailView.setOnClickListener(this)
                    cardViewModel.reportUserCardClick("ship_usercard_show")
                }
            }
        }
    }

    /**
     * Inflates a tag item with no parent, appends its tag TextView to mUserTag, and returns it;
     * every tag runs its action on click and then dismisses the card.
     */
    private fun addTagView(title: CharSequence, actionPerform: (view: View) -> Unit): TextView {
        return (LayoutInflater.from(context).inflate(R.layout.bili_live_user_card_tag_item, null, false).findViewById<View>(R.id.tag) as TextView).apply {
            text = title
            setOnClickListener {
                actionPerform(this)
                dismiss()
            }
            mUserTag.addView(this)
        }
    }

    /**
     * Tags are appended in this order: guard level, VIP, fan medal, user level, title. Each one is
     * skipped when its span is empty, except the user level tag, which is always added.
     */
    private fun bindTags(card: NorraRiaUserCard) {
        val levelSpan = LiveSpanBuilder.buildIconSpan(card.mPrivilegeType)
        if (levelSpan.isNotEmpty())
            addTagView(levelSpan) {
                reportCommonEvent("aucard_shiplist_click")
                // Opens the anchor's guard card only when a context exists and checkLogin passes.
                if (context != null && checkLogin(cardViewModel)) {
                    LiveRoomRoutes.openRightCard(activity, getAnchorUid(cardViewModel.roomData), 1,
                            cardViewModel.roomData.reportParams.sourceEvent,
                            cardViewModel.roomData.reportParams.areaId,
                            cardViewModel.roomData.reportParams.parentAreaId,
                            cardViewModel.roomData.reportParams.jumpFrom,
                            cardViewModel.roomData.reportParams.sessionId)
                }
            }

        val vipSpan = LiveSpanBuilder.buildSpecialIconSpan(card.mYearVip, card.mMonthVip)
        if (vipSpan.isNotEmpty())
            addTagView(vipSpan) {
                reportCommonEvent("aucard_vip_click")
                context?.let { currentContext ->
                    val account = BiliAccount.get(currentContext)
                    // A logged-in viewer gets the VIP purchase page, with the last flag true
                    // unless mYearVip is 1; a viewer who is not logged in is sent to login for a
                    // result.
                    if (account.isLoggedIn)
                        LiveRoomRoutes.openBuyVip(currentContext, null, 0, card.mYearVip != 1)
                    else {
                        LiveRoomRoutes.openLoginForResult(this, REQUEST_CODE_LOGIN)
                    }
                }
            }
        val medalSpan = LiveSpanBuilder.buildMedalSpan(card.mFansMedal)
        if (medalSpan.isNotEmpty())
            addTagView(medalSpan) {
                cardViewModel.reportCardTypeClick("room_aucardmedal_click", isCurrentUser(uid))
                cardViewModel.reportUpIdClick("aucard_fanmedal_click", userCard?.mFansMedal?.anchorId ?: 0)
                // Uses the medal from the userCard field, not from the card parameter, together
                // with the anchor uid of the root room data.
                val fragment = LiveMedalCardDialog.newInstance(userCard?.mFansMedal, getAnchorUid(rootViewModel.roomData))
                fragment.show(activity?.supportFragmentManager, "LiveMedalCardFragment")
            }
        addTagView(
            LiveSpanBuilder.buildLevelSpan(
                card.mLevelColor,
                card.mUserLevel
            )
        ) {
            reportCommonEvent("aucard_userlevel_click")
            context?.let { LiveRoomRoutes.openUriInApp(it, "https://www.videosite.example/blackboard/live-user-level-h5.html") }

        }
        //头衔
        if (!TextUtils.isEmpty(card.mTitleMark)) {
            // The medal span builder is cleared and reused as the output for the title span; the
            // title tag is added only if createTitleSpan leaves content in it.
            medalSpan.clear()
            titleSpan = GiftPropsCache.createTitleSpan(medalSpan, card.mTitleMark)
            if (medalSpan.isNotEmpty()) {
                titleView = addTagView(medalSpan) {
                    cardViewModel.reportCardTypeClick("room_aucardtitle_click", isCurrentUser(uid))
                    // When checkLogin passes, reports the title id, falling back to an empty
                    // string when none is set, then hands it to setFollowText.
                    if (checkLogin(cardViewModel)) {
                        val titleId = userCard?.mTitleMark ?: ""
                        cardViewModel.reportTitleClick("room_usercard_mytitle_click", titleId)
                        setFollowText(titleId)
                    }
                }
                // The shimmer animation starts only for titles that GiftPropsCache marks as
                // shimmering.
                if (GiftPropsCache.isTitleShimmer(card.mTitleMark)) {
                    startTitleAnimation()
                }
            }
        }
    }

    /**
     * The animator is rebuilt when the title span changes and reused otherwise. It moves the span's translationX from
     * 0 to 1 every 500 ms without end. TextInvalidateListener redraws titleView on each frame.
     * onDismiss cancels it.
     */
    private fun startTitleAnimation() {
        if (titleSpan != null) {
            if (dismissAnimator?.target !== titleSpan) {
                dismissAnimator?.cancel()
                dismissAnimator = ObjectAnimator.ofFloat(titleSpan, "translationX", 0f, 1f).apply {
                    duration = 500
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener(TextInvalidateListener(titleView))
                }
            }

            // start is called whether the animator was just built or reused.
            dismissAnimator?.start()
        }
    }

    /**
     * my_space, personal_page, photo and nickname all open the space of uid and dismiss; they
     * differ only in the event they report.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.my_space -> {
                LiveLog.logInfo(logTag) { "my_space click，uid = $uid" }
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            R.id.personal_page -> {
                LiveLog.logInfo(logTag) { "personal_page click，uid = $uid" }
                cardViewModel.reportUserCardClick("room_aucard_space_click")
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            R.id.photo,
            R.id.nickname -> {
                LiveLog.logInfo(logTag) { "photo/nickname click，uid = $uid" }
                cardViewModel.reportUserCardClick("room_aucard_im_click")
                LiveRoomRoutes.openAuthorSpace(activity, uid, null)
                dismiss()
            }
            R.id.follow_button -> {
                // A logged-out viewer is sent to login and the card closes. Otherwise followState
                // 1 calls followUp and any other value calls followDown, and the card stays open.
                if (rootViewModel.roomData.isLogin.value) {
                    if (followState == 1) {
                        LiveLog.logInfo(logTag) { "follow_button click，followUp uid = $uid" }
                        cardViewModel.reportUserCardClick("room_aucard_focus_click")
                        cardViewModel.followUp(uid)
                    } else {
                        LiveLog.logInfo(logTag) { "follow_button click，followDown uid = $uid" }
                        cardViewModel.reportUserCardClick("room_aucard_unfocus_click")
                        cardViewModel.followDown(uid)
                    }
                } else {
                    LiveRoomRoutes.openLoginForResult(this, REQUEST_CODE_LOGIN)
                    dismiss()
                }
            }
            R.id.ic_window_close -> {
                dismiss()
            }
            R.id.more_setting -> {
                LiveLog.logInfo(logTag) { "more_setting click" }
                // The event is reported with 0 and 0F as its extra values.
                cardViewModel.reportSilentClick("aucard_more_click",0,0F)
                val account = BiliAccount.get(context)
                // A logged-in viewer gets the report dialog, and a logged-out one is sent to login
                // through the activity; the card is dismissed in both cases.
                if (account.isLoggedIn)
                    showTipOffDialog()
                else {
                    activity?.let { LiveRoomRoutes.openLogin(it, REQUEST_CODE_LOGIN) }
                }
                dismiss()
            }
            R.id.guard_info -> {
                // In limited teenager mode, only the limit dialog is shown and the card stays
                // open. Otherwise the click is reported, the guard card opens only for a guard
                // user who passes checkLogin, and the card is dismissed either way.
                if (TeenagerModeManager.getInstance().isLimited("live")) {
                    TeenagerModeManager.getInstance().showLimitDialog(context)
                    LiveLog.logInfo(logTag) { "click guard_info but live_teenagers_mode_limit" }
                } else {
                    LiveLog.logInfo(logTag) { "guard_info click" }
                    cardViewModel.reportUserCardClick("ship_usercard_detail_click")
                    if (hasGuard && checkLogin(cardViewModel)) {
                        LiveRoomRoutes.openRightCard(activity, getAnchorUid(cardViewModel.roomData), 1,
                                cardViewModel.roomData.reportParams.sourceEvent,
                                cardViewModel.roomData.reportParams.areaId,
                                cardViewModel.roomData.reportParams.parentAreaId,
                                cardViewModel.roomData.reportParams.jumpFrom,
                                cardViewModel.roomData.reportParams.sessionId)
                    }
                    dismiss()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Holds the last name shown on the card, or "--" when the card had no name; only buildNameSpan
     * writes it.
     */
    private var adminName: String = ""

    private fun buildNameSpan(name: String?, color: Int): SpannableStringBuilder {
        adminName = name ?: "--"
        return LiveSpanBuilder.buildNameSpan(adminName, color)
    }

    private fun bindAdminInfo(name: String?, color: Int, isAdmin: Int, uid: Long) {
        // Three-state value: null when the user is not an admin, true when an admin's uid equals
        // the anchor uid, and false for any other admin. For example, mIsAdmin 1 with uid equal to
        // the anchor uid gives true.
        val isUpAdmin = if (isAdmin == 1) uid == getAnchorUid(rootViewModel.roomData) else null
        nickName.text = buildNameSpan(name, color)
        contentView.findViewById<TextView>(R.id.admin).text =
            LiveSpanBuilder.buildRoleSpan(isUpAdmin, context)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The animator repeats without end, so it is cancelled here to stop its frame updates once
        // the dialog is dismissed.
        dismissAnimator?.cancel()
        super.onDismiss(dialog)
    }

    /**
     * Binding happens only in onViewCreated, so a card set after the view exists is stored but not
     * shown.
     */
    fun setUserCard(norraRiaUserCard: NorraRiaUserCard) {
        this.userCard = norraRiaUserCard
    }

    private fun showTipOffDialog() {
        // An existing dialog with the same tag is left as it is, so repeated clicks never stack a
        // second report dialog.
        var fragment: Fragment? = activity?.supportFragmentManager?.findFragmentByTag("LiveTipOffDialog")
        if (fragment == null) {
            fragment = TipOffDialog.newInstance(isBlocked, isAdmin)
            fragment.show(activity?.supportFragmentManager, "LiveTipOffDialog")
        }
    }

    private fun setFollowText(titleId: String) {

        // In limited teenager mode, only the limit dialog is shown; otherwise LiveTitleActivityV2
        // opens with the title id, which may be empty.
        if (TeenagerModeManager.getInstance().isLimited("live")) {
            TeenagerModeManager.getInstance().showLimitDialog(context)
        } else {
            context?.let {
                val intent = Intent(it, LiveTitleActivityV2::class.java)
                intent.putExtra("title_id", titleId)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Created on first lookup; maps view ids to views found in the fragment view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap()
        }
        // On a miss, the view is looked up under the fragment view and stored. If no fragment view
        // exists yet, null is returned with nothing stored, and a stored null counts as a miss on
        // the next call.
        var v = this.viewCache!![id]
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById(id)
            this.viewCache!![id] = v
        }
        return v
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache keeps views from the destroyed hierarchy from being returned after
        // the view is created again.
        clearViewCache()
    }

    /**
     * Resolved from the dialog content through bindDialogView, like the other tag and count views
     * below.
     */
    private val mUserTag: LinearLayout by bindDialogView(R.id.user_tag)

    private val mAttention: TextView by bindDialogView(R.id.attention_num)

    private val mDetailView: TextView by bindDialogView(R.id.guard_info)

    companion object {

        // Request code passed with login requests started from this card.
        private const val REQUEST_CODE_LOGIN = 2336
    }
}
