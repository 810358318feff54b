/*
 * Binds one VoiceJoinDetailInfo row in the voice join list: serial number, guard frame, avatar,
 * name, message and join time. It shows either a "more" icon or a waiting label depending on
 * whether the row is the current user. The delegate passes the callback into each holder, and
 * clicks report the bound item with true from the more icon or false from the avatar.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.LiveVoiceJoinListFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinDetailInfo
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VoiceJoinDetailViewHolder(itemView: View, val callback: ((VoiceJoinDetailInfo, Boolean) -> Unit)) : ItemViewHolder<VoiceJoinDetailInfo>(itemView) {

    private val serialText: TextView = itemView.findViewById(R.id.serial_number)
    private val avatarLayout: FrameLayout = itemView.findViewById(R.id.avatar_layout)
    private val avatarFrame: ImageView = itemView.findViewById(R.id.avatar_frame)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.avatar)
    private val nameText: TextView = itemView.findViewById(R.id.name)
    private val timeText: TextView = itemView.findViewById(R.id.time)
    private val reasonText: TextView = itemView.findViewById(R.id.reason)
    private val waitingText: TextView = itemView.findViewById(R.id.waiting)
    private val moreIcon: ImageView = itemView.findViewById(R.id.more)

    class VoiceJoinDetailViewHolderFactory(private val callback: ((VoiceJoinDetailInfo, Boolean) -> Unit)) :
        ItemDelegate<VoiceJoinDetailInfo>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<VoiceJoinDetailInfo> {
            return VoiceJoinDetailViewHolder(
                parent.inflate2(R.layout.bili_live_item_waiting_join_voice_detail),
                callback
            )
        }
    }

    /**
     * A separate formatter per holder, in 24-hour HH:mm:ss using the default locale and the
     * default time zone.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    override fun bindItem(item: VoiceJoinDetailInfo) {
        // Pads the serial number to at least two digits: 7 becomes "07", while 123 stays "123".
        serialText.text = String.format("%02d", item.serialNum)
        val guardIcon = LiveVoiceJoinListFragment.getGuardIconRes(item.guardLevel)
        // -1 from getGuardIconRes means no guard frame, so the drawable is cleared, and a recycled
        // view does not keep the previous row's frame.
        if (guardIcon != -1) {
            avatarFrame.setImageResource(guardIcon)
        } else {
            avatarFrame.setImageDrawable(null)
        }
        ImageLoader.getInstance().loadImage(item.userAvatarUrl, avatarView)
        // The user name is passed to truncateText with a limit of 20.
        nameText.text = NoticeTextUtils.truncateText(item.userName, 20)
        reasonText.text = item.userMsg
        // The current user's row shows the more icon and never shows the waiting label. Other rows
        // hide the icon and show the waiting label only when isApply is true.
        if (item.isMe()) {
            moreIcon.visibility = View.VISIBLE
            waitingText.visibility = View.GONE
        } else {
            moreIcon.visibility = View.GONE
            waitingText.visibility = if (item.isApply()) View.VISIBLE else View.GONE
        }
        timeText.text = formatTime(item.createAt)
        // The time is formatted on every bind but shown only for rows where isApply is true.
        timeText.visibility = if (item.isApply()) View.VISIBLE else View.GONE
        // Listeners are replaced on each bind, so the lambdas always capture the item bound now
        // and not an earlier one.
        moreIcon.setOnClickListener { callback(item, true) }
        avatarLayout.setOnClickListener { callback(item, false) }
    }

    private fun formatTime(timeSecond: Long): String {
        // createAt is in seconds and Date takes milliseconds: 90 becomes 90000 ms, shown as 90
        // seconds past the epoch in the default time zone.
        return dateFormat.format(Date(timeSecond * 1000))
    }
}
