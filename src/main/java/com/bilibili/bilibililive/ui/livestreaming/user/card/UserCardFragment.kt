/*
 * Shows a dialog card for one live-room user and lets the viewer blacklist that user or grant or
 * revoke room admin. The target user and room ids come from the arguments that newInstance sets.
 * The card data must be passed in through setUserCard before bindView runs, because bindView reads
 * it only once. Binding fills the avatar, frame, certification icon, guard background, tag chips,
 * name and role label, and follow and fan counts, and it records userName and isAdmin. The click
 * handlers later use those two fields to word the confirmation dialogs and to choose which
 * viewModel call to make with the stored userId and roomId.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.NetworkMonitor
import common.R
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder as SpannableTextFactory
import com.bilibili.bililive.live.interaction.LiveTitleHolder
import app.player.ThemeManager
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard
import com.bilibili.bilibililive.ui.common.dialog.NorrariaDialogCallback
import com.bilibili.bilibililive.ui.common.dialog.DialogHelper
import com.bilibili.bilibililive.ui.livestreaming.util.safeLength
import com.bilibili.norraria.dialog.NorrariaDialog
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.mod.ModResourceClient
import java.io.File

class UserCardFragment : BaseUserCardDialog(), View.OnClickListener {
    private var guardBgView: ImageView? = null
    private var userTagLayout: LinearLayout? = null
    private var attentionNumView: TextView? = null
    private var guardTitleView: ImageView? = null
    private var adminView: TextView? = null
    private var userCard: LiveStreamingUserCard? = null
    private var displayName: String = "" //昵称
    /**
     * Account id of the logged-in viewer; bindName compares the card's uid against it to build the
     * role label.
     */
    private var selfUserId = 0L
    private var userId = 0L
    private var roomId = 0L
    private var userName: String? = null
    private var isAdmin = false

    override fun getLayoutRes(): Int = R.layout.live_streaming_fragment_user_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, both ids stay 0; getLong also returns 0 when the key is
        // absent.
        userId = arguments?.getLong(KEY_USER_ID) ?: 0
        roomId = arguments?.getLong(KEY_ROOM_ID) ?: 0
    }

    override fun bindView(view: View) {
        bindViews(view)
        guardBgView = view.findViewById(R.id.guard_bg)
        userTagLayout = view.findViewById(R.id.user_tag)
        attentionNumView = view.findViewById(R.id.attention_num)
        guardTitleView = view.findViewById(R.id.guard_title)
        adminView = view.findViewById(R.id.admin)
        addBlackView?.setOnClickListener(this)
        addAdminView?.setOnClickListener(this)
        // Sets the default close icon tint; applyGuardBackground runs later in bindUserCard and
        // replaces it with a white tint on guard cards.
        val closeDrawable = getTintedDrawable(R.drawable.ic_liveroom_poweroff, R.color.daynight_color_text_supplementary_dark)
        if (closeDrawable != null) {
            closeView?.setImageDrawable(closeDrawable)
        }
        initViews()
        // Must run before bindUserCard, otherwise bindName would compare the uid against 0 instead
        // of the viewer's id.
        loadSelfUserId()
        bindUserCard()
    }

    /**
     * 加载登录用户的id
     */
    private fun loadSelfUserId() {
        selfUserId = BiliAccount.getInstance(BiliContext.application()).mid
    }

    override fun initViews() {
        super.initViews()
    }

    override fun getCustomView(): View? {
        return null
    }

    fun setUserCard(norraRiaUserCard: LiveStreamingUserCard) {
        userCard = norraRiaUserCard
    }

    private fun bindUserCard() {
        // If setUserCard was not called before binding, nothing here is filled and the views keep
        // their layout defaults.
        val norraRiaUserCard = userCard ?: return
        //头像
        if (!TextUtils.isEmpty(norraRiaUserCard.mFace)) {
            ImageLoader.getInstance().loadImage(norraRiaUserCard.mFace, photoView)
        }
        //名字
        userName = norraRiaUserCard.mUname
        setFrame(norraRiaUserCard.mPrivilegeType, norraRiaUserCard.mPendant, norraRiaUserCard.mPendantFrom)
        setCertificationIcon(norraRiaUserCard.mVerifyType, norraRiaUserCard.mMainVip)
        //提督卡片背景
        applyGuardBackground(norraRiaUserCard.mPrivilegeType)
        //标签
        bindTags(norraRiaUserCard)
        //绑定名字
        bindName(norraRiaUserCard.mUname, norraRiaUserCard.mUnameColor, norraRiaUserCard.mIsAdmin, norraRiaUserCard.mUid)
        //分类
        if (!TextUtils.isEmpty(norraRiaUserCard.mDesc)) {
            verifyInfoView?.visibility = View.VISIBLE
            verifyInfoView?.text = norraRiaUserCard.mDesc
        }
        //关注数
        attentionNumView?.text = getString(R.string.live_streaming_person_card_attention_tip, norraRiaUserCard.mAttentionNum)
        //粉丝数
        fansNumView?.text = getString(R.string.live_streaming_person_card_fans_tip, norraRiaUserCard.mFollowNum.toString())
        setAdminState(norraRiaUserCard.mIsAdmin)
        updateActionVisibility(norraRiaUserCard.mPrivilegeType)
    }

    private fun bindName(name: String?, nameColor: Int, isAdminState: Int, uid: Long) {
        val nameBuilder = buildNameText(name, nameColor)
        // isSelf stays null unless the admin state is exactly 1; then it is true only when the
        // card's uid equals the viewer's id. buildRoleSpan receives this null, true or false
        // value.
        var isSelf: Boolean? = null
        if (isAdminState == 1) {
            isSelf = uid == selfUserId
        }
        nicknameView?.text = nameBuilder
        adminView?.text = SpannableTextFactory.buildRoleSpan(isSelf, context)
    }

    private fun buildNameText(name: String?, nameColor: Int): SpannableStringBuilder? {
        // Also caches the shown name in displayName; a null name is shown as "--".
        displayName = name ?: "--"
        return SpannableTextFactory.buildNameSpan(displayName, nameColor)
    }

    //设置提督卡片背景
    private fun applyGuardBackground(privilegeType: Int) {
        // A privilege type of 0 or below skips all guard styling and leaves the default look.
        if (privilegeType > 0) {
            val mCtx = context ?: return
            // If the "live"/"liveUserCard" resource is not available, the card keeps its default
            // look.
            val modResource = ModResourceClient.getInstance().getResource(mCtx, "live", "liveUserCard")
            if (modResource.isAvailable) {
                val bgFile: File?
                val titleFile: File?
                when (privilegeType) {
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
                    else -> return
                }
                // Both images are required; if either is missing, nothing changes, not even the
                // close icon.
                if (bgFile == null || titleFile == null) {
                    return

                }
                // Switches the close icon and the more-settings text to white so they contrast
                // with the background image.
                val closeDrawable = getTintedDrawable(R.drawable.ic_liveroom_poweroff, R.color.white)
                if (closeDrawable != null) {
                    closeView?.setImageDrawable(closeDrawable)
                }
                guardBgView?.visibility = View.VISIBLE
                guardTitleView?.visibility = View.VISIBLE
                // Decodes both PNGs synchronously on the calling thread each time the card is
                // bound.
                guardBgView?.setImageBitmap(BitmapFactory.decodeFile(bgFile.absolutePath))
                guardTitleView?.setImageBitmap(BitmapFactory.decodeFile(titleFile.absolutePath))
                moreSettingView?.setTextColor(ContextCompat.getColor(mCtx, R.color.white))
                // In night mode the background is dimmed to 70% opacity; the title image stays
                // fully opaque.
                if (ThemeManager.isNightMode()) {
                    guardBgView?.alpha = 0.7f
                }
            }
        }
    }

    private fun bindTags(norraRiaUserCard: LiveStreamingUserCard) {
        //提督/舰长/总督头衔
        val guardTitleBuilder = SpannableTextFactory.buildIconSpan(norraRiaUserCard.mPrivilegeType)
        // Chips are appended in a fixed order: guard title, year/month VIP, medal, level, title
        // mark. Each chip is skipped when its span is empty, except the level chip.
        if (guardTitleBuilder.isNotEmpty()) {
            addTagView(guardTitleBuilder) {}
        }
        val iconSpanBuilder = SpannableTextFactory.buildSpecialIconSpan(norraRiaUserCard.mYearVip, norraRiaUserCard.mMonthVip)
        if (iconSpanBuilder.isNotEmpty()) {
            addTagView(iconSpanBuilder) {}
        }

        //勋章等级
        val medalBuilder = SpannableTextFactory.buildMedalSpan(norraRiaUserCard.mFansMedal)
        if (medalBuilder.isNotEmpty()) {
            addTagView(medalBuilder) {}
        }
        //用户等级
        val iconUserLevelBuilder = SpannableTextFactory.buildLevelSpan(norraRiaUserCard.mLevelColor, norraRiaUserCard.mUserLevel)
        // The level chip is added unconditionally, even if its span is empty.
        addTagView(iconUserLevelBuilder) {}

        // The title mark comes last, so returning early here drops only that chip.
        if (TextUtils.isEmpty(norraRiaUserCard.mTitleMark)) {
            return
        }
        val emojiBuilder = SpannableStringBuilder().also { LiveTitleHolder.getInstance.appendTitle(it, norraRiaUserCard.mTitleMark) }
        if (emojiBuilder.isNotEmpty()) {
            addTagView(emojiBuilder) {}
        }
    }

    private fun addTagView(sequence: CharSequence, onClick: (View) -> Unit): TextView {
        // Each call inflates a new tag item and appends its "tag" TextView to userTagLayout. The
        // onClick lambda is not attached here.
        val tagView = LayoutInflater.from(context).inflate(R.layout.live_streaming_user_card_tag_item, null, false).findViewById(R.id.tag) as TextView
        tagView.text = sequence
        userTagLayout?.addView(tagView)
        return tagView
    }

    //修改房管状态
    private fun setAdminState(isAdminUser: Int) {
        // Only the value 1 counts as admin. The stored isAdmin later chooses the dialog wording
        // and whether removeAdmin or addAdmin is called.
        if (isAdminUser == 1) {
            isAdmin = true
            addAdminView?.setText(R.string.live_streaming_card_repeal_admin)
        } else {
            isAdmin = false
            addAdminView?.setText(R.string.live_streaming_card_add_admin)
        }
    }

    //总督和提督不显示加入黑名单按钮
    private fun updateActionVisibility(privilegeType: Int) {
        // The divider is hidden together with the button. The else branch explicitly shows both
        // again, so the result depends only on the latest privilege type.
        if (privilegeType == 1 || privilegeType == 2) {
            addBlackView?.visibility = View.GONE
            lineCenterView?.visibility = View.GONE
        } else {
            addBlackView?.visibility = View.VISIBLE
            lineCenterView?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when {
            // 设置/撤销管理员
            id == R.id.add_admin -> {
                // The card is dismissed before the confirmation dialog opens, so the confirmation
                // does not depend on the card staying visible.
                dismissSafely()
                showAddAdminDialog()
            }
            id == R.id.add_black -> {
                dismissSafely()
                showBlacklistDialog()
            }
        }
    }

    //显示加入黑名单Dialog
    private fun showBlacklistDialog() {
        // With no attached activity, no dialog is shown and nothing is sent.
        val activity = activity ?: return
        //弹框
        val dialogContent: String
        // A name whose safeLength is under 17 uses the short template; anything longer uses the
        // long one. For example, a 10-character name gets the short wording.
        if (safeLength(userName) < 17) {
            dialogContent = String.format(activity.getString(R.string.tip_blacklist_short_userName), userName)
        } else {
            dialogContent = String.format(activity.getString(R.string.tip_blacklist_long_userName), userName)
        }
        DialogHelper.showConfirmDialog(dialogContent, activity.supportFragmentManager, object : NorrariaDialogCallback {
            override fun onDialogEvent(dialog: NorrariaDialog) {
                // Confirming blacklists the ids from the fragment arguments, not the uid from the
                // card data.
                viewModel?.addBlack(userId, roomId)
            }
        })
    }

    //显示设置管理员dialog
    private fun showAddAdminDialog() {
        var addAdminDialogContent: String
        val activity = activity ?: return
        // The wording follows isAdmin as set by setAdminState during binding.
        addAdminDialogContent = if (isAdmin) {
            activity.getString(R.string.live_streaming_reassign_admin, userName)
        } else {
            activity.getString(R.string.live_streaming_card_assign_admin, userName)
        }

        AlertDialog.Builder(activity).setMessage(addAdminDialogContent)
                .setNegativeButton(R.string.live_streaming_card_again_think, { dialog, which -> dialog.dismiss() })
                .setPositiveButton(R.string.live_streaming_card_ensure, { dialog, which ->
                    val networkMonitor = NetworkMonitor.getInstance()
                    // When offline, only a toast is shown and no request is made; the dialog is
                    // dismissed in every branch.
                    if (!networkMonitor.isOnlineNetwork) {
                        showToast(R.string.live_streaming_card_add_admin_no_network)
                    } else if (isAdmin) {
                        viewModel?.removeAdmin(userId)
                    } else {
                        //设置/撤销房管
                        viewModel?.addAdmin(userId)
                    }
                    dialog.dismiss()
                })
                .create().show()
    }

    companion object Factory {
        private val KEY_USER_ID = "user_id"
        private val KEY_ROOM_ID = "room_id"
        /**
         * Stores both ids as Long arguments, which onCreate reads back; the card data still has to
         * be supplied through setUserCard.
         */
        fun newInstance(userId: Long, roomId: Long): UserCardFragment {
            val fragment = UserCardFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_USER_ID, userId)
            bundle.putLong(KEY_ROOM_ID, roomId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
