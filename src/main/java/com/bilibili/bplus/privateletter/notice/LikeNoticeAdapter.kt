/*
 * Shows like notifications in a RecyclerView from one flat items list that mixes Int section
 * markers (1 for latest, 2 for total) with LikeEntity rows. getItemViewType picks a title, like
 * row or trailing loading row from each element's type and position. A like row shows one or two
 * likers, a cover image or fallback text, and a count phrase; clicking it reports an event and
 * opens the item's native URI. The hosting fragment appends pages straight into items and calls
 * setLatestPosition; onFirstPageLoaded clears both.
 */
package com.bilibili.bplus.privateletter.notice

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ChineseNumberFormat
import app.player.EventReporter2
import app.player.R
import app.player.TimeFormatter3
import com.bilibili.bplus.privateletter.model.LikeEntity
import com.bilibili.bplus.privateletter.utils.UriRouter
import com.bilibili.bplus.privateletter.widget.NoticeAvatarView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.drawee.StaticImageView

/**
 * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they are
 * separate from the 1/2 section markers stored in items.
 */
private const val TYPE_LIKE_ITEM = 100
private const val TYPE_LIKE_LOADING = 101
private const val TYPE_LIKE_TITLE = 102

class LikeNoticeAdapter(
    override val retryListener: NoticeListAdapter.RetryListener
) : NoticeListAdapter(retryListener) {

    /**
     * Section marker values: the fragment stores them as Int elements in items and as
     * LikeEntity.titleType, and bindTitle and buildTitle switch on them.
     */
    companion object {
        private const val VIEW_TYPE_LATEST = 1
        private const val VIEW_TYPE_TOTAL = 2
    }

    /**
     * Public so the fragment can append whole pages and then notify; elements are either Int
     * markers or LikeEntity rows, in display order.
     */
    val items = ArrayList<Any>()
    /**
     * Adapter position of the last row in the latest section, or -1 when there is none;
     * shouldDecorate leaves that row undecorated.
     */
    private var latestPosition = -1

    fun setLatestPosition(position: Int) {
        latestPosition = position
    }

    override fun onFirstPageLoaded() {
        latestPosition = -1
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any unknown view type falls back to a title holder, the same as TYPE_LIKE_TITLE.
        return when (viewType) {
            TYPE_LIKE_ITEM -> (LayoutInflater.from(parent.context).inflate(
                R.layout.item_notification_card_like,
                parent,
                false
            ) as View).let { LikeViewHolder(it) }
            TYPE_LIKE_LOADING -> createLoadingHolder(parent)
            TYPE_LIKE_TITLE -> (LayoutInflater.from(parent.context).inflate(
                R.layout.item_notification_like_title,
                parent,
                false
            ) as View).let { TitleViewHolder(it) }
            else -> (LayoutInflater.from(parent.context).inflate(
                R.layout.item_notification_like_title,
                parent,
                false
            ) as View).let { TitleViewHolder(it) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The one position past the end of a non-empty list is the loading footer; for
            // example, with 3 items positions 0 to 2 index into items and position 3 is loading.
            items.size > 0 && position == items.size -> TYPE_LIKE_LOADING
            items[position] is Int -> TYPE_LIKE_TITLE
            items[position] is LikeEntity -> TYPE_LIKE_ITEM
            else -> TYPE_LIKE_TITLE
        }
    }

    override fun getItemCount(): Int {
        // Adds a footer slot only when there is data: 0 items gives 0, 5 items gives 6.
        return if (items.size == 0) 0 else items.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading footer matches neither branch and is not bound here; the casts hold because
        // getItemViewType chose the holder type from the same element.
        if (holder is LikeViewHolder) {
            holder.bind(items[position] as LikeEntity)
        } else if (holder is TitleViewHolder) {
            holder.bindTitle(items[position] as Int)
        }
    }

    override fun shouldDecorate(holder: RecyclerView.ViewHolder): Boolean {
        // Example: marker at 0 and latest rows at 1 to 3 gives latestPosition 3, so rows 1 and 2
        // are decorated and row 3 is not.
        return holder is LikeViewHolder && latestPosition != holder.adapterPosition
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.notice_text)

        fun bindTitle(titleType: Int) {
            // Values other than the two markers leave the title text unchanged.
            when (titleType) {
                VIEW_TYPE_LATEST -> titleView.setText(R.string.notice_latest)
                VIEW_TYPE_TOTAL -> {
                    titleView.setText(R.string.notice_total)
                }
            }
        }
    }

    inner class LikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView = itemView.findViewById<NoticeAvatarView>(R.id.notice_avatar)
        private val contentView = itemView.findViewById<TextView>(R.id.content_tv)
        private val timeView = itemView.findViewById<TextView>(R.id.time_tv)
        private val coverView = itemView.findViewById<StaticImageView>(R.id.cover_iv)
        private val originContentView = itemView.findViewById<TextView>(R.id.origin_content_tv)

        fun bind(entity: LikeEntity) {
            val context = contentView.context
            timeView.text = TimeFormatter3.formatRelativeTime(context, entity.likeTime)

            // Exactly one user shows a single avatar, two or more show the first two, and an empty
            // or null list hides them.
            if (entity.users != null && entity.users!!.size == 1) {
                avatarView.showSingleAvatar(entity.users!![0].avatar)
            } else if (entity.users != null) {
                if (entity.users!!.size > 1) {
                    avatarView.showDoubleAvatar(entity.users!![0].avatar, entity.users!![1].avatar)
                } else {
                    avatarView.hideAvatars()
                }
            } else {
                avatarView.hideAvatars()
            }

            val item = entity.item
            // Preference order: a non-empty image loads as the cover, else title text, else desc
            // text, else the cover view with a null URL and placeholder drawables.
            if (!TextUtils.isEmpty(item?.image)) {
                loadCover(item?.image)
            } else if (!TextUtils.isEmpty(item?.title)) {
                showOriginText(item?.title)
            } else if (!TextUtils.isEmpty(item?.desc)) {
                showOriginText(item?.desc)
            } else {
                loadCover(null)
            }
            contentView.text = buildTitle(context, entity)

            // A new listener is set on each bind so the click uses the entity bound at this
            // moment.
            itemView.setOnClickListener(LikeClickListener(entity, context))
        }

        private fun loadCover(image: String?) {
            coverView.visibility = View.VISIBLE
            originContentView.visibility = View.GONE
            val options = ImageOptions()
            // One layer-list drawable serves as failure, placeholder and overlay image.
            options.setFailureRes(R.drawable.layerlist_notice_cover_holder)
            options.setPlaceholderRes(R.drawable.layerlist_notice_cover_holder)
            options.setOverlayRes(R.drawable.layerlist_notice_cover_holder)
            ImageLoader.getInstance().loadImageWithOptions(image, coverView, options)
        }

        private fun showOriginText(content: String?) {
            coverView.visibility = View.GONE
            originContentView.visibility = View.VISIBLE
            originContentView.text = content
        }

        /**
         * Example: users A and B, counts 5, titleType 1 gives bold "A、B ", then the latest-count
         * template filled with the formatted 5, then the like content string, then the item's
         * business text.
         */
        private fun buildTitle(context: Context, entity: LikeEntity): SpannableStringBuilder {
            val ssb: SpannableStringBuilder = SpannableStringBuilder()
            if (entity.users != null && entity.users!!.size == 1) {
                ssb.append(entity.users!![0].nickname)
            } else if (entity.users != null) {
                if (entity.users!!.size > 1) {
                    ssb.append(entity.users!![0].nickname).append("、")
                    ssb.append(entity.users!![1].nickname)
                }
            }
            // Without users the builder is empty here, so there is no span to set.
            if (ssb.length > 0) {
                ssb.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.daynight_color_text_headline)
                    ),
                    0,
                    ssb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.setSpan(StyleSpan(Typeface.BOLD), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            ssb.append(" ")

            // A count phrase appears only for more than one like; titleType selects the latest or
            // total template.
            if (entity.counts > 1) {
                ssb.append(
                    if (entity.titleType == VIEW_TYPE_LATEST) String.format(
                        context.resources.getString(R.string.notice_like_latest_count),
                        ChineseNumberFormat.formatCount(entity.counts)
                    ) else String.format(
                        context.resources.getString(R.string.notice_like_total_count),
                        ChineseNumberFormat.formatCount(entity.counts)
                    )
                )
            }
            ssb.append(context.resources.getString(R.string.notice_like_content))

            ssb.append(entity.item?.business ?: "")

            return ssb
        }

        inner class LikeClickListener(private val entity: LikeEntity, private val context: Context) :
            View.OnClickListener {

            override fun onClick(v: View?) {
                // Both item and native_uri must be present; the item's type is reported as
                // biz_type before the URI is opened.
                if (entity.item != null && entity.item!!.native_uri != null) {
                    val params: HashMap<String, String> = HashMap()
                    params["biz_type"] = entity.item!!.type!!
                    EventReporter2.report(
                        false,
                        "im.notify-like.like-list.0.click",
                        params
                    )
                    UriRouter.openUri(context, Uri.parse(entity.item!!.native_uri))
                }
            }
        }
    }
}
