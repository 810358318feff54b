/*
 * Binds one playlist media entry to a row view and sends taps on that row back to a
 * PlaylistItemListener. The factory's create inflates the layout. The init block then looks up the
 * child views and makes this holder the click listener of the row, the like area, the more button
 * and the page arrow. bind either rebinds everything or, when given an Int payload, refreshes one
 * section only. It stores the media in a field that onClick and the play-count helpers read later,
 * so taps do nothing until bind has run once.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.ui.playpage.playlist.PlaylistItemListener
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.MultitypeViewHelper
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.NumberFormatter
import com.bilibili.music.app.base.utils.TimeFormatUtils
import app.player.DensityUtils

/**
 * The constructor is private; instances come from factory.create.
 */
class MediaItemHolder private constructor(view: View, private val listener: PlaylistItemListener?) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Last media passed to bind; it is null before the first bind, and onClick returns early in
     * that case.
     */
    private var media: MultitypeMedia? = null
    private val coverLayout: View
    private val coverBorderView: View
    private val videoCoverView: StaticImageView
    private val audioCoverView: StaticImageView
    private val durationView: TextView
    private val offlineView: View
    private val titleView: TextView
    private val authorView: TextView
    private val playCountView: TextView
    private val playingPageView: TextView
    private val likeLayout: View
    private val likeIcon: TintImageView
    private val likeNumView: TintTextView
    private val seePageArrow: ImageView
    private val moreButton: ImageView
    private val payTagView: View
    private val shadowBottom: View
    /**
     * Cover box sizes in pixels, from 117dp by 73dp; a 16:9 cover uses coverWidth × coverHeight,
     * any other cover a square of coverHeight × coverHeight.
     */
    private var coverWidth: Int = DensityUtils.dpToPx(itemView.context, 117f)
    private var coverHeight: Int = DensityUtils.dpToPx(itemView.context, 73f)

    /**
     * A null or empty payload list, or a first element that is not an Int, leads to the full
     * rebind below.
     */
    fun bind(media: MultitypeMedia, isSelected: Boolean, payloads: MutableList<Any>?) {
        this.media = media
        // Partial update: the first payload selects which part of the item is rebound
        if (payloads != null && payloads.size > 0 && payloads[0] is Int) {
            bindSocial(media)
            // Payload 0 refreshes the like count and tint, 1 the arrow and shadow, and 2 the
            // playing-page text; any other Int refreshes only the social part from the call above.
            when (payloads[0] as Int) {
                0 -> bindSocial(media)
                1 -> bindSeePage(media)
                2 -> bindPlayingPage(media)
            }
            // Returning here leaves cover, title, colors and visibilities as the last full bind
            // set them.
            return
        }
        // Exactly one of the two cover views is visible, and the image is loaded into that one.
        videoCoverView.visibility = if (media.isCover16_9) View.VISIBLE else View.GONE
        audioCoverView.visibility = if (media.isCover16_9) View.GONE else View.VISIBLE
        ImageLoader.load(media.cover, if (media.isCover16_9) videoCoverView else audioCoverView)
        val layoutParams = FrameLayout.LayoutParams(if (media.isCover16_9) coverWidth else coverHeight, coverHeight)
        layoutParams.gravity = Gravity.CENTER
        coverLayout.layoutParams = layoutParams

        // Multi-page media show the page count, so totalPage 3 gives "3P". Otherwise duration
        // seconds become millis: 125 seconds gives formatMinuteSecond(125000), and anything from
        // 3600 seconds up uses the hour format.
        val durationString: String = if (media.totalPage > 1) {
            "${media.totalPage}P"
        } else {
            val durationMillis = media.duration * 1000L
            if (media.duration < 3600) {
                TimeFormatUtils.formatMinuteSecond(durationMillis)
            } else {
                TimeFormatUtils.formatHourMinuteSecond(durationMillis)
            }
        }

        // Only a non-empty label is written, so an empty one keeps whatever text the recycled view
        // held.
        if (durationString.isNotEmpty()) {
            durationView.text = durationString
        }
        durationView.visibility = if (isSelected) View.GONE else View.VISIBLE
        titleView.text = media.title
        bindSocial(media)
        bindSeePage(media)
        coverBorderView.isSelected = isSelected
        // A selected row takes the window background color, any other row the card color.
        itemView.setBackgroundColor(ThemeUtils.getColor(itemView.context, if (isSelected) R.color.daynight_color_background_window else R.color.daynight_color_background_card))

        authorView.text = media.upper?.name ?: ""
        // Only a selected multi-page media shows the playing-page text; every other case shows the
        // play count.
        if (isSelected) {
            if (media.totalPage > 1) {
                bindPlayingPageText()
            } else {
                bindPlayCount()
            }
        } else {
            bindPlayCount()
        }
        // The pay tag shows only when the disabled flag is set and the type is a video type.
        payTagView.visibility = if (AudioFlags.hasDisabledFlag(media.attr) && AudioFlags.isVideoType(media.type)) View.VISIBLE else View.GONE
        // isDisabled holds the result of AudioFlags.hasEnabledFlag; when it is true the offline
        // marker shows and the duration hides.
        val isDisabled = AudioFlags.hasEnabledFlag(media.attr)
        offlineView.visibility = if (isDisabled) View.VISIBLE else View.GONE
        durationView.visibility = if (isDisabled) View.GONE else View.VISIBLE

        // Title color precedence is disabled, then selected, then default, so a disabled row that
        // is also selected is still drawn in the invalid color.
        val colorToUse = if (isDisabled) {
            R.color.music_playlist_invalid
        } else if (isSelected) {
            R.color.pink
        } else {
            R.color.daynight_color_text_body_primary
        }
        titleView.setTextColor(ThemeUtils.getColor(itemView.context, colorToUse))
    }

    /**
     * With socializeInfo present and thumb_up 0 the text is "-", with another value that count is
     * formatted, and with socializeInfo absent -1 is passed to formatCount. Icon and text tint
     * follow media.isLike.
     */
    private fun bindSocial(media: MultitypeMedia) {
        likeNumView.text = if (media.socializeInfo != null && media.socializeInfo!!.thumb_up == 0) "-" else NumberFormatter.formatCount(if (media.socializeInfo != null) media.socializeInfo!!.thumb_up.toLong() else -1L)
        MultitypeViewHelper.setTintedImage(itemView.context, likeIcon, R.drawable.ic_recommend, media.isLike)
        MultitypeViewHelper.setTextTint(itemView.context, likeNumView, media.isLike)
    }

    /**
     * The arrow shows only for multi-page media. Its selected state mirrors media.selected, and
     * the bottom shadow hides while it is selected.
     */
    private fun bindSeePage(media: MultitypeMedia) {
        seePageArrow.visibility = if (media.totalPage > 1) View.VISIBLE else View.GONE
        seePageArrow.isSelected = media.selected
        shadowBottom.visibility = if (media.selected) View.GONE else View.VISIBLE
    }

    /**
     * Only the text is set here; visibility stays as the last full bind left it.
     */
    private fun bindPlayingPage(media: MultitypeMedia) {
        playingPageView.text = itemView.context.getString(R.string.music_playlist_playing_page, media.currentPage)
    }

    /**
     * Reads the stored media field, falling back to 0 when media or socializeInfo is null.
     */
    private fun bindPlayCount() {
        playingPageView.visibility = View.GONE
        playCountView.visibility = View.VISIBLE
        playCountView.text = NumberFormatter.formatCount(media?.socializeInfo?.play ?: 0)
    }

    /**
     * INVISIBLE rather than GONE keeps the play count's space in the layout; the page number falls
     * back to 1 when media is null.
     */
    private fun bindPlayingPageText() {
        playingPageView.visibility = View.VISIBLE
        playCountView.visibility = View.INVISIBLE
        playingPageView.text = itemView.context.getString(R.string.music_playlist_playing_page, media?.currentPage ?: 1)
    }

    /**
     * When the enabled flag is set, any tap, even on the arrow or more button, reports
     * onMediaRemoved. Otherwise the tapped view picks the callback, and adapterPosition gives the
     * row's current position.
     */
    override fun onClick(v: View?) {
        if (v == null || media == null) return

        if (AudioFlags.hasEnabledFlag(media!!.attr)) {
            listener?.onMediaRemoved(media!!)
        } else if (v == seePageArrow) {
            listener?.onItemLayout(seePageArrow, shadowBottom, adapterPosition, true)
        } else if (v == moreButton) {
            listener?.onMediaExpanded(media!!)
        } else if (v == likeLayout) {
            // The listener is called only once MusicRouter.checkLoginOrRedirect returns true.
            if (MusicRouter.checkLoginOrRedirect(itemView.context)) {
                listener?.onPageChanged(adapterPosition)
            }
        } else if (v == itemView) {
            listener?.onScrolled(adapterPosition)
        }
    }

    companion object factory {
        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup, listener: PlaylistItemListener?): MediaItemHolder {
            return MediaItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.music_item_multitype_video, parent, false),
                listener)
        }
    }

    /**
     * Only these four views get this holder as click listener, so taps on other children never
     * reach onClick.
     */
    init {
        coverLayout = itemView.findViewById(R.id.meida_cover_layout)
        coverBorderView = itemView.findViewById(R.id.cover_boder_view)
        videoCoverView = itemView.findViewById(R.id.video_cover_view)
        audioCoverView = itemView.findViewById(R.id.audio_cover_view)
        durationView = itemView.findViewById(R.id.tv_duration)
        offlineView = itemView.findViewById(R.id.media_offline)
        titleView = itemView.findViewById(R.id.media_title_view)
        authorView = itemView.findViewById(R.id.tv_media_author)
        playCountView = itemView.findViewById(R.id.tv_play_count)
        playingPageView = itemView.findViewById(R.id.tv_playing_page)
        likeLayout = itemView.findViewById(R.id.media_like_layout)
        likeIcon = itemView.findViewById(R.id.media_like_icon)
        likeNumView = itemView.findViewById(R.id.media_like_num)
        seePageArrow = itemView.findViewById(R.id.arrow_see_page)
        moreButton = itemView.findViewById(R.id.media_more)
        payTagView = itemView.findViewById(R.id.tv_pay_tag)
        shadowBottom = itemView.findViewById(R.id.shadow_bottom)

        likeLayout.setOnClickListener(this)
        moreButton.setOnClickListener(this)
        seePageArrow.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }
}
