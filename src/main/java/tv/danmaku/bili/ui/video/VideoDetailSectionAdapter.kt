/*
 * Builds the video detail list from sections appended to a MultiSectionAdapter in a fixed display
 * order. It then sends each update (detail, follow state, tags, pages, feed items) to the section
 * that owns it, and either refreshes the whole list or notifies only the affected positions. When
 * PlayerParamsHelper3.isPlayerFeatureEnabled is true, only the detail, tag-free action, divider
 * and page sections are appended. The other sections are still created and fed by bindDetail, but
 * are not in the list. The fragment is held weakly, and the feed section also receives scroll
 * events relayed through onViewHolderScroll.
 */
package tv.danmaku.bili.ui.video

import android.support.v7.widget.RecyclerView
import app.player.MultiSectionAdapter
import app.player.PlayerParamsHelper3
import app.player.RecyclerAdapterBase
import com.bilibili.app.comm.list.common.widget.ToastHelper
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.section.ActionSection
import tv.danmaku.bili.ui.video.section.DividerDelegate
import tv.danmaku.bili.ui.video.section.InfoSection
import tv.danmaku.bili.ui.video.section.IntroSection
import tv.danmaku.bili.ui.video.section.LabelSection
import tv.danmaku.bili.ui.video.section.RecommendSection
import tv.danmaku.bili.ui.video.section.RelatedVideoSection
import tv.danmaku.bili.ui.video.section.StaffScrollerAdapter
import tv.danmaku.bili.ui.video.section.StaffSection2
import tv.danmaku.bili.ui.video.section.TagSection
import tv.danmaku.bili.ui.video.section.UpperRecommendSection
import tv.danmaku.bili.ui.video.section.VideoPagesDelegate
import tv.danmaku.bili.ui.video.section.VisibilityDividerDelegate
import tv.danmaku.bili.ui.video.section.createSection
import java.lang.ref.WeakReference

class VideoDetailSectionAdapter(fragment: VideoDetailFragment) : MultiSectionAdapter() {

    private val introSection: IntroSection
    private val titleSection: StaffSection2
    val uploaderSection: UpperRecommendSection
    private val actionSection: ActionSection


    private val detailSection: LabelSection
    val tagSection: StaffScrollerAdapter
    private val pageSection: VideoPagesDelegate
    private val infoSection: InfoSection
    private val recommendSection: RecommendSection
    private val tagListSection: TagSection

    // 推荐feeds
    private val spacerSection: VisibilityDividerDelegate
    val feedSection: RelatedVideoSection

    /**
     * Kept weak so the adapter does not hold the fragment; each use goes through get() and handles
     * a null result.
     */
    private val fragmentRef: WeakReference<VideoDetailFragment> = WeakReference(fragment)

    /**
     * The order of appendSection calls is the display order; rebuildIndex runs once after the last
     * append.
     */
    init {
        introSection = IntroSection.newInstance(fragment)
        titleSection = createSection(fragment)
        uploaderSection = UpperRecommendSection.create(fragment)
        actionSection = ActionSection.create(fragment)
        detailSection = LabelSection.create(fragment)

        tagSection = StaffScrollerAdapter.create(fragment)
        pageSection = VideoPagesDelegate.create(fragment.getPageEntryProvider(), fragment)
        infoSection = InfoSection.newInstance()
        recommendSection = RecommendSection.newInstance()
        tagListSection = TagSection.create(fragment)

        spacerSection = VisibilityDividerDelegate(9)
        feedSection = RelatedVideoSection.create(fragment, fragment, fragment)
        if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            appendSection(introSection)
            appendSection(titleSection)
            appendSection(uploaderSection)
        }
        appendSection(detailSection)
        if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            appendSection(tagSection)
        }
        appendSection(actionSection)

        appendSection(DividerDelegate(8))
        appendSection(pageSection) // 选集
        if(!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            appendSection(infoSection)
            appendSection(recommendSection)
            appendSection(tagListSection)
            appendSection(spacerSection)
            appendSection(feedSection)
        }
        rebuildIndex(false)
    }

    /**
     * Routed through onViewHolderScroll, which still calls the base attach handling first.
     */
    override fun onViewAttachedToWindow(holder: RecyclerAdapterBase.ViewHolderBase) {
        onViewHolderScroll(holder as RecyclerAdapterBase.ViewHolderBase)
    }

    /**
     * Refreshes the whole list after the audio is set, not just the recommend rows.
     */
    fun updateAudio(audio: BiliVideoDetail.Audio?, length: Long) {
        recommendSection.setAudio(audio, length)
        refresh()
    }

    fun refreshTagSection() {
        notifyItemChanged(tagSection.firstPosition)
    }

    /**
     * With no intro rows there is no position to notify, so the whole list is refreshed instead.
     */
    fun updateVideoState(avid: Long, following: Boolean) {
        if (introSection.count5 == 0) {
            refresh()
        } else {
            notifyItemChanged(introSection.firstPosition)
        }
        uploaderSection.updateFollowState(avid, following)
        titleSection.updateStaffAttention(avid, following)
    }

    /**
     * A null tag skips removal but still runs the check; once the tag list is empty the section is
     * removed from the adapter and the list refreshed, otherwise only its first row is redrawn.
     */
    fun updateTag(tag: BiliVideoDetail.Tag?) {
        if (tag != null) {
            tagListSection.removeTag(tag)
        }
        if (tagListSection.count5 == 0) {
            removeSection(tagListSection)
            refresh()
        } else {
            notifyItemChanged(tagListSection.firstPosition)
        }
    }

    /**
     * Out-of-range positions do nothing, no toast; with 3 details, position 3 is ignored and
     * position 2 removes the last.
     */
    fun removeFeedItem(position: Int) {
        if (feedSection.details != null && position >= 0 && position < feedSection.details!!.size) {
            feedSection.details!!.removeAt(position)
            ToastHelper.showToast(fragmentRef.get()?.applicationContext, AppResources.StringRes2.index_feed_dislike_hint)
            refresh()
        }
    }

    /**
     * A null detail is ignored. The spacer's visibility is read after feedSection.updateDetails,
     * so it follows the new feed header.
     */
    fun bindDetail(detail: BiliVideoDetail?) {
        if (detail != null) {
            detailSection.setDetail(detail)
            detailSection.onLabelClicked()
            tagSection.setVideoDetail(detail)
            titleSection.video = detail
            pageSection.updatePages(detail)
            infoSection.setDetail(detail)
            recommendSection.setDetail(detail)
            tagListSection.bindDetail(detail)
            introSection.setVideo(detail)
            uploaderSection.setVideoDetail(detail)
            feedSection.updateDetails(detail, detail.mRelatedList, detail.mAvid)
            actionSection.updateVideoDetail(detail)
            spacerSection.setDividerVisible(feedSection.hasHeader())
            refresh()
        }
    }

    /**
     * Base attach handling runs even when the fragment is gone. For view type 50 or 100 and above,
     * an idle list sends the feed the same "scrollStateChanged" idle event a finished scroll
     * would.
     */
    fun onViewHolderScroll(holder: RecyclerAdapterBase.ViewHolderBase) {
        super.onViewAttachedToWindow(holder)
        if (fragmentRef.get() == null) {
            return
        }
        if (holder.itemViewType == 50 || holder.itemViewType >= 100) {
            val fragment = fragmentRef.get()
            if (fragment!!.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                feedSection.onEvent("scrollStateChanged", fragmentRef.get()!!.recyclerView, RecyclerView.SCROLL_STATE_IDLE)
            }
        }
    }

    /**
     * A null page throws here.
     */
    fun selectPage(selectedPage: BiliVideoDetail.Page?) {
        pageSection.setCurrentPage(selectedPage!!)
    }

    fun refreshPages() {
        val start = pageSection.firstPosition
        // With firstPosition 5 and count5 3, this passes 5 and 4.
        val end = start + pageSection.count5 + 1
        notifyItemRangeChanged(start, end - start)
    }

    /**
     * Clears data but keeps every section in place; uploader, title, action and spacer sections
     * are not cleared.
     */
    fun resetAll() {
        detailSection.clear()
        tagSection.clear()
        pageSection.clearSelection()
        infoSection.clear()
        introSection.release()
        recommendSection.clear()
        tagListSection.clear()
        feedSection.clear()
        refresh()
    }

    fun onEvent(event: String, vararg extra: Any) {
        feedSection.onEvent(event, *extra)
    }

    fun refreshIntro() {
        introSection.showBubble()
    }

    /**
     * Short-circuits: if the staff window was dismissed, collapseSeasonDetail is not called; true
     * means something was closed.
     */
    fun hasContent(): Boolean {
        return titleSection.dismissStaffWindow() || actionSection.collapseSeasonDetail()
    }

    /**
     * Only tab position 1 closes the staff window and clears the tag list.
     */
    fun onTabChanged(position: Int) {
        if (position == 1) {
            titleSection.dismissStaffWindow()
            tagListSection.clear()
            refresh()
        }
    }

    companion object
}
