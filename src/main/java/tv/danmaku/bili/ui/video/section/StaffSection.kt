/*
 * Fills the staff area of a video page from section.video.staffs, in one of two layouts chosen by
 * bit flags. onItemClick stores the section and flags, then builds either a horizontal
 * RecyclerView backed by StaffGroupAdapter and capped at getCount() entries, or a row of
 * equal-width item views added by hand. onRelease later rebuilds the same layout from the stored
 * section, so onItemClick must have run first. bindStaff serves both layouts and wires the avatar,
 * name and follow button back to the section.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bilibili.lib.account.model.OfficialVerify
import tv.danmaku.bili.AppSettings
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.section.StaffGroupHolder.StaffGroupAdapter
import tv.danmaku.bili.ui.video.section.StaffGroupHolder.StaffGroupViewHolder
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout

class StaffSection : StaffSectionContract {
    /**
     * Set only when onItemClick sees bit 2 and a non-null staff list; onRelease reuses it instead
     * of making a new one.
     */
    private lateinit var mScrollerAdapter: StaffGroupAdapter
    private lateinit var mLLNormalContainer: LinearLayout
    private lateinit var mSection: StaffSection2
    /**
     * Layout flags from the last onItemClick: bit 2 selects the scrolling list, and within it bit
     * 1 allows scrolling.
     */
    private var flags: Int = 0

    override fun onItemClick(itemView: View, sections: Int, section: StaffSection2) {
        this.mSection = section
        this.flags = sections
        val layoutIntro = itemView.findViewById<View>(R.id.ll_staff_group_intro)
        mLLNormalContainer = itemView.findViewById(R.id.ll_normal_container) as LinearLayout
        val scrollerRecyclerView = itemView.findViewById(R.id.rv_scroller_container) as RecyclerView
        val arrow = itemView.findViewById<View>(R.id.iv_arrow)
        val div = itemView.findViewById<View>(R.id.vw_div)
        div.visibility = View.VISIBLE
        // Bit 2 picks the list layout; for example flags 3 gives a scrollable list and flags 2 a
        // fixed one.
        if (sections.and(2) == 2) {
            arrow.visibility = View.VISIBLE
            layoutIntro.setOnClickListener(ReportClickListener(section))
            // 滚动Group
            mLLNormalContainer.visibility = View.GONE
            scrollerRecyclerView.visibility = View.VISIBLE
            // With bit 1 clear, the items are still laid out in a row, but both scroll directions
            // are refused, so the list stays still.
            if (sections.and(1) == 0) {
                val layoutManager = object : LinearLayoutManager(section.fragment.context,
                        LinearLayoutManager.HORIZONTAL, false) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }

                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                scrollerRecyclerView.setLayoutManager(layoutManager)
            } else {
                val linearLayoutManager = LinearLayoutManager(section.fragment.context,
                        LinearLayoutManager.HORIZONTAL, false);
                scrollerRecyclerView.setLayoutManager(linearLayoutManager)
            }
            scrollerRecyclerView.setNestedScrollingEnabled(false)
            val dividerLayout = DividerItemDecoration(scrollerRecyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL)
            // The divider is transparent, so it only adds a gap of DividerDrawable's 16 dp
            // intrinsic width, which a horizontal DividerItemDecoration uses as the space between
            // items.
            dividerLayout.setDrawable(DividerDrawable(Color.TRANSPARENT))
            scrollerRecyclerView.addItemDecoration(dividerLayout)
            val staffs = section.video.staffs
            if (staffs != null) {
                val max = getCount()
                // Caps the list at getCount() entries; with a cap of 4 and 7 staffs only the first
                // 4 are shown, while 3 staffs are shown as they are.
                val staffList = if (staffs.size > max) {
                    staffs.subList(0, max)
                } else {
                    staffs
                }
                mScrollerAdapter = StaffGroupAdapter(staffList, this)
            }
            scrollerRecyclerView.setAdapter(mScrollerAdapter)
        }
        // 固定普通area
        if (sections == 0) {
            arrow.visibility = View.GONE
            scrollerRecyclerView.visibility = View.GONE
            mLLNormalContainer.visibility = View.VISIBLE
            val inflater = LayoutInflater.from(section.fragment.context)
            // Width 0 with weight 1 gives each staff an equal share of the row's width.
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f)
            val staffs = section.video.staffs
            if (staffs != null) {
                for (s in staffs) {
                    // Each item sits centred in its own FrameLayout, which takes the weighted
                    // width, so an item narrower than its share stays in the middle.
                    val frameLayout = FrameLayout(section.fragment.context)
                    frameLayout.foregroundGravity = Gravity.CENTER
                    // Inflating with the FrameLayout as parent but without attaching gives the
                    // item FrameLayout.LayoutParams, which the cast on the next line needs.
                    val item = inflater.inflate(R.layout.bili_app_fragment_video_page_list_staff_item, frameLayout, false)
                    val frameLayoutParams = item.layoutParams as FrameLayout.LayoutParams
                    frameLayoutParams.gravity = Gravity.CENTER
                    frameLayout.addView(item)
                    val staffGroupViewHolder = StaffGroupViewHolder(item)
                    bindStaff(staffGroupViewHolder, s)
                    mLLNormalContainer.addView(frameLayout, layoutParams)
                }
            }
        }
    }


    override fun onRelease() {
        // Does nothing once the section is detached; otherwise it rebuilds the layout that flags
        // chose in onItemClick.
        if (mSection.isSectionDetached) {
            return
        }
        // 滚动
        if (flags.and(2) == 2) {
            val staffs = mSection.video.staffs
            if (staffs != null) {
                val max = getCount()
                val staffList = if (staffs.size > max) {
                    staffs.subList(0, max)
                } else {
                    staffs
                }
                mScrollerAdapter.setStaffs(staffList)
                mScrollerAdapter.notifyDataSetChanged()
            }
        }
        // 普通
        if (flags.and(2) == 0) {
            mLLNormalContainer.removeAllViews()
            val inflater = LayoutInflater.from(mSection.fragment.context)
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f)
            val staffs = mSection.video.staffs
            if (staffs != null) {
                for (staff in staffs) {
                    val context = mSection.fragment.context
                    val frameLayout = FrameLayout(context)
                    frameLayout.foregroundGravity = Gravity.CENTER
                    val item = inflater.inflate(R.layout.bili_app_fragment_video_page_list_staff_item, frameLayout, false)
                    val frameLayoutParams = item.layoutParams as FrameLayout.LayoutParams
                    frameLayoutParams.gravity = Gravity.CENTER
                    frameLayout.addView(item)
                    val fixedStaffHolder = StaffGroupViewHolder(item)
                    bindStaff(fixedStaffHolder, staff)
                    mLLNormalContainer.addView(frameLayout, layoutParams)
                }
            }
        }
    }

    override fun bindStaff(holder: StaffGroupViewHolder, staff: BiliVideoDetail.Staff) {
        // The verify type stays -1 when officialVerify or its type is null, or when the type is
        // not a number; a type of "2" becomes 2.
        var type = -1
        val official = OfficialVerify()
        try {
            if (staff.officialVerify != null && staff.officialVerify.type != null) {
                type = Integer.parseInt(staff.officialVerify.type)
            }
        } catch (e: Exception) {
            // do nothing
        }
        official.type = type
        holder.avatarView!!.setVerify(official, VerifyAvatarFrameLayout.VSize.LARGE)
        holder.avatarView!!.displayAvatar(staff.face, R.drawable.ic_recommend_avatar, R.drawable.ic_recommend_avatar)
        holder.avatarView!!.setLabel(staff.title)
        holder.nameView!!.text = staff.name
        // Staff with an effective year VIP get a bold pink name; all others get the default
        // typeface and the primary text colour.
        val hasVip = VideoDetailUtils.isEffectiveYearVip(staff.vipInfo)
        holder.nameView!!.setTypeface(if (hasVip) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        holder.nameView!!.setTextColor(ContextCompat.getColor(holder.nameView!!.context, if (hasVip) R.color.pink else R.color.theme_color_text_primary))

        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is looked up at click time in the section's current staff list and
                // reported 1-based, so index 0 is sent as "1"; a result of -1 skips the report,
                // but the message is still sent.
                val position = indexOfStaff(mSection.video.staffs, staff)
                if (position != -1) VideoReporter.reportStaffItemClick("${position + 1}",
                        "${mSection.video.mAvid}", "${mSection.fragment.spmIdValue}", staff.mid)
                mSection.sendMessage(staff)
            }
        }

        holder.avatarView!!.setOnClickListener(onClickListener)
        holder.avatarView!!.setTopLabelBackgroundRes(R.drawable.avatar_label_background)
        holder.nameView!!.setOnClickListener(onClickListener)

        // Only attention equal to 1 shows the followed state; any other value shows not followed.
        if (staff.attention == 1) {
            holder.followButton!!.updateState(true)
        } else {
            holder.followButton!!.updateState(false)
        }
        mSection.bindFollowButton(holder.followButton!!, staff, 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffGroupViewHolder {
        return StaffGroupViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_app_fragment_video_page_list_staff_item, parent, false))
    }

    override fun getCount(): Int {
        return AppSettings.maxVisibleStaffs(6)
    }


    class DividerDrawable(color: Int) : ColorDrawable(color) {
        override fun getIntrinsicWidth(): Int {
            return ViewUtils.dpToPx(16)
        }
    }


    /**
     * Attached to the group intro in the list layout: it reports the click, then opens the staff
     * overlay.
     */
    class ReportClickListener(private val staffSection: StaffSection2) : View.OnClickListener {
        override fun onClick(v: View) {
            VideoReporter.reportStaffGroupClick("${staffSection.video.mAvid}", "${staffSection.fragment.spmIdValue}")
            staffSection.showStaffOverlay()
        }
    }

    companion object
}
