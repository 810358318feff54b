/*
 * Defines the episode list shown in a download sheet. Implementations are inflated from a stub,
 * bound to a video detail, a selection listener and a download client, and accept page entry
 * updates. They expose the selectable items along with episode and finished counts.
 */
package app.player

import android.content.Context
import android.view.View
import android.view.ViewStub
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.widget.PinnedBottomSheetBehavior

interface SeasonEpisodesView {
    fun inflate(stub: ViewStub, downloadBiliVideoDetail: View): View
    fun bind(downloadBiliVideoDetail: BiliVideoDetail, actionCallback: VideoDownloadSheet.PageSelectListener, client: DownloadClient)
    fun bindViews(context: Context, viewHostFlag: Int)
    fun getSelectableEpisodes(): List<SeasonEpisodeItem>
    fun refresh(viewHintArg: Any?)
    fun updatePageEntry(episodeDownload: VideoDownloadAVPageEntry)
    fun getEpisodeCount(): Int
    fun getFinishedCount(): Int

    companion object {
        /**
         * Registers child as the nested scrolling target of the PinnedBottomSheetBehavior on
         * rootView; the cast fails if rootView's behavior is of another type.
         */
        fun attachScrollChild(child: View, rootView: View) {
            (PinnedBottomSheetBehavior.from<View>(rootView) as PinnedBottomSheetBehavior<View>).setTargetNestedScrollingChild(child)
        }
    }
}
