package com.bilibili.multitypeplayer.ui.playpage.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CommentBinder
import app.player.PlayerControllerHolder
import app.player.ToastUtils
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.player.BooleanExtras
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.multitypeplayer.utils.MediaObserverManager
import com.bilibili.multitypeplayer.utils.VideoDetailMapper
import com.bilibili.multitypeplayer.utils.VideoShareController
import com.bilibili.music.app.base.utils.NumberFormatter
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.VideoTripleLike
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

/**
 * The play page's detail of the item that plays: its title, uploader, intro, like and dislike,
 * and its comments. Each new current item of the player is loaded through
 * MultitypeDetailPresenter.
 */
class MultitypeDetailsFragmentV2 : Fragment(), PlaypageContract.PlaypageView, CommentBinder.CommentListener {

    private val presenter = MultitypeDetailPresenter(this)
    private var commentController: CommentPageController? = null
    private val playerSubscriptions = CompositeSubscription()
    private var detail: MultitypeDetail? = null
    private var controllerHolder: PlayerControllerHolder? = null
    private var shareController: VideoShareController? = null
    /** Whether the like/dislike under way came from the player's controls, which toast its result. */
    private var fromPlayer = false

    private var titleView: TextView? = null
    private var upperView: TextView? = null
    private var introView: TextView? = null
    private var likeView: TextView? = null
    private var dislikeView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_fragment_multitype_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.multitype_detail_title)
        upperView = view.findViewById(R.id.multitype_detail_upper)
        introView = view.findViewById(R.id.multitype_detail_intro)
        likeView = view.findViewById(R.id.multitype_detail_like)
        dislikeView = view.findViewById(R.id.multitype_detail_dislike)
        likeView?.setOnClickListener { onRecommendClick(it) }
        dislikeView?.setOnClickListener { onNegativeClick() }
        commentController = CommentPageController(activity, R.id.multitype_detail_comment, this)
        detail?.let { showDetail(it) }
    }

    /**
     * Follows the player's current item, and likes (20004 true) or dislikes (20004 false) it when
     * the player's controls ask. The vertical full-screen controls (event 1027: the controller's
     * view and the screen mode) show the item's author, title and actions through a
     * PlayerControllerHolder.
     */
    fun bindPlayer(player: MultiTypePlayer) {
        playerSubscriptions.clear()
        controllerHolder?.release()
        val holder = PlayerControllerHolder(this, player)
        controllerHolder = holder
        playerSubscriptions.add(player.observeCurrent().subscribe {
            load(it)
            holder.bindMedia(it)
        })
        playerSubscriptions.add(player.getExtraEvents()
                .filter { it.first == 1027 && it.second.getOrNull(0) is View && it.second.getOrNull(1) is PlayerScreenMode }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { holder.bindControllerView(it.second[0] as View, it.second[1] as PlayerScreenMode, player.getCurrent()) })
        playerSubscriptions.add(player.getExtraEvents()
                .filter { it.first == 20004 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val detail = this.detail
                    if (detail != null && player.getCurrent()?.id == detail.id) {
                        fromPlayer = true
                        if (BooleanExtras.getBooleanExtra(0, *it.second)) {
                            presenter.toggleLike(detail, !detail.isLike())
                        } else {
                            presenter.toggleDislike(detail, !detail.isDislike())
                        }
                    }
                })
    }

    private fun load(media: MultitypeMedia) {
        if (detail?.id != media.id) {
            presenter.loadDetail(media.id, media.currentPage, media.type)
        }
    }

    fun getDetail(): MultitypeDetail? = detail

    fun isCurrentMedia(id: Long): Boolean = detail != null && detail?.id == id

    override fun showDetail(multitypeDetail: MultitypeDetail) {
        detail = multitypeDetail
        titleView ?: return
        titleView?.text = multitypeDetail.title
        upperView?.text = multitypeDetail.upper.name
        introView?.text = multitypeDetail.intro
        bindActions(multitypeDetail)
        commentController?.showComment(multitypeDetail)
    }

    private fun bindActions(detail: MultitypeDetail) {
        likeView?.text = getString(R.string.music_multitype_detail_like, NumberFormatter.formatCount(detail.socializeInfo.thumb_up))
        likeView?.isSelected = detail.isLike()
        dislikeView?.isSelected = detail.isDislike()
    }

    override fun onDetailError(e: Throwable?) {
        titleView?.setText(R.string.music_multitype_detail_failed)
    }

    fun onRecommendClick(view: View) {
        val detail = this.detail ?: return
        presenter.toggleLike(detail, !detail.isLike())
    }

    fun onNegativeClick() {
        val detail = this.detail ?: return
        presenter.toggleDislike(detail, !detail.isDislike())
    }

    /** Opens the share menu for the item that plays. */
    fun showSharePanel(fromPlayer: Boolean) {
        val detail = this.detail ?: return
        val activity = activity ?: return
        val controller = shareController ?: VideoShareController(activity, null, "playlist").also { shareController = it }
        controller.share(VideoDetailMapper.convert(detail), fromPlayer)
    }

    override fun onLikeSuccess(media: MultitypeDetail, like: Boolean) {
        if (isCurrentMedia(media.id)) bindActions(media)
        // event 1: the like state (and whether the player toasts it), for the playlist panel and
        // the player's controls
        MediaObserverManager.INSTANCE.notifyObservers(null, 1, media.id, media.isLike(), fromPlayer)
        fromPlayer = false
    }

    override fun onLikeError(media: MultitypeDetail, like: Boolean, e: Throwable?) {
        fromPlayer = false
        ToastUtils.showShort(context, getString(R.string.music_multitype_detail_action_failed))
    }

    override fun onDislikeSuccess(media: MultitypeDetail, dislike: Boolean) {
        // A disliked item is no longer liked.
        if (dislike && media.isLike()) media.downLike()
        media.likeState = if (dislike) -1 else 0
        if (isCurrentMedia(media.id)) bindActions(media)
        // event 3: the item's dislike state
        MediaObserverManager.INSTANCE.notifyObservers(null, 3, media.id, media.isDislike(), fromPlayer)
        fromPlayer = false
    }

    override fun onDislikeError(media: MultitypeDetail, dislike: Boolean, e: Throwable?) {
        fromPlayer = false
        ToastUtils.showShort(context, getString(R.string.music_multitype_detail_action_failed))
    }

    override fun onTripleLikeSuccess(media: MultitypeDetail, triple: VideoTripleLike?, itemView: View) {
        if (isCurrentMedia(media.id)) bindActions(media)
    }

    override fun onTripleLikeError(e: Throwable?) {
        ToastUtils.showShort(context, getString(R.string.music_multitype_detail_action_failed))
    }

    override fun onStateChanged(i: Int) {}

    override fun onVisibilityChanged(z: Boolean) {}

    /** The comment page's input bar, taken out of its page, goes under the comments. */
    override fun onViewRemoved(view: View) {
        val bar = getView()?.findViewById<ViewGroup>(R.id.multitype_detail_comment_bar) ?: return
        bar.removeAllViews()
        bar.addView(view)
    }

    override fun onDestroyView() {
        commentController?.unbindComment()
        super.onDestroyView()
    }

    override fun onDestroy() {
        playerSubscriptions.clear()
        controllerHolder?.release()
        presenter.detach()
        super.onDestroy()
    }
}
