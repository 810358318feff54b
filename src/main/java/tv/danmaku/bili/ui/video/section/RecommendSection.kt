/*
 * Adds one audio entry row to the video detail list when the video has an associated audio.
 * setDetail takes the first audio of a detail plus its av id, and getCount5 reports one row while
 * an audio is stored. View type 7 builds an AudioViewHolder. The holder shows the cover, title,
 * play and reply counts and the entrance name. On click it opens the audio and reports the click
 * with the av id.
 */
package tv.danmaku.bili.ui.video.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.RenderableSection
import app.player.RecyclerAdapterBase.ViewHolderBase
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.utils.CountFormatter

class RecommendSection : RenderableSection() {
    private var audio: BiliVideoDetail.Audio? = null
    private var avId: Long = 0

    override fun getCount5(): Int = if (audio == null) 0 else 1

    override fun getItemViewType(position: Int): Int = 7

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? =
            when (viewType) {
                // The av id is copied into the holder at creation, so a later setAudio does not
                // change what an existing holder reports.
                7 -> AudioViewHolder.create(parent, avId)
                else -> null
            }

    override fun getItem2(position: Int): Any? = audio

    fun setDetail(detail: BiliVideoDetail?) {
        // A detail without audio leaves the stored audio and av id unchanged; clear is what
        // empties the section.
        val audio = VideoDetailUtils.getFirstAudio(detail)
        if (audio != null) {
            setAudio(audio, VideoDetailUtils.getAvid(detail))
        }
    }

    fun setAudio(audio: BiliVideoDetail.Audio?, avId: Long) {
        this.audio = audio
        this.avId = avId
    }

    fun clear() {
        audio = null
    }

    class AudioViewHolder private constructor(itemView: View, private var avId: Long) : ViewHolderBase(itemView),
            View.OnClickListener {
        private var cover: ImageView
        private var titleView: TextView
        private var playCountView: TextView
        private var replyCountView: TextView
        private var entranceView: TextView
        /**
         * bindData stores this so that onClick opens the entry currently shown.
         */
        private var audio: BiliVideoDetail.Audio? = null

        init {
            cover = itemView.findViewById(R.id.image)
            titleView = itemView.findViewById(R.id.text1)
            playCountView = itemView.findViewById(R.id.text2)
            replyCountView = itemView.findViewById(R.id.text3)
            entranceView = itemView.findViewById(R.id.entrance)

            itemView.setOnClickListener(this)
        }

        override fun bindData(data: Any) {
            // Non-audio data returns early and keeps the previously bound audio.
            audio = data as? BiliVideoDetail.Audio ?: return
            ImageLoader.getInstance().loadImage(audio!!.cover, cover)
            titleView.text = audio!!.title
            playCountView.text = CountFormatter.formatCount(audio!!.play)
            replyCountView.text = CountFormatter.formatCount(audio!!.reply)

            entranceView.text = audio!!.entranceName
        }

        override fun onClick(v: View) {
            // Uses the audio from the last bindData, which is still null if the row is clicked
            // before any bind.
            LoginNavigator.openAudio(v.context, audio)

            VideoReporter.reportAudioClick(avId)
        }

        companion object {
            fun create(parent: ViewGroup, avId: Long): AudioViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_fragment_video_page_list_audio, parent, false)

                return AudioViewHolder(itemView, avId)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): RecommendSection {
            return RecommendSection()
        }
    }
}
