/*
 * Backs a RecyclerView list of playlist entries kept in an in-memory list of MediasBean, and picks
 * one of two row layouts from each item's type value. getItemViewType returns the bean's type. A
 * type equal to AudioFlags.videoType gets the MusicViewHolder layout, any other type gets
 * VideoViewHolder, and onBindViewHolder sends each bean to the matching holder's bind. Each bind
 * fills the cover, texts, counts and flag views from the bean and wires the clicks. Rows flagged
 * invalid go to the ItemListener, while other rows open the bean's link through MusicRouter and
 * report a click event.
 */
package app.player

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.multitypeplayer.domain.playlist.bean.MediasBean
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.base.utils.NumberFormatter
import com.bilibili.music.app.base.utils.TimeFormatUtils
import app.player.DensityUtils
import com.facebook.drawee.view.SimpleDraweeView

class PlaylistAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	companion object

	/**
	 * Kept for the layout inflater and for the theme check, which both holders make against the
	 * adapter's context rather than their own.
	 */
	private val context: Context = mContext

	/**
	 * This list is the only data source for item count, view type and binding; it changes only
	 * through setMedias and removeMedia, and both of those then call notifyDataSetChanged.
	 */
	private val medias = ArrayList<MediasBean>()
	private val inflater: LayoutInflater = LayoutInflater.from(context)

	private var listener: ItemListener? = null
	private var emptyListener: EmptyListener? = null

	/**
	 * This flag is read on each bind, and setMoreVisible does not refresh the list, so a change
	 * only shows on rows bound after it.
	 */
	private var moreVisible = true

	// 1 = opened from the playlist detail page, anything else = opened from search
	private var sourceType = 1

	override fun getItemCount(): Int = medias.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val bean = medias[position]
		// This pairs with onCreateViewHolder: an audioType item got a VideoViewHolder there, so it
		// is bound as one here, and the is-checks keep a bean away from a holder of the other
		// kind.
		if (bean.type == AudioFlags.audioType) {
			if (holder is VideoViewHolder) {
				holder.bind(bean)
			}
		} else {
			if (holder is MusicViewHolder) {
				holder.bind(bean)
			}
		}
	}

	/**
	 * Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == AudioFlags.videoType) {
		MusicViewHolder(context, inflater.inflate(R.layout.music_item_playlist_music, parent, false))
	} else {
		VideoViewHolder(context, inflater.inflate(R.layout.music_item_playlist_video, parent, false))
	}

	override fun getItemViewType(position: Int): Int {
		val item = medias[position]
		return item.type
	}

	/**
	 * With clear false the new items are added after the ones already held, so 20 held plus 20
	 * passed gives 40; with clear true the list is replaced. Either way the whole list is redrawn.
	 */
	fun setMedias(list: ArrayList<MediasBean>, clear: Boolean) {
		if (clear) {
			medias.clear()
		}
		medias.addAll(list)
		notifyDataSetChanged()
	}

	fun setMoreVisible(visible: Boolean) {
		moreVisible = visible
	}

	fun setSourceType(type: Int) {
		sourceType = type
	}

	fun setItemClickListener(listener: ItemListener) {
		this.listener = listener
	}

	fun setEmptyListener(listener: EmptyListener) {
		emptyListener = listener
	}

	/**
	 * Removes only the first bean whose id matches and then stops. onEmpty fires only when that
	 * removal leaves zero items, not when no id matched. notifyDataSetChanged runs even when
	 * nothing was removed.
	 */
	fun removeMedia(id: Long) {
		for (i in medias.indices) {
			if (medias[i].id == id) {
				medias.removeAt(i)
				if (medias.size == 0)
					emptyListener?.onEmpty()
				break
			}
		}
		notifyDataSetChanged()
	}

	/**
	 * Inner, so that binds and clicks can read the adapter's listener, moreVisible and sourceType
	 * at the moment they run.
	 */
	inner class MusicViewHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val coverView: SimpleDraweeView = itemView.findViewById(R.id.iv_music_cover)
		private val nightCover: View = itemView.findViewById(R.id.v_night_cover)
		private val titleView: TintTextView = itemView.findViewById(R.id.tv_music_title)
		private val authorView: TintTextView = itemView.findViewById(R.id.tv_music_author)
		private val playCountView: TintTextView = itemView.findViewById(R.id.tv_music_play_count)
		private val barrageCountView: TintTextView = itemView.findViewById(R.id.tv_music_barrage_count)
		private val infoView: TintTextView = itemView.findViewById(R.id.tv_music_info)
		private val payTagView: TintTextView = itemView.findViewById(R.id.tv_music_pay_tag)
		private val invalidCover: RelativeLayout = itemView.findViewById(R.id.rl_invalid_cover)
		private val invalidText: TextView = itemView.findViewById(R.id.tv_invalid)
		private val moreButton: ImageView = itemView.findViewById(R.id.iv_music_more)

		fun bind(bean: MediasBean) {
			val coverUrl = ImageUrlUtils.toMiddleImageUrl(context, bean.cover)
			ImageLoader.load(coverUrl, coverView)

			nightCover.visibility = if (ThemeUtils.isLightTheme(this@PlaylistAdapter.context)) View.VISIBLE else View.GONE

			titleView.text = bean.title

			authorView.text = bean.upper?.name

			val counter = bean.cnt_info
			if (counter != null) {
				playCountView.text = NumberFormatter.formatCount(counter.play)
				barrageCountView.text = NumberFormatter.formatCount(counter.danmaku)
			}

			// bit 1 of attr marks a paid item
			payTagView.visibility = if (bean.attr shr 1 and 1 == 1) View.VISIBLE else View.GONE

			// Paddings are given in dp and converted to pixels against the holder's context on
			// every bind.
			authorView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			playCountView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			barrageCountView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			invalidText.compoundDrawablePadding = DensityUtils.dpToPx(context, 3f)
			// bit 0 of attr marks an invalid item
			if (bean.attr and 1 == 1) {
				// Bit 0 set: for example, attr 3 has both bits set, so the row shows the pay tag
				// and also takes the invalid cover, hides the info line and uses the invalid title
				// colour.
				invalidCover.visibility = View.VISIBLE
				infoView.visibility = View.GONE
				titleView.setTextColor(context.resources.getColor(R.color.music_playlist_invalid))
			} else {
				invalidCover.visibility = View.GONE
				infoView.visibility = View.VISIBLE
				titleView.setTextColor(context.resources.getColor(R.color.music_playlist_title))
			}
			// A bean with more than one page shows a page-count string instead of a duration, so
			// page 3 formats music_play_list_media_time_info with 3. Otherwise duration is
			// multiplied by 1000L in Long arithmetic, so 215 becomes 215000 before formatting.
			if (bean.page > 1) {
				infoView.text = context.resources.getString(R.string.music_play_list_media_time_info, bean.page)
			} else {
				infoView.text = TimeFormatUtils.formatDuration(bean.duration * 1000L)
			}

			// The bean is captured on each bind, so a recycled row acts on the bean it last
			// showed. Invalid rows go to the listener instead of being opened, and the event key
			// is chosen from sourceType at click time, not at bind time.
			itemView.setOnClickListener {
				if (bean.attr and 1 == 1) {
					listener?.onItemClick(bean)
				} else {
					MusicRouter.open(context, Uri.parse(bean.link), false)
					val frontPlayerFrom = mapOf("flow" to "music_detail")
					EventReporter2.report(false, if (sourceType == 1) "playlist.playlist-detail.detailpage-contentlist.0.click" else "playlist.playlist-search.PLdetail-search-resultlist.0.click", frontPlayerFrom)
				}
			}

			moreButton.visibility = if (moreVisible) View.VISIBLE else View.GONE

			// Reports AudioFlags.videoType, the same value that made onCreateViewHolder choose
			// this holder.
			moreButton.setOnClickListener { v -> listener?.onMoreClick(AudioFlags.videoType, bean) }
		}
	}

	/**
	 * Same binding steps as MusicViewHolder on the video row's views. It differs in the larger
	 * cover URL, the pay-tag test, the spmid passed when opening and the reported flow value.
	 */
	inner class VideoViewHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val coverView: SimpleDraweeView = itemView.findViewById(R.id.iv_video_cover)
		private val nightCover: View = itemView.findViewById(R.id.v_night_cover)
		private val titleView: TintTextView = itemView.findViewById(R.id.tv_video_title)
		private val authorView: TintTextView = itemView.findViewById(R.id.tv_video_author)
		private val playCountView: TintTextView = itemView.findViewById(R.id.tv_video_play_count)
		private val barrageCountView: TintTextView = itemView.findViewById(R.id.tv_video_barrage_count)
		private val infoView: TintTextView = itemView.findViewById(R.id.tv_video_info)
		private val payTagView: TintTextView = itemView.findViewById(R.id.tv_video_pay_tag)
		private val invalidCover: RelativeLayout = itemView.findViewById(R.id.rl_invalid_cover)
		private val invalidText: TextView = itemView.findViewById(R.id.tv_invalid)
		private val moreButton: ImageView = itemView.findViewById(R.id.iv_video_more)

		fun bind(bean: MediasBean) {
			val coverUrl = ImageUrlUtils.toXLargeCoverUrl(context, bean.cover)
			ImageLoader.load(coverUrl, coverView)

			nightCover.visibility = if (ThemeUtils.isLightTheme(this@PlaylistAdapter.context)) View.VISIBLE else View.GONE

			titleView.text = bean.title

			authorView.text = bean.upper?.name

			val counter = bean.cnt_info
			// Raw values are written first and are replaced by the formatted counts whenever
			// cnt_info is present.
			playCountView.text = counter?.play.toString()
			barrageCountView.text = counter?.danmaku.toString()
			if (counter != null) {
				playCountView.text = NumberFormatter.formatCount(counter.play)
				barrageCountView.text = NumberFormatter.formatCount(counter.danmaku)
			}
			// Unlike the music row, this tag depends on AudioFlags.hasDisabledFlag and
			// AudioFlags.isVideoType both returning true, not on bit 1 of attr.
			payTagView.visibility = if (AudioFlags.hasDisabledFlag(bean.attr) && AudioFlags.isVideoType(bean.type)) View.VISIBLE else View.GONE

			authorView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			playCountView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			barrageCountView.compoundDrawablePadding = DensityUtils.dpToPx(context, 2f)
			invalidText.compoundDrawablePadding = DensityUtils.dpToPx(context, 3f)
			// bit 0 of attr marks an invalid item
			if (bean.attr and 1 == 1) {
				invalidCover.visibility = View.VISIBLE
				infoView.visibility = View.GONE
				titleView.setTextColor(context.resources.getColor(R.color.music_playlist_invalid))
			} else {
				invalidCover.visibility = View.GONE
				infoView.visibility = View.VISIBLE
				titleView.setTextColor(context.resources.getColor(R.color.music_playlist_title))
			}
			if (bean.page > 1) {
				infoView.text = context.resources.getString(R.string.music_play_list_media_time_info, bean.page)
			} else {
				infoView.text = TimeFormatUtils.formatDuration(bean.duration * 1000L)
			}

			itemView.setOnClickListener {
				// shr 0 leaves attr unchanged, so this is the same bit-0 invalid test used above.
				if (bean.attr shr 0 and 1 == 1) {
					listener?.onItemClick(bean)
				} else {
					// A fixed spmid goes along with the link here, which the music row's
					// MusicRouter.open call does not pass.
					MusicRouter.openWithSpmid(context, Uri.parse(bean.link), false, "playlist.playlist-detail.0.0")
					val frontPlayerFrom = mapOf("flow" to "ugcvideo_detail")
					EventReporter2.report(false, if (sourceType == 1) "playlist.playlist-detail.detailpage-contentlist.0.click" else "playlist.playlist-search.PLdetail-search-resultlist.0.click", frontPlayerFrom)
				}
			}

			moreButton.visibility = if (moreVisible) View.VISIBLE else View.GONE

			// Reports AudioFlags.audioType, matching the type value that routes items to this
			// holder.
			moreButton.setOnClickListener { v -> listener?.onMoreClick(AudioFlags.audioType, bean) }
		}
	}

	/**
	 * Both callbacks go through a nullable field, so with no listener set, taps on invalid rows
	 * and on the more button do nothing.
	 */
	interface ItemListener {
		fun onItemClick(bean: MediasBean)

		fun onMoreClick(type: Int, bean: MediasBean)
	}

	/**
	 * Raised only by removeMedia, right after the removal that leaves the list empty.
	 */
	interface EmptyListener {
		fun onEmpty()
	}

}
