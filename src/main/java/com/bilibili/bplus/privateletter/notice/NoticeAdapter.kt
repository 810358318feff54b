/*
 * Shows notification cards in a RecyclerView with a loading footer after the last card, and
 * handles taps on each card. Items live in noticeList, which the adapter both renders and changes,
 * and every holder position is an index into it. Title, content, reference and time text come from
 * the NoticeRender passed in. Before each show or click is handled, NoticeStatsProvider builds a
 * pair of tracking values that goes to EventReporter2. A long press asks for confirmation, deletes
 * the notice through NoticeApi, then removes it locally and tells the fragment when the list
 * becomes empty.
 */
package com.bilibili.bplus.privateletter.notice

import android.content.Context
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.AuthorSpaceRouter
import app.player.CommentInputConfig
import app.player.CommentInputManager
import app.player.CommentPoster
import app.player.EventReporter2
import app.player.ResourceIds8
import app.player.ToastHelper
import com.bilibili.app.comm.comment2.CommentContext
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback
import com.bilibili.app.comm.comment2.model.BiliComment
import com.bilibili.bplus.privateletter.comment.api.NoticeApi
import com.bilibili.bplus.privateletter.model.NoticeEntity
import com.bilibili.bplus.privateletter.utils.UriRouter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback

/**
 * render supplies both the card text and the body type sent with delete requests, and fragment is
 * told when the last card is deleted.
 */
class NoticeAdapter(val render: NoticeRender, val eventDataProvider: NoticeStatsProvider, retryListener: NoticeListAdapter.RetryListener, val fragment: NoticeListFragment) : NoticeListAdapter(retryListener) {

    /**
     * Backing data for every card position. This class only clears it or removes from it, and each
     * change needs a matching notify call so positions stay in step with getItemCount.
     */
    val noticeList = ArrayList<NoticeEntity>()

    // One extra position for the loading footer once the list has items.
    override fun getItemCount(): Int {
        // With 3 notices the count is 4. An empty list yields 0, so the footer is not shown
        // either.
        return if (noticeList.size == 0) 0 else noticeList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        // TYPE_LOADING gets the base class's loading holder, and every other type inflates a
        // notification card.
        return if (TYPE_LOADING == viewType) {
            createLoadingHolder(parent)
        } else {
            itemView = LayoutInflater.from(parent.context).inflate(ResourceIds8.layout.item_notification_card, parent, false)
            NoticeViewHolder(itemView)
        }
    }

    /**
     * Drops every current card and redraws, leaving an empty list until new entries are added.
     */
    override fun onFirstPageLoaded() {
        noticeList.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only the index equal to the list size is the footer. With 3 notices, positions 0 to 2
        // are TYPE_NORMAL and position 3 is TYPE_LOADING.
        return if (noticeList.size > 0 && position == noticeList.size) TYPE_LOADING else TYPE_NORMAL
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The position check skips holders whose position is unknown (negative). The type check
        // skips the footer, which has no entry in noticeList.
        if (holder.adapterPosition >= 0 && holder is NoticeViewHolder) {
            // Exposure tracking uses buildReplyTrackParams, and the pair's first and second values
            // go straight into reportShow.
            val param = eventDataProvider.buildReplyTrackParams(noticeList[holder.getAdapterPosition()])
            EventReporter2.reportShow(false, param.first, param.second)
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // Loading holders need no binding here.
        if (vh is NoticeViewHolder) {
            vh.bind(noticeList[position])
        }
    }

    /**
     * Sets up a comment reply to the notice's source. The context must be a FragmentActivity, or
     * the cast throws. A missing subjectId, businessId or sourceId falls back to 0.
     */
    fun openReplyInput(context: Context, noticeEntity: NoticeEntity) {
        val commentContext = CommentContext(noticeEntity.item?.subjectId ?: 0L, noticeEntity.item?.businessId ?: 0)
        val commentInputPoster = CommentPoster(context as FragmentActivity, commentContext, noticeEntity.item?.sourceId ?: 0L)
        val inputConfig = CommentInputConfig(false, false)
        // The poster is resumed before the input manager is built on top of it.
        commentInputPoster.onResume()
        val inputManager = CommentInputManager(context, commentContext, inputConfig, commentInputPoster)
        val inputCallback = CommentInputCallback(noticeEntity.user?.nickname, noticeEntity.item?.sourceId ?: 0L)
        // A targetId above 0 routes typed text through the secondary listener. A targetId of 0, or
        // a missing item, uses the plain text listener.
        if ((noticeEntity.item?.targetId ?: 0L) > 0L) {
            inputManager.setSecondaryTextListener(inputCallback)
        } else {
            inputManager.setTextListener(inputCallback)
        }
        inputManager.setInputVisible(false)
        // Posted comments reach the input manager through CommentCallbackAdapter.
        commentInputPoster.setCallback(CommentCallbackAdapter(inputManager))
    }


    /**
     * Passes each posted comment and its request to the input manager unchanged.
     */
    private class CommentCallbackAdapter(private val inputManager: CommentInputManager) : CommentPoster.PostCallback {

        override fun onCommentPosted(comment: BiliComment, request: CommentPoster.PostRequest) {
            inputManager.onCommentPosted(comment, request)
        }
    }

    /**
     * The click handlers read adapterPosition when the tap happens, not when the card was bound.
     * They act on whatever noticeList holds at that index, and do nothing while the position is
     * negative.
     */
    inner class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: StaticImageView
        private val titleView: TintTextView
        private val contentView: TintTextView
        private val referenceContentView: TintTextView
        private val referenceLayout: LinearLayout
        private val timeView: TintTextView
        private val replyView: TintTextView
        private val coverView: StaticImageView
        private val originContentView: TintTextView

        init {
            avatarView = itemView.findViewById(ResourceIds8.id.avatar_iv) as StaticImageView
            titleView = itemView.findViewById(ResourceIds8.id.notice_title_tv) as TintTextView
            contentView = itemView.findViewById(ResourceIds8.id.content_tv) as TintTextView
            referenceContentView = itemView.findViewById(ResourceIds8.id.reference_content_tv) as TintTextView
            referenceLayout = itemView.findViewById(ResourceIds8.id.reference_ll) as LinearLayout
            timeView = itemView.findViewById(ResourceIds8.id.time_tv) as TintTextView
            replyView = itemView.findViewById(ResourceIds8.id.reply_tv) as TintTextView
            coverView = itemView.findViewById(ResourceIds8.id.cover_iv) as StaticImageView
            originContentView = itemView.findViewById(ResourceIds8.id.origin_content_tv) as TintTextView
            // A card tap reports through buildAtTrackParams, then opens nativeUri only when it is
            // non-empty.
            itemView.setOnClickListener { v ->
                if (adapterPosition >= 0) {
                    val param = eventDataProvider.buildAtTrackParams(noticeList[adapterPosition])
                    EventReporter2.reportClick(false, param.first, param.second)
                    val nativeUri = noticeList[adapterPosition].item?.nativeUri
                    if (!TextUtils.isEmpty(nativeUri)) {
                        UriRouter.openUri(v.context, Uri.parse(nativeUri))
                    }
                }
            }
            // Always returns true so the long press is consumed, even when the position is unknown
            // and no dialog opens.
            itemView.setOnLongClickListener { v ->
                if (adapterPosition >= 0) {
                    showDeleteConfirm(v.context, noticeList[adapterPosition])
                }
                true
            }
            // A reply tap reports through buildSystemTrackParams before opening the reply input
            // for the same entry.
            replyView.setOnClickListener {
                if (adapterPosition >= 0) {
                    val param = eventDataProvider.buildSystemTrackParams(noticeList[adapterPosition])
                    EventReporter2.reportClick(false, param.first, param.second)
                    openReplyInput(replyView.context, noticeList[adapterPosition])
                }
            }
            // An avatar tap reports through buildLikeTrackParams and opens the author space. A
            // missing user gives mid 0 and a null nickname.
            avatarView.setOnClickListener { v ->
                if (adapterPosition >= 0) {
                    val param = eventDataProvider.buildLikeTrackParams(noticeList[adapterPosition])
                    EventReporter2.reportClick(false, param.first, param.second)
                    AuthorSpaceRouter.openAuthorSpace(v.context, noticeList[adapterPosition].user?.mid ?: 0L, noticeList[adapterPosition].user?.nickname)
                }
            }
        }

        /**
         * The entity to delete is fixed when the dialog opens, but the index used for tracking and
         * notifying is read again when OK is pressed.
         */
        private fun showDeleteConfirm(context: Context, entity: NoticeEntity) {
            AlertDialog.Builder(context)
                    .setMessage(ResourceIds8.string.norification_delete_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                        val position = adapterPosition
                        // A holder whose position falls outside 0 until size-1 when OK is pressed
                        // reports nothing and sends no delete.
                        if (position >= 0 && position < noticeList.size) {
                            // Delete confirmation tracking uses buildVideoTrackParams.
                            val param = eventDataProvider.buildVideoTrackParams(noticeList[position])
                            EventReporter2.reportClick(false, param.first, param.second)

                            // The delete request carries the notice id and the render's body type.
                            NoticeApi.deleteNotice(entity.id, render.getBodyType(), object : ApiCallback<Void>() {
                                override fun onSuccess(aVoid: Void?) {
                                    // Removal matches the entity itself, not the index.
                                    noticeList.remove(entity)

                                    // The last removal switches the fragment to its empty tips and
                                    // redraws everything, because getItemCount then drops the
                                    // footer too: one notice plus the footer (2 items) becomes 0
                                    // items.
                                    if (noticeList.isEmpty()) {
                                        fragment.showEmptyTips()
                                        notifyDataSetChanged()
                                    } else {
                                        notifyItemRemoved(position)
                                    }
                                    dialogInterface.dismiss()
                                }

                                // On failure the list is left unchanged. The error message is
                                // shown as a toast and the dialog is closed.
                                override fun onError(throwable: Throwable) {
                                    ToastHelper.showShort(context, throwable.message)
                                    dialogInterface.dismiss()
                                }
                            })
                        }
                    }
                    .show()
        }

        /**
         * Image cover: shows coverView, hides the text cover, and loads the item image over the
         * cover placeholder.
         */
        private fun bindCover(entity: NoticeEntity) {
            coverView.setVisibility(View.VISIBLE)
            originContentView.setVisibility(View.GONE)
            ImageLoader.getInstance().loadImageWithPlaceholder(entity.item?.image, coverView, ResourceIds8.drawable.layerlist_notice_cover_holder)
        }

        /**
         * A text cover replaces the image with the given title or description.
         */
        private fun bindTextCover(text: String?) {
            coverView.setVisibility(View.GONE)
            originContentView.setVisibility(View.VISIBLE)
            originContentView.text = text
        }

        /**
         * With no image or text, the cover view shows only the placeholder drawable.
         */
        private fun bindDefaultCover() {
            coverView.setVisibility(View.VISIBLE)
            originContentView.setVisibility(View.GONE)
            ImageLoader.getInstance().setPlaceholder(ResourceIds8.drawable.layerlist_notice_cover_holder, coverView)
        }

        /**
         * Sets visibility for each optional view on every bind, so a recycled holder never keeps
         * the visibility of an earlier card.
         */
        fun bind(entity: NoticeEntity) {
            val context = titleView.context
            val loader = ImageLoader.getInstance()
            loader.loadImageWithPlaceholder(entity.user?.avatar, avatarView, ResourceIds8.drawable.ic_im_avator_default)
            titleView.text = render.buildTitle(context, entity)
            // The reference row shows only when referenceContent is non-empty, and its text comes
            // from render.buildReference.
            referenceLayout.setVisibility(if (TextUtils.isEmpty(entity.item?.referenceContent)) View.GONE else View.VISIBLE)
            if (!TextUtils.isEmpty(entity.item?.referenceContent)) {
                referenceContentView.text = render.buildReference(context, entity)
            }
            contentView.setVisibility(if (TextUtils.isEmpty(entity.item?.content)) View.GONE else View.VISIBLE)
            if (!TextUtils.isEmpty(entity.item?.content)) {
                contentView.text = render.buildContent(context, entity)
            }
            // hideReply uses INVISIBLE, not GONE, so the reply slot keeps its space. A null value
            // counts as not hidden.
            replyView.setVisibility(if (entity.item?.hideReply == true) View.INVISIBLE else View.VISIBLE)
            timeView.text = render.buildTime(context, entity)

            // Cover priority: image, then title text, then description text, else placeholder.
            when {
                // For an item with an empty image, a title and a desc, only the title is shown as
                // the cover.
                TextUtils.isEmpty(entity.item?.image).not() -> bindCover(entity)
                TextUtils.isEmpty(entity.item?.title).not() -> bindTextCover(entity.item?.title)
                TextUtils.isEmpty(entity.item?.desc).not() -> bindTextCover(entity.item?.desc)
                else -> bindDefaultCover()
            }
        }
    }

    companion object {
        /**
         * Returned by getItemViewType, and TYPE_LOADING also selects the footer holder in
         * onCreateViewHolder.
         */
        private const val TYPE_LOADING = 101
        private const val TYPE_NORMAL = 100
    }
}
