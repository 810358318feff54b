/*
 * Shows the status of a voice co-hosting session between the anchor and one other user in an
 * inflated layout. bindInfo copies a VoiceComponentInfo into that layout: it loads images through
 * ImageLoader, chooses the certification badge and the user avatar frame, and attaches click
 * handlers to both avatars. Those handlers pass avatar clicks to the registered
 * OnAvatarClickListener. setVoiceTime updates the time text on its own, separately from bindInfo.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.player.ListItem
import app.player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import kotlin.jvm.JvmOverloads

/**
 * 语音连麦组件
 */
class LiveVoiceComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Indexed by frameLevel - 1, so level 1 gets the first border and level 3 gets the last.
     */
    private val frameBorderIds = intArrayOf(
        R.drawable.ic_live_guard_governor_border_v2,
        R.drawable.ic_live_guard_commander_border_v2,
        R.drawable.ic_live_guard_captain_border_v2
    )

    init {
        // Attaches the layout to this view, and every findViewById call below depends on it.
        // Without this step, those lookups would find no child views.
        inflate(context, R.layout.bili_app_live_widget_voice_status_view, this)
    }

    /**
     * Read only when a click happens, so a listener set after bindInfo still receives the clicks.
     */
    private var avatarClickListener: OnAvatarClickListener? = null

    fun setOnAvatarClickListener(listener: OnAvatarClickListener) {
        avatarClickListener = listener
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(isAnchor: Boolean, id: Long)
    }

    fun bindInfo(voiceComponentInfo: VoiceComponentInfo) {

        // A null field is skipped rather than cleared, so the view keeps what an earlier bindInfo
        // call put there.
        voiceComponentInfo.anchorAvatar?.let {
            ImageLoader.getInstance().loadImage(it, findViewById(R.id.anchor_avatar))
        }

        voiceComponentInfo.anchorAvatarFrame?.let {
            ImageLoader.getInstance().loadImage(it, findViewById(R.id.anchor_avatar_frame))
        }

        // A null certType, or any value other than 0 or 1, hides the badge.
        when (voiceComponentInfo.certType) {
            0 -> {
                findViewById<ScalableImageView>(R.id.anchor_avatar_title).visibility = View.VISIBLE
                findViewById<ScalableImageView>(R.id.anchor_avatar_title)
                    .setImageResource(R.drawable.live_ic_certification_official)
            }

            1 -> {
                findViewById<ScalableImageView>(R.id.anchor_avatar_title).visibility = View.VISIBLE
                findViewById<ScalableImageView>(R.id.anchor_avatar_title)
                    .setImageResource(R.drawable.live_ic_certification_enterprise)
            }

            else -> findViewById<ScalableImageView>(R.id.anchor_avatar_title).visibility = View.GONE
        }

        voiceComponentInfo.anchorName?.let {
            findViewById<TextView>(R.id.anchor_name).text = it
        }

        voiceComponentInfo.userName?.let {
            findViewById<TextView>(R.id.user_name).text = it
        }

        voiceComponentInfo.userAvatar?.let {
            ImageLoader.getInstance().loadImage(it, findViewById(R.id.user_avatar))
        }

        // The range check keeps the index inside the three-entry array. For example, frameLevel 2
        // gives index 1, the commander border, while 0 or 4 hides the frame.
        if (voiceComponentInfo.frameLevel !in 1..3) {
            findViewById<StaticImageView>(R.id.user_avatar_frame).visibility = View.GONE
        } else {
            findViewById<StaticImageView>(R.id.user_avatar_frame).visibility = View.VISIBLE
            ImageLoader.getInstance().setPlaceholder(
                frameBorderIds[voiceComponentInfo.frameLevel - 1],
                findViewById(R.id.user_avatar_frame)
            )
        }

        // The anchor avatar always reports id 0L, and the user avatar reports clickId, or 0L when
        // it is null. Each bindInfo call replaces the previous handlers.
        findViewById<StaticImageView>(R.id.anchor_avatar).setOnClickListener {
            avatarClickListener?.onAvatarClick(true, 0L)
        }

        findViewById<StaticImageView>(R.id.user_avatar).setOnClickListener {
            avatarClickListener?.onAvatarClick(false, voiceComponentInfo.clickId ?: 0L)
        }
    }

    fun setVoiceTime(time: String) {
        findViewById<TextView>(R.id.voice_time).text = time
    }

    class VoiceComponentInfo : ListItem() {

        override fun type(): Int = 0

        /**
         * Any other type or null gives false. Otherwise every displayed field and clickId must
         * match, so a change in any of them counts as a different item.
         */
        override fun isSameItem(item: ListItem?): Boolean {
            val otherItem = item as? VoiceComponentInfo
            return otherItem != null &&
                    anchorAvatar == otherItem.anchorAvatar &&
                    anchorAvatarFrame == otherItem.anchorAvatarFrame &&
                    certType == otherItem.certType &&
                    anchorName == otherItem.anchorName &&
                    userName == otherItem.userName &&
                    frameLevel == otherItem.frameLevel &&
                    userAvatar == otherItem.userAvatar &&
                    clickId == otherItem.clickId
        }

        //点击用户头像时回传的 ID
        var clickId: Long? = null

        //主播头像
        var anchorAvatar: String? = null

        //主播头像框
        var anchorAvatarFrame: String? = null

        //主播名字下的标示 0-官方 1-企业
        var certType: Int? = null

        //主播名字
        var anchorName: String? = null

        //语音连麦的人的名字
        var userName: String? = null

        //语音连麦的人的头像框等级（1-3）
        var frameLevel: Int = 0

        //语音连麦的人的头像
        var userAvatar: String? = null
    }
}
