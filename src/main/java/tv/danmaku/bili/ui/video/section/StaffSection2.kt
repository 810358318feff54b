/*
 * Shows one staff-group row when the video has multiple staff, and coordinates that row with the
 * staff detail popup. The video and holder are lateinit: the count stays 0 until video is set, and
 * createViewHolder builds the holder once and afterwards only refreshes it. Attention changes
 * update the matching staff and call refreshStaffs, which releases the holder's delegate and
 * pushes the video's list into the popup if one exists. The delegate is chosen at construction
 * from the tag that getCooperStyle returns.
 */
package tv.danmaku.bili.ui.video.section

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import app.player.RecyclerAdapterBase
import app.player.RenderableSection
import tv.danmaku.bili.ui.video.VideoDetailFragment
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils

class StaffSection2(val fragment: VideoDetailFragment) : RenderableSection() {
    val handler: Handler = Handler(Looper.getMainLooper())
    lateinit var staffGroupHolder: StaffGroupHolder
    lateinit var video: BiliVideoDetail

    private val tag: String = getCooperStyle()
    /**
     * Property initializers run in order, so tag is already set when it selects the delegate.
     */
    val delegate = selectStyleStrategy(this.tag)

    var staffWindow: StaffDetailPopup? = null

    val isStaffWindowShowing: Boolean
        get() = this.staffWindow != null && staffWindow!!.isAttached

    override fun getItem2(i: Int): Any? {
        return getVideoItem(i)
    }

    /**
     * Ignores i: the section has at most one row, and its item is the video.
     */
    fun getVideoItem(i: Int): BiliVideoDetail? {
        return this.video
    }

    override fun getCount5(): Int {
        // The isInitialized check keeps the count at 0 before video is set, so createViewHolder,
        // which reads video.staffs, is not called for this section before then.
        return if (this::video.isInitialized && VideoDetailUtils.hasMultipleStaffs(video)) 1 else 0
    }

    override fun getItemViewType(i: Int): Int {
        return 11
    }

    override fun createViewHolder(viewGroup: ViewGroup?, i: Int): RecyclerAdapterBase.ViewHolderBase? {
        if (i != 11) {
            return null
        }
        // j is 0 for three or fewer staff; with more than three it is 2, or 3 when the delegate
        // count also exceeds 3. For example, 5 staff with a delegate count of 4 gives 3.
        var j = 0
        if (video.staffs!!.size > 3) {
            j = 2
            if (this.delegate.getCount() > 3) {
                j = 3
            }
        }
        // Only the first call builds the holder; later calls refresh it and return the same
        // instance.
        if (!this::staffGroupHolder.isInitialized) {
            this.staffGroupHolder = createStaffGroup(
                viewGroup,
                j
            )
        } else {
            refreshStaffs()
        }
        return this.staffGroupHolder
    }

    fun updateStaffAttention(mid: Long, isStaffAttention: Boolean) {
        if (!VideoDetailUtils.hasMultipleStaffs(video) || this.isSectionDetached) {
            return
        }

        var isNeedUpdate = false
        // mid is compared as text with each staff's mid, and only the first match is examined.
        // Attention is written only when it differs, and only then does the refresh run: passing
        // true when the stored attention is already 1 changes nothing.
        for (staff in video.staffs!!) {
            if (!TextUtils.equals(mid.toString(), staff.mid)) {
                continue
            }

            val curStaffAttention = if (isStaffAttention) 1 else 0
            if (curStaffAttention != staff.attention) {
                isNeedUpdate = true
            }

            isNeedUpdate.let {
                if (it) {
                    staff.attention = curStaffAttention
                }
            }

            break
        }

        if (isNeedUpdate) {
            refreshStaffs()
        }
    }

    /**
     * Returns whether a showing popup was asked to close.
     */
    fun dismissStaffWindow(): Boolean {
        if (isStaffWindowShowing) {
            staffWindow!!.close()
            return true
        }
        return false
    }

    /**
     * recycle() releases the holder's delegate; the popup, if it exists, receives the video's
     * current staff list.
     */
    fun refreshStaffs() {
        if (this::staffGroupHolder.isInitialized) {
            staffGroupHolder.recycle()
        }

        staffWindow?.setStaffs(this.video.staffs)
    }
}
