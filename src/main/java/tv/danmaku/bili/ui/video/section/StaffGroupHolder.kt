/*
 * Shows a staff-group row with a staff count and hands the behaviour of its list to a
 * StaffSectionContract delegate. Construction sets the count label and calls delegate.onItemClick
 * with the item view, the index i and the section. Binding ignores the item and asks the section
 * to refresh staffs, which in turn calls recycle() here. The nested adapter forwards holder
 * creation and binding to a delegate over a list it holds, and the nested holder caches the
 * avatar, name and follow views.
 */
package tv.danmaku.bili.ui.video.section

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.RecyclerAdapterBase
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.widget.VerifyAvatarWithTopLabel

class StaffGroupHolder(
    view: View,
    private val section: StaffSection2,
    i: Int,
    private val delegate: StaffSectionContract
) :
    RecyclerAdapterBase.ViewHolderBase(view) {

    class StaffGroupAdapter(
        private var staffs: List<BiliVideoDetail.Staff>,
        private val delegate: StaffSectionContract
    ) :
        RecyclerView.Adapter<StaffGroupViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): StaffGroupViewHolder {
            return this.delegate.onCreateViewHolder(viewGroup, i)
        }

        override fun getItemCount(): Int {
            return this.staffs.size
        }

        override fun onBindViewHolder(viewHolder: StaffGroupViewHolder, i: Int) {
            this.delegate.bindStaff(viewHolder, this.staffs[i])
        }

        /**
         * Only swaps the list; notifying the adapter is left to the caller.
         */
        fun setStaffs(list: List<BiliVideoDetail.Staff>) {
            staffs = list
        }
    }

    class StaffGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: VerifyAvatarWithTopLabel?

        val followButton: FollowButton?

        val nameView: TextView?

        init {
            avatarView = view.findViewById<VerifyAvatarWithTopLabel>(AppResources.AppId.vfl_avatar)
            nameView = view.findViewById<TextView>(AppResources.AppId.tv_nick_name)
            followButton = view.findViewById<FollowButton>(AppResources.AppId.follow)
        }
    }

    init {
        val staffGroup = itemView.findViewById<TextView>(AppResources.AppId.tv_staff_count)
        section.video.staffs.let {
            val size = it?.size
            // For five staff the label reads "5人".
            staffGroup.text = size.toString() + "人"
        }

        // Runs once per holder, in the constructor, and passes on the index the holder was built
        // with.
        delegate.onItemClick(this.itemView, i, section)
    }

    /**
     * Releases the delegate.
     */
    fun recycle() {
        this.delegate.onRelease()
    }

    override fun bindData(item: Any?) {
        this.section.refreshStaffs()
    }
}
