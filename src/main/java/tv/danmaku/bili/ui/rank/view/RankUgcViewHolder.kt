/*
 * Binds one ranked video entry (BiliRankV2) into a list row: cover, rank badge, title, duration,
 * danmaku count, points, uploader avatar with verification, fans count, follow button, and an
 * optional list of the uploader's other videos. Factory.create inflates the row; the constructor
 * looks up the views and makes this holder their click listener. bindData stores ownerRef and
 * writes the feed, or a child bean, into view tags, and onClick reads those tags back to choose
 * navigation, reporting or a popup menu. Whether the extra-video area is collapsed or expanded is
 * kept in feed.showMore, so the choice survives rebinding. Follow state lives in the feed through
 * toggleFollowed and is mirrored on the button.
 */
package tv.danmaku.bili.ui.rank.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.FollowHelper
import app.RelationNavigator
import com.bilibili.lib.account.BiliAccount
import common.RankReporter
import com.bilibili.lib.account.model.OfficialVerify
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.relation.widget.FollowButton
import java.lang.ref.WeakReference
import tv.danmaku.bili.ui.rank.R2
import tv.danmaku.bili.ui.rank.RankListFragment2
import tv.danmaku.bili.ui.rank.api.BiliRankV2
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout

internal class RankUgcViewHolder(
    itemView: View, title: String,
    from: Int
) : BaseRankHolder(itemView, title, from) {
    // up主以及关注区域的容器
    private var upMoreContainer: LinearLayout? = null
    private var avatarLayout: VerifyAvatarFrameLayout? = null
    private var userNameText: TextView? = null
    private var cooperationText: TextView? = null
    private var fansText: TextView? = null
    private var followButton: FollowButton? = null
    /**
     * Collapsed bar for the extra videos; when collapsed, its tag holds the feed so a click can
     * set showMore on it.
     */
    private var upMoreLayout: RelativeLayout? = null

    // 第一个视频的容器
    private var videoLayout: ForegroundRelativeLayout? = null
    private var coverImage: ScalableImageView? = null
    private var titleText: TextView? = null
    private var durationText: TextView? = null
    private var rankNumText: TextView? = null
    private var barrageNumText: TextView? = null
    private var ptsText: TextView? = null
    private var moreButton: FrameLayout? = null
    /**
     * Popup anchor for the top video's menu; btn_more clicks open the menu here, not at the button
     * itself.
     */
    private var moreAnchor: FixedPopupAnchor? = null

    /**
     * Views must be looked up before listeners are attached, since every field stays null until
     * bindViews runs.
     */
    init {
        bindViews(itemView)
        bindClickListeners()
    }

    /**
     * A null feed returns at once and leaves every view, tag and ownerRef as the previous bind set
     * them.
     */
    override fun bindData(feed: BiliRankV2?, ranking: Int, ref: WeakReference<RankListFragment2>) {
        if (feed == null) {
            return
        }
        // onClick reads ownerRef later, to check that the owner is alive and to attach the
        // fragment when opening a profile.
        ownerRef = ref
        ImageLoader.getInstance().loadImage(feed.cover, coverImage)
        setRankBadge(ranking)
        titleText?.text = feed.title
        // The duration is scaled by 1000 before formatting, e.g. 90 becomes 90000.
        durationText?.text = formatDuration(feed.duration.toLong() * 1000)
        barrageNumText?.let {
            it.text = it.resources?.getString(
                R2.string.rank_barrage_num,
                formatCount(feed.danmaku.toLong(), "0")
            )
        }
        val pts = feed.pts
        // Points show only when positive; zero or a negative value hides the view.
        if (pts > 0) {
            ptsText?.visibility = View.VISIBLE
            ptsText?.let {
                it.text = it.resources?.getString(R2.string.rank_video_pts_fmt, pts)
            }
        } else {
            ptsText?.visibility = View.GONE
        }
        avatarLayout?.displayAvatar(feed.face, R2.drawable.bili_default_avatar, R2.drawable.bili_default_avatar)
        // A new OfficialVerify is built on every bind, so a recycled row never keeps the previous
        // entry's type or desc; with no official_verify the object keeps its defaults.
        val verify = OfficialVerify()
        feed.official_verify?.let {
            verify.type = it.type
        }
        if (feed.official_verify != null && feed.official_verify.desc != null) {
            verify.desc = feed.official_verify.desc
        }
        avatarLayout?.setVerify(verify, VerifyAvatarFrameLayout.VSize.MED)
        userNameText?.text = feed.name
        // Null, empty or whitespace-only cooperation text hides the label.
        if (feed.cooperation?.isNotBlank() == true) {
            cooperationText?.text = feed.cooperation
            cooperationText?.visibility = View.VISIBLE
        } else {
            cooperationText?.visibility = View.GONE
        }

        fansText?.let {
            it.text = it.resources?.getString(
                R2.string.attention_fmt_count, formatCount(feed.follower.toLong(), "0")
            )
        }
        followButton?.updateState(feed.isFollowed)


        val context = itemView.context
        // With no children, or no context to inflate with, both the bar and the container are
        // hidden.
        if (feed.children == null || feed.children.isEmpty() || context == null) {
            upMoreLayout?.visibility = View.GONE
            upMoreContainer?.visibility = View.GONE
        } else {
            // showMore picks the expanded container; otherwise the collapsed bar is shown.
            if (feed.showMore) {
                // 转化为列表
                upMoreLayout?.visibility = View.GONE
                upMoreContainer?.visibility = View.VISIBLE
            } else {
                // 转化为分割线
                upMoreLayout?.visibility = View.VISIBLE
                upMoreContainer?.visibility = View.GONE
                upMoreLayout?.tag = feed
            }
            // 只有当数据不同时，才进行刷新
            if ((upMoreContainer != null
                    && upMoreContainer!!.childCount <= 0)
                || videoLayout?.tag !== feed
            ) {
                // Rows are rebuilt when the container is empty or videoLayout's tag is not this
                // feed; that tag is set at the end of each bind, so it marks the last bound feed,
                // and rebinding the same feed over a filled container skips inflation.
                upMoreContainer?.removeAllViews()
                var sub: View
                val size = feed.children.size
                for (i in 0 until size) {
                    val video: BiliRankV2.ChildrenBean = feed.children[i]
                    sub = LayoutInflater.from(context)
                        .inflate(R2.layout.bili_app_layout_list_item_rank_more_item, null)
                    // These locals belong to the child row and shadow the holder's fields; the
                    // view with id tv_pts receives the points string.
                    val titleText = sub.findViewById<View>(R2.id.tv_title) as TextView
                    val durationText = sub.findViewById<View>(R2.id.tv_pts) as TextView
                    val moreAnchor = sub.findViewById<View>(R2.id.more_sub) as FixedPopupAnchor
                    // Clicks on a child's anchor reach onClick's more_sub branch, which reads the
                    // ChildrenBean from this tag.
                    moreAnchor.setOnClickListener(this)
                    moreAnchor.tag = video
                    titleText.text = video.title
                    durationText
                        .setText(context.resources.getString(R2.string.rank_video_pts_fmt, video.pts))
                    sub.tag = video
                    // The child row's own click goes to onClick's last branch unless its id
                    // matches an earlier one.
                    sub.setOnClickListener(this)
                    if (i == 0) {
                        // Only the first child gets a 10dp top padding.
                        sub.setPadding(0, dpToPx(10), 0, 0)
                    }
                    upMoreContainer?.addView(sub)
                    // 添加分割线
                    if (i == size - 1) {
                        val divider = View(context)
                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            dpToPx(18)
                        )
                        divider.layoutParams = layoutParams
                        upMoreContainer?.addView(divider)
                    }
                }
            }
        }
        // 注册关注状态改变的回调
        followButton?.follow(
            feed.mid,
            feed.isFollowed(),
            98,
            object : FollowHelper.RelationActionAdapter() {
                // The host counts as gone once the owner fragment is no longer alive.
                override fun isHostGone(): Boolean = !isOwnerAlive

                override fun isActionEnabled(): Boolean {
                    // A logged-out user with a live owner is sent to login and the action is
                    // blocked; if the owner is not alive the action is allowed.
                    if (!BiliAccount.get(context)
                            .isLoggedIn() && isOwnerAlive
                    ) {
                        RelationNavigator.requireLogin(context)
                        return false
                    }
                    return true
                }

                override fun onFollowStart() {
                    super.onFollowStart()
                    RankReporter.reportFollow(feed, true)
                }

                // Used as the follow-success hook: it flips the feed's flag, forces the button to
                // followed, and returns false whatever the super call returned.
                override fun isFollowToastSuppressed(): Boolean {
                    super.isFollowToastSuppressed()
                    feed.toggleFollowed()
                    followButton?.updateState(true)
                    return false
                }

                override fun onUnfollowStart() {
                    super.onUnfollowStart()
                    RankReporter.reportFollow(feed, false)
                }

                // The unfollow counterpart: it flips the flag, forces the button to unfollowed,
                // and returns false.
                override fun isUnfollowToastSuppressed(): Boolean {
                    super.isUnfollowToastSuppressed()
                    feed.toggleFollowed()
                    followButton?.updateState(false)
                    return false
                }
            })

        // 更新点击监听的数据
        followButton?.tag = feed
        videoLayout?.tag = feed
        userNameText?.tag = feed
        fansText?.tag = feed
        moreButton?.tag = feed
        avatarLayout?.tag = feed
    }

    /**
     * Any id missing from the layout leaves its field null, and every later use goes through a
     * safe call.
     */
    private fun bindViews(itemView: View) {
        // up主以及关注区域的容器
        upMoreContainer = itemView.findViewById(R2.id.up_more_content_layout)
        avatarLayout = itemView.findViewById(R2.id.avatar_layout)
        userNameText = itemView.findViewById(R2.id.user_name)
        cooperationText = itemView.findViewById(R2.id.cooperation)

        fansText = itemView.findViewById(R2.id.fans)
        followButton = itemView.findViewById(R2.id.follow)
        upMoreLayout = itemView.findViewById(R2.id.up_more)

        // 第一个视频的容器
        videoLayout = itemView.findViewById(R2.id.video_layout)
        coverImage = itemView.findViewById(R2.id.cover)
        titleText = itemView.findViewById(R2.id.title)
        durationText = itemView.findViewById(R2.id.tv_duration)
        rankNumText = itemView.findViewById(R2.id.tv_rank_num)
        barrageNumText = itemView.findViewById(R2.id.barrage_num)
        ptsText = itemView.findViewById(R2.id.rank_pts_txt)
        moreButton = itemView.findViewById(R2.id.btn_more)
        moreAnchor = itemView.findViewById(R2.id.anchor_more)
    }

    private fun bindClickListeners() {
        videoLayout?.setOnClickListener(this)
        upMoreLayout?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        avatarLayout?.setOnClickListener(this)
        userNameText?.setOnClickListener(this)
        fansText?.setOnClickListener(this)
    }

    /**
     * The result is truncated, e.g. 10dp at density 2.625 gives 26.25, which becomes 26.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            itemView.resources.displayMetrics
        ).toInt()
    }

    /**
     * Dispatch is by view id, and each branch acts only when the tag has the expected type.
     */
    override fun onClick(v: View) {
        val id = v.id
        val context = v.context
        val tag = v.tag
        if (id == R2.id.avatar_layout || id == R2.id.user_name || id == R2.id.fans) {
            // 跳转主页
            if (tag is BiliRankV2) {
                RankReporter.reportClick(reportFrom, tag.mid.toString())
                val builder = RelationNavigator.open(
                    context, tag.mid, tag.name,
                    98, "main"
                )
                // The fragment and request code 101 are attached only while the owner is alive;
                // otherwise the page opens from the context alone.
                if (isOwnerAlive && builder != null) {
                    builder.withFragment(ownerRef.get())?.withRequestCode(101)
                }
                builder?.open("activity://main/authorspace/")
            }
        } else if (id == R2.id.video_layout) {
            // 点击第一个视频
            if (tag is BiliRankV2) {
                // The position is reported one-based, e.g. adapterPosition 0 is sent as "1".
                RankReporter.reportItemClick(
                    reportFrom,
                    tag.param, (adapterPosition + 1).toString()
                )
                if ("bangumi" == tag.gotoX) {
                    // 点击番剧
                    RelationNavigator.open(context, tag.uri, null)
                } else {
                    // 点击视频
                    RelationNavigator.open(context, tag.uri, tag.cover)
                }
            }
        } else if (id == R2.id.up_more) {
            // 展开剩下视频的列表
            if (tag is BiliRankV2) {
                tag.showMore = true
            }
            // The bar is hidden and the container shown even when the tag is not a BiliRankV2.
            upMoreLayout?.visibility = View.GONE
            upMoreContainer?.visibility = View.VISIBLE
        } else if (id == R2.id.btn_more) {
            // 更多按钮
            if (tag is BiliRankV2) {
                RankReporter.reportMoreClick(reportFrom, "1")
                if (isOwnerAlive) {
                    // The menu is anchored at moreAnchor rather than at the clicked button.
                    showMenu(moreAnchor, tag.param)
                }
            }
        } else if (id == R2.id.more_sub) {
            // 剩余视频的更多按钮
            if (tag is BiliRankV2.ChildrenBean) {
                RankReporter.reportMoreClick(reportFrom, "1")
                if (isOwnerAlive) {
                    // For child rows, the clicked anchor view itself anchors the menu.
                    showMenu(v, tag.param)
                }
            }
        } else {
            // 剩余视频的视频跳转
            if (tag is BiliRankV2.ChildrenBean) {
                if ("bangumi" == tag.gotoX) {
                    // 点击番剧
                    RelationNavigator.open(context, tag.uri, null)
                } else {
                    // 点击视频
                    RelationNavigator.open(context, tag.uri, tag.cover)
                }
            }
        }
    }

    /**
     * Ranks 1 to 3 get their own badge drawable with empty text; any other value uses the generic
     * badge and shows the number, e.g. 7 shows "7". Text is cleared first, so a recycled row does
     * not keep an old number under a top-three badge.
     */
    private fun setRankBadge(position: Int) {
        rankNumText?.text = ""
        when (position) {
            1 -> rankNumText?.setBackgroundResource(R2.drawable.ic_rank_number_1)
            2 -> rankNumText?.setBackgroundResource(R2.drawable.ic_rank_number_2)
            3 -> rankNumText?.setBackgroundResource(R2.drawable.ic_rank_number_3)
            else -> {
                rankNumText?.setBackgroundResource(R2.drawable.ic_rank_number_x)
                rankNumText?.text = position.toString()
            }
        }
    }

    // 工厂模式
    companion object Factory {
        /**
         * The row is inflated against parent for its layout params but not attached, because the
         * list adds it itself.
         */
        fun create(parent: ViewGroup, title: String, from: Int): RankUgcViewHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R2.layout.bili_app_layout_list_item_rank_ugc, parent, false)
            return RankUgcViewHolder(root, title, from)
        }
    }
}
