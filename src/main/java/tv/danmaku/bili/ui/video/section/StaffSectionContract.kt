/*
 * Declares what a staff section hands off: creating StaffGroupViewHolder rows, reporting their
 * count, binding one Staff entry to a holder, handling item clicks together with the calling
 * StaffSection2, and releasing resources.
 */
package tv.danmaku.bili.ui.video.section

import android.view.View
import android.view.ViewGroup
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

interface StaffSectionContract {

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffGroupHolder.StaffGroupViewHolder

    fun getCount(): Int

    fun bindStaff(holder: StaffGroupHolder.StaffGroupViewHolder, staff: BiliVideoDetail.Staff)

    fun onItemClick(view: View, position: Int, sec: StaffSection2)

    fun onRelease()
}
