/*
 * Shows a full-screen overlay listing a video's staff, added to and removed from the fragment's
 * coordinator layout. The init block inflates the layout, wires the close icon and a touch handler
 * on the root to close(), and seeds the list from section.video.staffs. setStaffs later replaces
 * that list and redraws the inner adapter, which reads the popup's current staffs on every count
 * and bind. show() and hide() add or remove the root view and keep the attached flag in step, and
 * isAttached reports that flag. Each row binds the avatar, verify type, a name styled by VIP
 * status, follow state and a click report, then leaves follow wiring to the section.
 */
package tv.danmaku.bili.ui.video.section

import android.animation.Animator
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.account.model.OfficialVerify
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout

/**
 * Keeps the section so it can reach the fragment, the video, sendMessage and bindFollowButton.
 */
class StaffDetailPopup(private val section: StaffSection2) {
    val contentView: View
    private val rootView: View
    /**
     * Starts false in init and is changed only by show() and hide().
     */
    private var attached: Boolean
    /**
     * Never null: a null input becomes an empty list.
     */
    var staffs: List<BiliVideoDetail.Staff>
        private set
    private val adapter: StaffDetailPopup.StaffListAdapter
    var showAnimator: Animator? = null
    var hideAnimator: Animator? = null

    val isAttached: Boolean
        get() {
            return this.attached
        }

    /**
     * Call only while detached, because ViewGroup.addView throws if the root already has a parent;
     * the !! throws if the coordinator layout is null.
     */
    fun show() {
        this.section.fragment.getCoordinatorLayout()!!.addView(this.rootView)
        this.attached = true
    }

    /**
     * Hands this popup to slideStaffGroup; unlike hide(), close() does not change attached itself.
     */
    fun close() {
        slideStaffGroup(this)
    }

    fun hide() {
        this.section.fragment.getCoordinatorLayout()!!.removeView(this.rootView)
        this.attached = false
    }

    /**
     * Redraws the whole list, since any number of rows may have changed.
     */
    fun setStaffs(arrayList: List<BiliVideoDetail.Staff>?) {
        this.staffs = arrayList ?: emptyList()
        this.adapter.notifyDataSetChanged()
    }

    init {
        this.attached = false

        // The coordinator layout is passed only for layout params (attachToRoot is false), so
        // nothing appears until show().
        val inflate = LayoutInflater.from(section.fragment.context).inflate(
            AppResources.LayoutRes2.bili_app_fragment_video_page_list_staff_group_detail,
            section.fragment.getCoordinatorLayout(),
            false
        )

        // The overlay covers the whole root view.
        inflate.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The top margin of contentView later marks where a touch counts as outside the content.
        this.contentView = inflate.findViewById(AppResources.AppId.ll_content)


        inflate.findViewById<View>(AppResources.AppId.iv_close).setOnClickListener(View.OnClickListener {
            close()
        })

        val rvStaffList = inflate.findViewById<RecyclerView>(AppResources.AppId.rv_staff_list)

        rvStaffList.layoutManager = LinearLayoutManager(this.section.fragment.context, RecyclerView.VERTICAL, false)
        val mutableList = section.video.staffs
        // This is the list at construction; later changes arrive through setStaffs.
        this.staffs = if (mutableList != null) mutableList else emptyList()
        this.adapter = StaffListAdapter()
        rvStaffList.adapter = this.adapter
        // With nested scrolling off, the list's scrolling is not passed up as nested scroll
        // callbacks to its parents.
        rvStaffList.isNestedScrollingEnabled = false
        // A touch down above the content area closes the window
        inflate.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            val y = motionEvent.getY()
            // The content's top margin is the boundary. Returning true consumes every touch, so
            // views under the overlay never receive one.
            if (y < (this.contentView.layoutParams as ViewGroup.MarginLayoutParams).topMargin && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // With a top margin of 200 px, a down at y=150 closes the window, while a down at
                // y=250, or any move or up event, is only consumed.
                close()
            }
            true
        })
        inflate.setBackgroundDrawable(
            this.section.fragment.resources.getDrawable(
                AppResources.AppDrawable.bili_video_detail_staff_window_bg
            )
        )
        // The root is assigned last; it is the view that show() and hide() add and remove.
        this.rootView = inflate
    }

    /**
     * Declared inner so that it reads the popup's staffs field rather than holding a copy.
     */
    inner class StaffListAdapter : RecyclerView.Adapter<StaffDetailViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): StaffDetailViewHolder {
            return StaffDetailViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(AppResources.LayoutRes2.bili_app_fragment_video_page_list_staff_detail_item, viewGroup, false)
            )
        }

        override fun getItemCount(): Int {
            return staffs.size
        }

        override fun onBindViewHolder(viewHolder: StaffDetailViewHolder, i: Int) {

            val staff = staffs[i]
            val officialVerify = OfficialVerify()
            // Falls back to -1 when officialVerify or its type is null, or when the conversion
            // throws, so a bad value cannot crash the bind.
            officialVerify.type = try {
                val officialVerify2: BiliVideoDetail.OfficialVerify? = staff.officialVerify
                if (officialVerify2 != null) {
                    val type = officialVerify2.type?.toInt()
                    if (type == null) {
                        -1
                    } else {
                        type
                    }
                } else {
                    -1
                }
            } catch (e: Exception) {
                -1
            }

            viewHolder.avatarView!!.setVerify(officialVerify, VerifyAvatarFrameLayout.VSize.MED)
            viewHolder.avatarView!!.displayAvatar(
                staff.face,
                AppResources.AppDrawable.ic_recommend_avatar,
                AppResources.AppDrawable.ic_recommend_avatar
            )

            viewHolder.descView!!.text = staff.title

            viewHolder.nameView!!.apply {
                text = staff.name
                // Effective yearly VIPs get a bold pink name and everyone else gets the default
                // typeface and primary colour; both branches set both properties, so a recycled
                // row never keeps the previous staff's style.
                val isEffectiveYearVip = VideoDetailUtils.isEffectiveYearVip(staff.vipInfo)
                typeface = if (isEffectiveYearVip) {
                    Typeface.DEFAULT_BOLD
                } else {
                    Typeface.DEFAULT
                }

                setTextColor(ContextCompat.getColor(context,
                    if (isEffectiveYearVip) {
                        AppResources.ColorRes2.pink
                    } else {
                        AppResources.ColorRes2.theme_color_text_primary
                    }))
            }

            // Only attention == 1 counts as following; null or any other value shows the button as
            // not followed.
            var isAttention = false
            staff.attention?.let {
                 isAttention = it == 1
            }

            viewHolder.followButton!!.apply {
                updateState(isAttention)
            }

            // The index is looked up in the current list when the click happens and is reported
            // 1-based, so the first staff reports "1"; -1 skips the report, but sendMessage still
            // runs.
            val viewOnClickListener = View.OnClickListener { view: View? ->
                val index = indexOfStaff(staffs, staff)
                if (index != -1) {
                    VideoReporter.reportStaffClick(
                        (index + 1).toString(),
                        section.video.mAvid.toString(),
                        this@StaffDetailPopup.section.fragment.getSelectedCid().toString(),
                        staff.mid
                    )
                }
                this@StaffDetailPopup.section.sendMessage(staff)
            }

            // One shared listener, so the avatar, description and name all act the same way.
            viewHolder.avatarView!!.setOnClickListener(viewOnClickListener)
            viewHolder.descView!!.setOnClickListener(viewOnClickListener)
            viewHolder.nameView!!.setOnClickListener(viewOnClickListener)

            // Runs after updateState, so the section's binding starts from the attention state set
            // above.
            this@StaffDetailPopup.section.bindFollowButton(viewHolder.followButton!!, staff, 2)
        }
    }

    /**
     * Each view is looked up once per holder and is null if the item layout lacks that id.
     */
    class StaffDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: VerifyAvatarFrameLayout? = this.itemView.findViewById<VerifyAvatarFrameLayout>(AppResources.AppId.vfl_avatar)
        val nameView: TextView? = this.itemView.findViewById<TextView>(AppResources.AppId.tv_nick_name)
        val followButton: FollowButton? = this.itemView.findViewById<FollowButton>(AppResources.AppId.follow)
        val descView: TextView?  = this.itemView.findViewById<TextView>(AppResources.AppId.tv_desc)
    }

}
