/*
 * Implements DownloadHost: records the video, starts all downloads, builds the dialog once and
 * shows it. The client comes from the service given at construction, or is built lazily from the
 * video's ugcSeason. Without a service, mVideo must therefore be set, which showDialog does,
 * before getDownloadClient is first called.
 */
package app.player

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

/**
 * <p>
 * Presenter for download operation.
 */
class DownloadEntryPresenter : DownloadHost {

    private val context: Context

    private val activity: FragmentActivity

    private var downloadDialog: DownloadDialog? = null

    private lateinit var mVideo: BiliVideoDetail

    private lateinit var mEpisodesListContainer: SeasonEpisodesView

    private lateinit var mDownloadClient: DownloadClient

    companion object Factory {
        fun create(context: Context,
                   activity: FragmentActivity, seasonService: SeasonDownloadService?): DownloadEntryPresenter {
            return DownloadEntryPresenter(context, activity, seasonService)
        }
    }

    constructor(context: Context,
                activity: FragmentActivity, seasonService: SeasonDownloadService?) {
        this.context = context
        this.activity = activity
        // Without a service, mDownloadClient stays uninitialized until getDownloadClient builds
        // it.
        if (seasonService != null) {
            mDownloadClient = SeasonDownloadAdapter(seasonService)
        }
    }

    /**
     * False until a video is recorded or when the video has no owner; true only when the owner's
     * mid matches the signed-in account's mid.
     */
    private val isOwner: Boolean
        get() {
            if (::mVideo.isInitialized) {
                val owner = mVideo.mOwner
                if (owner != null && owner.mid == BiliAccount.get(activity).mid) {
                    return true
                }
            }
            return false
        }

    override fun showDialog(video: BiliVideoDetail): DownloadDialog? {
        this.mVideo = video

        // mVideo is assigned first because getDownloadClient may need its ugcSeason. startAll runs
        // on every call, even when the dialog already exists.
        getDownloadClient().startAll()

        // setData and setFullHdEnabled run only when the dialog is first created; later calls only
        // show it again.
        if (downloadDialog == null) {
            downloadDialog = DownloadDialog.create(activity)
            downloadDialog?.setData(this, mVideo)

            // 只有VIP或是自己的视频能下载高清视频
            downloadDialog?.setFullHdEnabled(BiliAccount.get(activity).isVip || isOwner)
        }

        downloadDialog?.show()
        return downloadDialog
    }

    override fun getDownloadClient(): DownloadClient {
        if (!::mDownloadClient.isInitialized) {
            // Throws if the recorded video has no ugcSeason.
            val season = mVideo.ugcSeason!!
            mDownloadClient =
                    SeasonDownloadAdapter(context, season.id, season.title)
        }

        return mDownloadClient
    }

    override fun getEpisodesContainer(): SeasonEpisodesView {
        if (!::mEpisodesListContainer.isInitialized) {
            mEpisodesListContainer = SeasonEpisodesPanel()
        }

        return mEpisodesListContainer
    }

}
