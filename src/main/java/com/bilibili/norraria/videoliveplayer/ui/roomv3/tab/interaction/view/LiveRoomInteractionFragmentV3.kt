package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.arch.lifecycle.Observer
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.R
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.LiveRoomInteractionViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel

/**
 * The room's interaction tab: the anchor's header (name, level, online count, followers, area and
 * the follow button), the chat (InteractionAttachView over the interaction view model's
 * messages), and the input bar that opens the danmaku input panel. The room skin recolours it
 * through SkinObserver.
 */
class LiveRoomInteractionFragmentV3 : LiveRoomFragment() {
    lateinit var bgAnchorInfoLayout: FrameLayout
    lateinit var anchorInfoMask: View
    lateinit var authorView: TintTextView
    lateinit var levelView: TintTextView
    lateinit var operationRankView: TintTextView
    lateinit var onlineInfoView: TintTextView
    lateinit var followCountView: TintTextView
    lateinit var areaNameView: TintTextView
    lateinit var followButton: TintTextView
    lateinit var bgInputLayout: FrameLayout
    lateinit var inputLayout: FrameLayout
    lateinit var inputView: TextView
    lateinit var skinViewModel: LiveRoomSkinViewModel

    private val messages = InteractionAttachView(1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.bili_app_fragment_live_room_interaction_v3, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bgAnchorInfoLayout = view.findViewById(R.id.bg_anchor_info)
        anchorInfoMask = view.findViewById(R.id.anchor_info_mask)
        authorView = view.findViewById(R.id.author)
        levelView = view.findViewById(R.id.level)
        operationRankView = view.findViewById(R.id.operation_rank)
        onlineInfoView = view.findViewById(R.id.online_info)
        followCountView = view.findViewById(R.id.follow_count)
        areaNameView = view.findViewById(R.id.area_name)
        followButton = view.findViewById(R.id.follow_button)
        bgInputLayout = view.findViewById(R.id.bg_input)
        inputLayout = view.findViewById(R.id.input_layout)
        inputView = view.findViewById(R.id.input)

        val roomData = rootViewModel.roomData
        val userViewModel = rootViewModel.getViewModel<LiveRoomUserViewModel>()
        val cardViewModel = rootViewModel.getViewModel<LiveRoomCardViewModel>()
        val interactionViewModel = rootViewModel.getViewModel<LiveRoomInteractionViewModel>()
        skinViewModel = rootViewModel.getViewModel()

        roomData.anchorInfo.observe(this, TAG, Observer {
            authorView.text = it?.baseInfo?.uName
            levelView.text = it?.liveInfo?.let { info -> "UP${info.level}" }
        })
        roomData.roomInitInfo.observe(this, TAG, Observer {
            onlineInfoView.text = it?.online?.toString()
            areaNameView.text = it?.areaName
        })
        roomData.followNum.observe(this, TAG, Observer { followCountView.text = it?.toString() })
        roomData.isFollowed.observe(this, TAG, Observer {
            followButton.setText(if (it == true) R.string.attention_followed else R.string.attention_action)
            skinViewModel.skinLiveValue.value.let { skin -> SkinObserver<Any>(this).applySkin(skin) }
        })
        followButton.setOnClickListener { userViewModel.onFollowBtnClicked() }
        authorView.setOnClickListener { cardViewModel.loadUpCardInfo() }
        inputView.setOnClickListener { rootViewModel.getViewModel<LiveRoomPlayerViewModel>().showPanel("panel_input") }

        messages.attachTo(view.findViewById(R.id.interaction_container))
        messages.listener = object : InteractionAttachView.InteractionListener {
            override fun onTipClick() {}
            override fun onAuthorNameClick2(id: Long) = cardViewModel.loadUpCardInfo(id)
            override fun onMsgNameClick2(id: Long, name: String, msg: BaseClickableMsg) {
                cardViewModel.loadUserCardInfo(id, name, msg)
            }
        }
        messages.showNoDanmakuNotice()
        interactionViewModel.danmakuMsgs.observe(this, TAG, Observer { if (it != null) messages.addMsgs(it) })
        interactionViewModel.ignoreGiftData.observe(this, TAG, Observer { if (it != null) messages.addMsg(it) })
        interactionViewModel.resumeInteraction()

        val skinObserver = SkinObserver<Any>(this)
        skinViewModel.skinLiveValue.observe(this, TAG, Observer { skinObserver.applySkin(it) })
    }

    /**
     * The follow button in the skin's colours: the highlight fill and text colour while the anchor
     * is not followed, the divider fill and minor text colour once followed.
     */
    fun applyFollowButtonColors(highlight: Int, text: Int, followedFill: Int, followedText: Int) {
        val followed = rootViewModel.roomData.isFollowed.value == true
        (followButton.background?.mutate() as? GradientDrawable)?.setColor(if (followed) followedFill else highlight)
        followButton.setTextColor(if (followed) followedText else text)
    }

    companion object {
        private const val TAG = "LiveRoomInteractionFragmentV3"
    }
}
