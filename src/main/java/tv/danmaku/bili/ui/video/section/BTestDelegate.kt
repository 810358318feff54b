/*
 * Shows a video's staff as a horizontal, scrollable strip of avatars. The strip's length is capped
 * by an A/B experiment, and each avatar's follow button hides itself after a successful follow.
 * onItemClick must run first, because it stores the section and builds the layout manager and the
 * adapter that every other method reads. For each row, the adapter calls bindStaff, which wires
 * the avatar click, the follow callback and the button's visibility. After a follow succeeds,
 * followStates holds a per-mid state, and a delayed main-thread task moves it on and asks the
 * adapter to rebind that row, where the fade is played once.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import app.player.AttentionLimitHelper
import tv.danmaku.bili.R
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.app.lib.abtest.AbTestManager
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.section.StaffGroupHolder.StaffGroupAdapter
import tv.danmaku.bili.ui.video.section.StaffGroupHolder.StaffGroupViewHolder
import tv.danmaku.bili.widget.FollowCallback
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.bili.widget.VerifyAvatarWithFollow

internal class BTestDelegate : StaffSectionContract {
    /**
     * Keyed by the staff mid parsed to Long. bindStaff reads it only when staff.attention is 1, so
     * it overrides the default hidden state for staff followed while this delegate lives.
     */
    private val followStates = HashMap<Long, FollowButtonState>()

    /**
     * These three are lateinit and set only in onItemClick. bindStaff, onRelease and the delayed
     * follow task read them, so running any of those earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scrollerAdapter:StaffGroupAdapter
    private lateinit var section: StaffSection2
    private lateinit var layoutManager:LinearLayoutManager
    /**
     * Bound to the main looper, so the delayed state change and notifyItemChanged run on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onItemClick(view:View, pos:Int, section: StaffSection2){
        this.section = section
        view.findViewById<View>(AppResources.id.ll_staff_group_intro).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                VideoReporter.reportStaffIntroClick(section.video.mAvid.toString(), section.fragment.getCurrentPage().toString())
                section.showStaffOverlay()
            }
        })

        val normalContainer = view.findViewById<LinearLayout>(AppResources.id.ll_normal_container)
        val rvContainer = view.findViewById<RecyclerView>(AppResources.id.rv_scroller_container)
        val ivArrow = view.findViewById<View>(AppResources.id.iv_arrow)
        val divider = view.findViewById<View>(AppResources.id.vw_div)
        // Swaps the static layout for the scroller: the divider and plain container are hidden,
        // and the recycler and arrow are shown.
        divider.visibility = View.GONE
        normalContainer.visibility = View.GONE
        rvContainer.visibility = View.VISIBLE
        ivArrow.visibility = View.VISIBLE

        layoutManager = LinearLayoutManager(section.fragment.context, LinearLayoutManager.HORIZONTAL, false)
        rvContainer.layoutManager = layoutManager

        // The decoration draws a transparent drawable whose intrinsic width is 0 dp, so avatars
        // sit with no gap between them.
        val divider2 = DividerItemDecoration(rvContainer.context, DividerItemDecoration.HORIZONTAL)
        divider2.setDrawable(object : ColorDrawable(Color.TRANSPARENT) {
            override fun getIntrinsicWidth(): Int {
                return ViewUtils.dpToPx(0)
            }
        })
        (rvContainer as RecyclerView).addItemDecoration(divider2)

        val staffs = section.video.staffs
        if (staffs != null) {
            // Trims the list to getCount(). For example, 12 staffs with a count of 10 gives a
            // subList view of the first 10, while 4 staffs are passed as they are.
            val count = getCount()
            scrollerAdapter = StaffGroupAdapter(if (staffs.size > count) staffs.subList(0, count) else staffs, this)
        }
        rvContainer.adapter = scrollerAdapter
    }

    override fun bindStaff(holder: StaffGroupViewHolder, staff: BiliVideoDetail.Staff) {
        holder.avatarView!!.apply {
            displayAvatar(staff.face, AppResources.drawable.ic_recommend_avatar, AppResources.drawable.ic_recommend_avatar)
            setLabel(staff.title)
        }
        // The index is taken in the full staff list, and -1 is treated as not found. Reports send
        // it 1-based, so index 2 is reported as "3".
        val position = indexOfStaff(section.video.staffs, staff)
        val avatarClickListener = object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (position != -1) {
                    VideoReporter.reportStaffAvatarClick((position + 1).toString()
                            , section.video.mAvid.toString()
                            , section.fragment.getCurrentPage().toString()
                            , staff.mid)
                }
                section.sendMessage(staff)
            }
        }
        holder.avatarView!!.setOnClickListener(avatarClickListener)
        if (holder.avatarView is VerifyAvatarWithFollow) {

            // Stays 0 when mid is null or doesn't parse as a Long, because the parse failure is
            // swallowed.
            var parsedMid = 0L
            try {
                parsedMid = (staff.mid?.toLong() ?: 0)
            } catch (e:Exception) {
            }

            // For the user's own account the follow button is hidden, and binding stops before
            // bindFollow is called.
            if(section.fragment.context.isOwnAccount(parsedMid)){
                (holder.avatarView as VerifyAvatarWithFollow).getFollowButton().visibility = View.GONE
                return
            }
            (holder.avatarView as VerifyAvatarWithFollow).bindFollow(parsedMid, 174, staff.attention == 1, object :FollowCallback {
                // Hands the section's detached flag to the follow widget as its cancel flag.
                override fun isCancelled(): Boolean {
                    return section.isSectionDetached
                }

                override fun onFollowSuccess() {
                    if (!section.isSectionDetached) {
                        // Marks the staff as followed in the shared staff list, so the staff
                        // window refreshed next and later rebinds see the change.
                        staff.attention = 1
                        if (section.staffWindow != null) {
                            section.staffWindow!!.setStaffs(section.video.staffs)
                        }
                        // The video-level follow flag and the fragment are updated only when
                        // isStaffMember holds for this staff.
                        if (VideoDetailUtils.isStaffMember(staff, section.video)) {
                            VideoDetailUtils.setFollowed(section.video, true)
                            section.fragment.updateFollowState(parsedMid, true)
                        }
                        VideoReporter.reportStaffFollow((position + 1).toString()
                                , section.video.mAvid.toString()
                                , section.fragment.getCurrentPage().toString()
                                , staff.mid)
                        ToastHelper.showShort(section.fragment.context, "关注成功")
                        // Keeps the button visible for now: without this entry, the rebind for
                        // attention 1 would fall back to DISMISS and hide it at once.
                        followStates.put(parsedMid, FollowButtonState.SHOW)
                        // After 3 s, the state becomes ANIMATION only if position lies between the
                        // values of the first and last completely visible positions; otherwise it becomes DISMISS without a fade.
                        handler.postDelayed(object:Runnable{
                            override fun run() {
                                val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                                val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                                // For example, if the completely visible range is 1..3, position 2
                                // becomes ANIMATION and position 5 becomes DISMISS.
                                if(firstCompletelyVisibleItemPosition > position || lastCompletelyVisibleItemPosition < position){
                                    followStates.put(parsedMid, FollowButtonState.DISMISS)
                                }else{
                                    followStates.put(parsedMid, FollowButtonState.ANIMATION)
                                }
                                // The rebind reads the new state in bindStaff, which applies it to
                                // the button.
                                scrollerAdapter.notifyItemChanged(position)
                              }
                        },3000)
                    }
                }

                override fun onFollowError(e: Throwable?) {
                    if (!section.isSectionDetached) {
                        var message: String? = null
                        if (e is BiliApiException) {
                            // Limit codes show a dialog and return without any toast.
                            if (AttentionLimitHelper.isLimitCode(e.mCode)) {
                                AttentionLimitHelper.showLimitDialog(section.fragment.context)
                                return
                            }
                            if (e.mCode == 22009) {
                                message = "已达关注上限了"
                            }
                            // The specific text for code 22009 wins; otherwise the API message is
                            // used. Errors that aren't BiliApiException leave the message null, so
                            // the string resource below is shown.
                            message = message ?: e.message
                        }
                        if (TextUtils.isEmpty(message)) {
                            message = section.fragment.context!!.getString(R.string.attention_follow_failed)
                        }
                        ToastHelper.showShort(section.fragment.context, message)
                    }
                }
            })
            // Unfollowed staff always show the button. Followed staff are hidden unless
            // followStates holds a state from this session.
            var followState = if(staff.attention == 1) FollowButtonState.DISMISS else FollowButtonState.SHOW
            if(followState == FollowButtonState.DISMISS){
                followState =  followStates.get(parsedMid) ?: followState
            }
            val followButton = (holder.avatarView as VerifyAvatarWithFollow).getFollowButton()
            when(followState){
                FollowButtonState.DISMISS -> followButton.visibility = View.GONE
                FollowButtonState.SHOW -> followButton.visibility = View.VISIBLE
                else -> {
                    // For ANIMATION, the button fades from opaque to transparent over 300 ms, and
                    // fillAfter keeps it transparent after the fade.
                    val anim = AlphaAnimation(1.0f, 0.0f)
                    anim.fillAfter = true
                    anim.duration = 300
                    val listener = object : Animation.AnimationListener {
                        override fun onAnimationRepeat(p0: Animation?) {}
                        override fun onAnimationEnd(p0: Animation?) {
                            // Holders are recycled, so the button is hidden only if the holder
                            // still shows the same mid when the fade ends.
                            if(parsedMid == (holder.avatarView as VerifyAvatarWithFollow).getMid()){
                                followButton.visibility = View.GONE
                            }
                        }
                        override fun onAnimationStart(p0: Animation?) {}
                    }
                    anim.setAnimationListener(listener)
                    followButton.startAnimation(anim)
                    // Stored as DISMISS right away, so any later rebind hides the button instead
                    // of playing the fade again.
                    followStates.put(parsedMid, FollowButtonState.DISMISS)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffGroupViewHolder {
        // attachToRoot is false, because the RecyclerView attaches the row itself.
        return StaffGroupViewHolder(LayoutInflater.from(parent.context).inflate(AppResources.layout.bili_app_fragment_video_page_list_staff_b_test_item
                , parent
                , false
        ))
    }

    override fun onRelease() {
        // Unless the section is detached, resets the capped staff list and redraws every row, so
        // changes to staff.attention made elsewhere show up.
        if (!section.isSectionDetached){
            val staffs = section.video.staffs
            if (staffs != null) {
                val count = getCount()
                val staffList = if (staffs.size > count) staffs.subList(0, count) else staffs
                scrollerAdapter.setStaffs(staffList)
                scrollerAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun getCount(): Int {
        // The default is 10. When the experiment is hit, its variable is parsed; a null variable
        // or a failed parse keeps 10, and anything below 6 is raised to 6. For example, "4" gives
        // 6, "8" gives 8 and "abc" gives 10. There is no upper bound.
        val handle = AbTestManager.getExperiment("planb_team_toplimit")
        var count = 10
        if (handle.isHit()) {
            try {
                count = handle.variable!!.value.toInt()
            } catch (e: Exception) {
            }

            if (count < 6) {
                count = 6
            }
        }
        return count
    }

    companion object {
    }

    /**
     * SHOW keeps the button visible, ANIMATION fades it once on the next bind, and DISMISS hides
     * it.
     */
    private enum class FollowButtonState{
        SHOW,
        ANIMATION,
        DISMISS
    }
}
