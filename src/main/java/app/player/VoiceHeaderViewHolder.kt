/*
 * View holder for the voice component header row. Its delegate inflates the header layout and
 * passes in the avatar click listener. Each bind pushes the component info into the
 * LiveVoiceComponent and attaches that listener again.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.ui.widget.LiveVoiceComponent

class VoiceHeaderViewHolder(itemView: View, private val listener: LiveVoiceComponent.OnAvatarClickListener) :
    ItemViewHolder<LiveVoiceComponent.VoiceComponentInfo>(itemView) {

    private val voiceComponent: LiveVoiceComponent = itemView.findViewById(R.id.componet)

    /**
     * Updates only the time text, so a countdown can tick without rebinding the whole item.
     */
    fun setCountDown(countDownText: String) {
        voiceComponent.setVoiceTime(countDownText)
    }

    class VoiceHeaderViewHolderFactory(
        private val listener: LiveVoiceComponent.OnAvatarClickListener
    ) :
        ItemDelegate<LiveVoiceComponent.VoiceComponentInfo>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveVoiceComponent.VoiceComponentInfo> {
            return VoiceHeaderViewHolder(
                parent.inflate2(R.layout.bili_live_item_waiting_join_voice_header), listener
            )
        }
    }

    /**
     * The listener is set again on every bind, so a recycled component always reports clicks to
     * this holder's listener.
     */
    override fun bindItem(item: LiveVoiceComponent.VoiceComponentInfo) {
        voiceComponent.bindInfo(item)
        voiceComponent.setOnAvatarClickListener(listener)
    }
}
