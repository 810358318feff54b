/*
 * Drives the author card, title and the like, dislike and share buttons of the vertical fullscreen
 * player controller for one media item. bindControllerView looks up the controller's views once
 * per view instance. It reuses a single AuthorHolder by moving its view into the current
 * container, then hands the media to bindMedia, which fills those views. Clicks are forwarded to
 * the detail fragment and reported through the player. Like, dislike and follow changes come back
 * through the MediaObserverManager singleton into onChange, which updates the held media and
 * redraws. The holder registers with that manager when constructed, and release removes it again.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.account.model.OfficialVerify
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.domain.playpage.bean.UpperExtra
import com.bilibili.multitypeplayer.player.BooleanExtras
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import com.bilibili.multitypeplayer.ui.playpage.detail.MultitypeDetailsFragmentV2
import com.bilibili.multitypeplayer.utils.MediaObserverManager
import com.bilibili.multitypeplayer.utils.MultitypeViewHelper
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.ui.video.helper.CountFormatter
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.report.NeuronsEvents

class PlayerControllerHolder(detailFragment: MultitypeDetailsFragmentV2, player: MultiTypePlayer):
    View.OnClickListener, MediaObserverManager.MediaObserver {
    private val TAG = "PlayerControllerHolder"
    private val detailFragment: MultitypeDetailsFragmentV2 = detailFragment
    private val player: MultiTypePlayer = player
    /**
     * Hash of the last controller view that was bound; when the same hash comes in again,
     * bindControllerView returns early, so the same view is not looked up and wired twice.
     */
    private var boundViewHash: Int = 0
    private var media: MultitypeMedia? = null
    /**
     * Author extras taken from the fragment's detail, kept only when that detail has the same id
     * as the bound media; null means AuthorHolder shows no verify badge and a fan count of 0.
     */
    private var upperExtra: UpperExtra? = null

    private var authorHolder: AuthorHolder? = null
    private var titleView: TextView? = null
    private var recommendFrame: View? = null
    private var recommendNum: TextView? = null
    private var recommendIcon: ImageView? = null
    private var dislikeFrame: View? = null
    private var dislikeNum: TextView? = null
    private var dislikeIcon: ImageView? = null
    private var shareIcon: ImageView? = null

    init {
        MediaObserverManager.INSTANCE.registerObserver(this)
    }

    override fun onClick(v: View?) {
        // Clicks count only while the bound media is the one the fragment currently shows; with no
        // media bound, id 0 is checked instead.
        if (!detailFragment.isCurrentMedia(media?.id ?: 0L))
            return
        if (v == recommendFrame) {
            // canInteract requires the fragment to be attached with its state not yet saved, so
            // fragment calls that change UI or open panels are not made after state saving.
            if (canInteract()) {
                recommendFrame?.also { detailFragment.onRecommendClick(it) }
                // The reported value is read after the fragment's click handler has run: "2" when
                // the media is liked at that moment, "1" otherwise.
                val isLiked = media?.isLike() ?: false
                player.dispatchEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.recommend.0.player", "switch_recommend", if (isLiked) "2" else "1")
                )
            }
        } else if (v == dislikeFrame) {
            if (canInteract()) {
                detailFragment.onNegativeClick()
                // Same reporting rule as for recommend, using the dislike state: "2" when
                // disliked, "1" otherwise.
                val isDisliked = media?.isDislike() ?: false
                player.dispatchEvent(
                    "BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.negative.0.player", "switch_negative", if (isDisliked) "2" else "1")
                )
            }
        } else if (v == shareIcon) {
            if (canInteract()) {
            detailFragment.showSharePanel(false)
        }
    }
    }

    private fun canInteract() = detailFragment.isAdded && !detailFragment.isStateSaved

    fun bindControllerView(ctrView: View, mode: PlayerScreenMode, media: MultitypeMedia?) {
        // Binding needs the fragment to still have both a context and an activity; otherwise
        // nothing is changed.
        detailFragment.context ?: return
        detailFragment.activity ?: return
        // Only vertical fullscreen mode is handled; a null media is ignored, and a view whose hash
        // matches boundViewHash is skipped as already bound.
        if (mode != PlayerScreenMode.VERTICAL_FULLSCREEN || media == null || boundViewHash == ctrView.hashCode())
            return

        // The author card is inflated once and reused; when a different controller view arrives,
        // the card is detached from its old parent and added to the new container. If the
        // container is not found, the whole bind stops here before any field is updated.
        ctrView.findViewById<ViewGroup>(R.id.vertical_fullscreen_author_container)?.also {
            if (authorHolder == null) {
                val authorView = LayoutInflater.from(it.context).inflate(
                    R.layout.bili_player_controller_demand_vertical_fullscreen_author,
                    it,
                    false
                )
                // The 172 becomes AuthorHolder's avatarSize.
                authorHolder = AuthorHolder(authorView, detailFragment,172).also { holder ->
                    it.addView(holder.itemView)
                }
            } else {
                (authorHolder?.itemView?.parent as ViewGroup?)?.takeIf { exist -> exist != it }?.also { exist ->
                    exist.removeView(authorHolder?.itemView)
                    it.addView(authorHolder?.itemView)
                }
            }
        } ?: return

        titleView = ctrView.findViewById<TextView>(R.id.vertical_fullscreen_title)?.apply {
            // The title is selected so that a title laid out with marquee ellipsizing scrolls.
            isSelected = true
        }

        // The hash is recorded only once the author container was found, so a failed bind is
        // retried on the next call with the same view.
        boundViewHash = ctrView.hashCode()
        recommendFrame = ctrView.findViewById<View>(R.id.vertical_fullscreen_recommend_frame)
        recommendIcon = ctrView.findViewById<ImageView>(R.id.vertical_fullscreen_recommend_icon)
        recommendNum = ctrView.findViewById<TextView>(R.id.vertical_fullscreen_recommend_num)
        dislikeFrame = ctrView.findViewById<View>(R.id.vertical_fullscreen_dislike_frame)
        dislikeIcon = ctrView.findViewById<ImageView>(R.id.vertical_fullscreen_dislike_icon)
        dislikeNum = ctrView.findViewById<TextView>(R.id.vertical_fullscreen_dislike_num)
        shareIcon = ctrView.findViewById<ImageView>(R.id.vertical_fullscreen_share_icon)
        // All three targets share this holder's onClick, which tells them apart by comparing view
        // references.
        recommendFrame?.setOnClickListener(this)
        dislikeFrame?.setOnClickListener(this)
        shareIcon?.setOnClickListener(this)
        val detail = detailFragment.getDetail()
        // upperExtra is set before bindMedia, so AuthorHolder.bindData reads the extras that
        // belong to this media.
        upperExtra = if (detail != null && detail.id == media.id) detail.upper else null
        bindMedia(media)
    }

    /**
     * Observer callback from MediaObserverManager. Events for other media ids are dropped, and so
     * is every event while no media is bound, so the media!! calls below only run with a bound
     * media.
     */
    override fun onChange(event: Int, mediaId: Long, vararg controllerData: Any) {
        if (media?.id != mediaId)
            return
        when (event) {
            // Event 1 carries the new like state as boolean extra 0. The count changes only when
            // that state differs from the current one: true while not liked calls upLike, and a
            // second true afterwards changes nothing.
            1 -> {
                val like = BooleanExtras.getBooleanExtra(0, *controllerData)
                when {
                    like && !(media!!.isLike()) -> media!!.upLike()
                    !like && (media!!.isLike()) -> media!!.downLike()
                }
                refreshActions()
            }
            // Event 3 applies the same differ-only rule to the dislike state.
            3 -> {
                val dislike = BooleanExtras.getBooleanExtra(0, *controllerData)
                when {
                    dislike && !(media!!.isDislike()) -> media!!.upDislike()
                    !dislike && (media!!.isDislike()) -> media!!.downDislike()
                }
                refreshActions()
            }
            // Event 20003 is what the follow callbacks in bindFollowButton broadcast; it stores
            // the followed flag on the upper and rebinds the author card, which wires the follow
            // button again.
            20003 -> {
                val followed = BooleanExtras.getBooleanExtra(0, *controllerData)
                media?.also {
                    it.upper?.setFollowed(followed)
                    authorHolder?.bindData(it)
                }
            }
        }
    }

    /**
     * Stores the media first, so the author card's rebind and the buttons read the new item.
     */
    fun bindMedia(detail: MultitypeMedia) {
        media = detail
        authorHolder?.bindData(detail)
        media?.let {
            titleView?.text = it.title
            refreshActions()
        }
    }

    private fun refreshActions() {
        updateButtons()
    }

    /**
     * Each button group updates only when its frame, count view, icon and the media all exist. The
     * like count comes from thumb_up (0 when missing) and is formatted together with the like
     * label. The dislike text is only the label. Each icon's selected state mirrors isLike or
     * isDislike.
     */
    fun updateButtons() {
        recommendFrame?.let { frame ->
            recommendNum?.let { num ->
                recommendIcon?.let { icon ->
                    media?.also {
                        num.text = CountFormatter.formatCount(it.socializeInfo?.thumb_up ?: 0, frame.context.getString(R.string.action_like))
                        icon.isSelected = it.isLike()
                    }
                }
            }
        }
        dislikeFrame?.let { frame ->
            dislikeNum?.let { num ->
                dislikeIcon?.let { icon ->
                    media?.also {
                        num.text = frame.context.getString(R.string.action_dislike)
                        icon.isSelected = it.isDislike()
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a media is bound. A missing upper gives mid 0 and a not-followed state;
     * 175 is passed as follow's third argument.
     */
    fun bindFollowButton(followButton: View) {
        media?.let { media ->
            val btn = followButton as FollowButton
            followButton.follow(
                media.upper?.mid ?: 0L,
                media.upper?.isFollowed() ?: false,
                175,
                object : FollowHelper.RelationActionAdapter() {
                    // Follow actions proceed only when checkLogin returns true for the button's
                    // context.
                    override fun isActionEnabled(): Boolean {
                        return MultitypeViewHelper.checkLogin(btn.context)
                    }

                    override fun isHostGone(): Boolean {
                        val context = btn.context
                        // The host counts as gone when the button has no context or its activity
                        // is finishing.
                        return context == null || context is Activity && context.isFinishing
                    }

                    // The button is switched to followed before the request finishes, and only if
                    // it was not followed already; handleFollowError sets it back to not followed.
                    override fun onFollowStart() {
                        media.upper?.takeIf { !it.isFollowed() }?.also {
                            it.setFollowed(true)
                            btn.updateState(it.isFollowed())
                        }
                    }

                    override fun handleFollowError(e: Throwable?): Boolean {
                        media.upper?.also {
                            it.setFollowed(false)
                            btn.updateState(it.isFollowed())
                        }
                        return super.handleFollowError(e);
                    }

                    // Unfollow also updates the state up front; handleUnfollowError restores
                    // followed to true.
                    override fun onUnfollowStart() {
                        media.upper?.also {
                            it.setFollowed(false)
                            btn.updateState(it.isFollowed())
                        }
                        super.onUnfollowStart();
                    }

                    override fun handleUnfollowError(e: Throwable?): Boolean {
                        media.upper?.also {
                            it.setFollowed(true)
                            btn.updateState(it.isFollowed())
                        }
                        return super.handleUnfollowError(e);
                    }

                    // Used as a hook: whenever the follow toast decision is asked for, it
                    // broadcasts event 20003 with true for this media, naming this holder as the
                    // sender, and returns the superclass answer unchanged.
                    override fun isFollowToastSuppressed(): Boolean {
                        MediaObserverManager.INSTANCE
                            .notifyObservers(this@PlayerControllerHolder,
                                20003,
                                media.id,
                                true
                            )
                        return super.isFollowToastSuppressed()
                    }

                    // Same hook for unfollowing, broadcasting false.
                    override fun isUnfollowToastSuppressed(): Boolean {
                        MediaObserverManager.INSTANCE
                            .notifyObservers(this@PlayerControllerHolder,
                                20003,
                                media.id,
                                false
                            )
                        return super.isUnfollowToastSuppressed()
                    }
                }
            )
        }
    }

    /**
     * Undoes the registration made in init; call it when the holder is discarded.
     */
    fun release() {
        MediaObserverManager.INSTANCE.unregisterObserver(this)
    }

    /**
     * Inner class, so it reads the outer holder's upperExtra, media and player and calls its
     * bindFollowButton.
     */
    inner class AuthorHolder(itemView: View, fragment: MultitypeDetailsFragmentV2, w: Int):
        RecyclerAdapterBase.ViewHolderBase(itemView), View.OnClickListener {
        private val followButton: FollowButton = itemView.findViewById<FollowButton>(R.id.follow)
        private val avatarView: VerifyAvatarFrameLayout =
            itemView.findViewById<VerifyAvatarFrameLayout>(R.id.avatar_layout)
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.title)
        private val fansView: TextView = itemView.findViewById<TextView>(R.id.fans)
        private val onlineStatusView: TextView = itemView.findViewById<TextView>(R.id.online_status)
        /**
         * The default of 32 is replaced by w in init.
         */
        private var avatarSize: Int = 32

        init {
            avatarView.setOnClickListener(this)
            // The avatar and the description area both route to onClick, which opens the author's
            // space.
            itemView.findViewById<View>(R.id.desc_layout).setOnClickListener(this)
            avatarSize = w
        }

        override fun bindData(data: Any) {
            val ctx: Context = itemView.context
            val media = data as MultitypeMedia
            val upper = media.upper
            avatarView.loadAvatar(upper?.face)
            var verify: OfficialVerify? = null
            // A verify badge exists only when upperExtra is present; officialRole 0, 2 and 3 map
            // to types -1, 0 and 1, and any other role leaves the type at OfficialVerify's
            // default.
            upperExtra?.also {
                verify = OfficialVerify()
                verify?.desc = it.officialDesc
                when (it.officialRole) {
                    0 -> verify?.type = -1
                    2 -> verify?.type = 0
                    3 -> verify?.type = 1
                }
            }
            avatarView.setVerify(verify, VerifyAvatarFrameLayout.VSize.MED)
            nameView.text = upper?.name
            // The name is bold only when the upper is a yearly big VIP.
            val isBigVip = upper?.isYearBigVip() ?: false
            nameView.typeface = if (isBigVip) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            // The fan count comes from upperExtra, with 0 when absent, and is formatted with "0"
            // as the formatter's second argument before going into fans_fmt_count.
            val fansCount = upperExtra?.fans ?: 0
            fansView.text = ctx.getString(
                R.string.fans_fmt_count, CountFormatter.formatCount(
                    fansCount,
                    "0"
                )
            )
            // The online status view is hidden on every bind, and its click listener is cleared.
            onlineStatusView.visibility = View.GONE
            onlineStatusView.setOnClickListener(null)
            // The follow button is hidden on the viewer's own media. Otherwise it is wired through
            // the outer bindFollowButton, which reads the outer media rather than the data passed
            // here.
            if (MultitypeViewHelper.isMediaOwner(ctx, media)) {
                followButton.visibility = View.GONE
            } else {
                followButton.visibility = View.VISIBLE
                bindFollowButton(followButton)
            }
        }

        override fun onClick(v: View) {
            v.let {
                // Any clicked view other than online_status opens the upper's space using the
                // outer media's mid and name (null when unbound), then sends two report events.
                if (it.id != R.id.online_status) {
                    MusicRouter.openAuthorSpace(
                        v.context,
                        this@PlayerControllerHolder.media?.upper?.mid,
                        this@PlayerControllerHolder.media?.upper?.name
                    )
                    player.dispatchEvent(
                        "BasePlayerEventFullInfoEyesV2", "000226",
                        "player.full-screen.hot-field.0.click", "click", "", ""
                    )
                    player.dispatchEvent(
                        "BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.vertical-coords-up.0.player")
                    )
                }
            }
        }
    }
}
