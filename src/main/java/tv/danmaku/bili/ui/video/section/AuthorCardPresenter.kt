/*
 * Fills an author card in the video detail list from a BiliVideoDetail and forwards its clicks to
 * a VideoDetailView listener. The holder creates the presenter on its inflated item view and calls
 * bindViews once to look up the child views and register clicks. It then calls bind for each
 * detail. showPopup and dismissPopup manage a follow bubble anchored to the follow button. The
 * view fields start null, so bind and showPopup do nothing for views that bindViews has not set.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.Typeface
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.player.HandlerFactory
import app.R
import app.player.VideoDetailView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.CountFormatter
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.SharePopupHelper
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout
import tv.danmaku.bili.widget.AutoNightImageLayout

class AuthorCardPresenter(private var itemView: View, private val listener: VideoDetailView?) : View.OnClickListener {
    /**
     * Holds the last bubble shown by showPopup. Other code can read it, but only this class
     * replaces it, and each showPopup call overwrites it.
     */
    var popup: PopupWindow? = null
        private set
    private var followButton: FollowButton? = null
    private var avatarLayout: VerifyAvatarFrameLayout? = null
    private var titleView: TextView? = null
    private var authorLabel: AutoNightImageLayout? = null
    private var fansView: TextView? = null
    private var onlineStatusView: TextView? = null
    private var detail: BiliVideoDetail? = null


    fun bindViews() {
        followButton = itemView.findViewById(R.id.follow)
        avatarLayout = itemView.findViewById(R.id.avatar_layout)
        titleView = itemView.findViewById(R.id.title)
        authorLabel = itemView.findViewById(R.id.author_label)
        fansView = itemView.findViewById(R.id.fans)
        onlineStatusView = itemView.findViewById(R.id.online_status)
        // The avatar and the description area both lead to onAuthorClick. The online status view
        // gets its listener in bind instead, because it only reacts while the owner is live.
        avatarLayout?.setOnClickListener(this)
        val view = itemView.findViewById<View>(R.id.desc_layout)
        view.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Only the online status view triggers a refresh; every other view this presenter
            // listens on counts as an author click.
            if (v.id == R.id.online_status) {
                if (listener != null) {
                    listener.onRefresh()
                }
            } else {
                if (listener != null) {
                    listener.onAuthorClick()
                }
            }
        }
    }

    fun bind(data: Any?) {
        val context = itemView.context
        // Data that is not a BiliVideoDetail returns before the assignment, so the previous detail
        // and the views stay as they were.
        detail = data as? BiliVideoDetail ?: return
        avatarLayout?.displayAvatar(VideoDetailUtils.getOwnerFace(detail), R.drawable.bili_default_avatar, R.drawable.bili_default_avatar)
        avatarLayout?.setVerify(VideoDetailUtils.getOwnerOfficialVerify(detail), VerifyAvatarFrameLayout.VSize.MED)
        titleView?.setText(VideoDetailUtils.getOwnerName(detail))
        val vip = VideoDetailUtils.hasYearVip(detail)
        titleView?.setTypeface(if (vip) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        titleView?.setTextColor(ContextCompat.getColor(context, if (vip) R.color.pink else R.color.theme_color_text_primary))
        val path = VideoDetailUtils.getVipLabelPath(detail)
        // The label shows only with a non-empty path and a logged-in user. If the label has no
        // image view, its visibility is left unchanged.
        if (!TextUtils.isEmpty(path) && LoginNavigator.isLoggedIn(context)) {
            val imageView = authorLabel?.getImageView()
            if (imageView != null) {
                authorLabel?.setVisibility(View.VISIBLE)
                ImageLoader.getInstance().loadImage(path, imageView)
            }
        } else {
            authorLabel?.setVisibility(View.GONE)
        }
        fansView?.setText(context.getString(R.string.fans_fmt_count, CountFormatter.formatCount(VideoDetailUtils.getOwnerFans(detail), "")))
        val liveStatus = VideoDetailUtils.hasLive(detail)
        onlineStatusView?.setVisibility(if (liveStatus) View.VISIBLE else View.GONE)
        // Clearing the listener when the owner is not live keeps the hidden view from triggering
        // onRefresh.
        onlineStatusView?.setOnClickListener(if (liveStatus) this else null)
        if (VideoDetailUtils.isOwnVideo(context, detail)) {
            followButton?.setVisibility(View.GONE)
        } else {
            followButton?.setVisibility(View.VISIBLE)
            val follow = followButton
            if (follow != null) {
                // Each bind hands the follow button to the listener, and only for videos the
                // viewer does not own.
                listener?.onFollowClick(follow)
            }
        }
    }

    fun dismissPopup() {
        if (popup != null && popup!!.isShowing) {
            popup?.dismiss()
        }
    }

    fun showPopup() {
        val context = itemView.context
        val follow = followButton

        if (follow != null) {
            val popupView = View.inflate(context, R.layout.bili_app_layout_video_follow_bubble, null)
            // Passes an x offset of 0 and a y offset of minus the button height minus 18dp as
            // converted by dpToPx. For example, a 90px button with dpToPx returning 54 gives -(90
            // + 54) = -144.
            popup = SharePopupHelper.showPopupWithOffset(popupView, follow, 0, -follow.height - VideoDetailUtils
                    .dpToPx(context, 18f))

            // Hide the bubble again after three seconds
            HandlerFactory.getHandler(0).postDelayed({
                // Reads the field when the delayed task fires, so it checks whichever bubble is
                // current at that moment, which may be a newer one from a later showPopup.
                val window = popup
                if (window != null && window.isShowing) {
                    popup?.dismiss()
                }
            }, 3000)
        }
    }

    companion object {
        @JvmStatic
        val layoutId: Int
            /**
             * The intro section inflates this layout for the card.
             */
            @LayoutRes get() = R.layout.bili_app_fragment_video_page_list_author_v2
    }
}
