/*
 * Presents the video's comment page as one pager item: it builds or reuses the comment fragment,
 * links it to callbacks and video details, and chooses the tab title. The constructor picks up any
 * fragment already registered under pageTag, and setOid discards it if it was built for another
 * oid. bindPage turns the fragment into the CommentSubpage only once both a fragment and a binder
 * exist. Because the stored video detail is replayed when the page is first bound, setBinder,
 * setVideoDetail and getFragmentFactory may arrive in any order. getTitle4 reads counts,
 * showReturnTop and titleDisabled.
 */
package tv.danmaku.bili.ui.video

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import app.player.CommentCallbacks
import app.player.CommentPageManager
import app.player.CommentRouter
import app.player.CommentSubpage
import app.player.ItemPagerAdapter2
import app.player.ShareUrlHelper
import com.bilibili.app.comm.comment2.attachment.ShareContent
import com.bilibili.lib.blconfig.BLConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.utils.CountFormatter
import tv.danmaku.biliplayer.features.helper.VideoDetailPreferences

class CommentPagePresenter(context: FragmentActivity, private var oid: Long, private var sortMode: Long,
                           private val mJumpFrom: String, private var pageHelper: CommentPageManager?) : ItemPagerAdapter2.PageItem {

    private val context: Context
    private val fragmentManager: FragmentManager
    /**
     * Held as a FragmentFactory, but cast to Fragment when removed and to CommentSubpage when
     * bound, so the object returned by CommentRouter has to be all three.
     */
    private var commentFragment: ItemPagerAdapter2.FragmentFactory? = null
    /**
     * Set only by bindPage; null while no binder has arrived or after setOid discarded the
     * fragment.
     */
    private var commentPage: CommentSubpage? = null
    private var commentBinder: CommentCallbacks? = null
    private var videoDetail: BiliVideoDetail? = null
    private var counts = ""
    private var showReturnTop = false
    private var titleDisabled = false

    override fun getId(): Int = 258

    /**
     * The fragment is created once and reused; bindPage runs on every call so a binder that
     * arrived first is attached as soon as the fragment exists.
     */
    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory? {
        if (commentFragment == null) {
            commentFragment = createCommentFragment()
        }
        bindPage()
        return commentFragment
    }

    /**
     * Reads the "oid" argument of the fragment registered under pageTag; with no such fragment or
     * no arguments it returns false, so a missing fragment never counts as changed.
     */
    private fun isOidChanged(): Boolean {
        val arguments = fragmentManager.findFragmentByTag(pageTag)?.arguments
        return arguments != null && arguments.getLong("oid") != oid
    }

    private val pageTag: String
        get() = ItemPagerAdapter2.makeFragmentTag(AppResources.AppId.pager, this)

    fun setCounts(counts: String) {
        this.counts = counts
    }

    fun setOid(oid: Long) {
        this.oid = oid
        // oid changed
        if (commentFragment != null && isOidChanged()) {
            // commitNowAllowingStateLoss removes the fragment at once, even after state was saved,
            // so the next getFragmentFactory cannot find the stale page and builds a new one for
            // the new oid.
            fragmentManager.beginTransaction().remove(commentFragment as Fragment).commitNowAllowingStateLoss()
            commentFragment = null
            commentPage = null
            titleDisabled = false
            showReturnTop = false
            // The rebuilt page is then created with setAnchor(-1) instead of the constructor's
            // sort mode.
            sortMode = -1
            pageHelper?.checkPages()
        }
    }

    fun setBinder(binder: CommentCallbacks) {
        commentBinder = binder
        bindPage()
    }

    /**
     * Showing the tab reaches the page only while showReturnTop is set.
     */
    fun onShow() {
        if (showReturnTop) {
            commentPage?.onPageShow()
        }
    }

    fun onHide() {
        commentPage?.onPageReset()
        pageHelper?.resetPages()
    }

    /**
     * The detail is stored even with no bound page, so bindPage can apply it later.
     */
    fun setVideoDetail(detail: BiliVideoDetail?) {
        videoDetail = detail
        if (videoDetail != null && commentPage != null) {
            videoDetail!!.let {
                val shareUrl = ShareUrlHelper.appendTrackingParams("biliDynamic",
                        StringBuilder("http://www.videosite.example/video/av").append(it.mAvid).toString())
                // True only for a video that has UGC pay info and has not been paid; only then is
                // the input hint replaced.
                val hasPayInfo = VideoDetailUtils.hasUgcPayInfo(it) && !VideoDetailUtils.isPaid(it)
                val shareContent = ShareContent.ShareContentBuilder()
                        .setContentId(it.mAvid)
                        .setTitle(it.mTitle)
                        .setDescription(it.mDescription)
                        .setContentUrl(shareUrl)
                        .setCoverUrl(it.mCover)
                        .setAuthorId(it.mid)
                        .setAuthorName(it.author)
                        .build()
                commentPage!!.setAttachment(shareContent)
                if (hasPayInfo) {
                    commentPage!!.setPlaceholder(context.getString(AppResources.StringRes2.video_detail_comment_input_hint_ugc_pay))
                }
            }
        }
    }

    private fun bindPage() {
        if (commentFragment != null && commentBinder != null) {
            if (commentPage == null) {
                // This cast throws if the fragment does not implement CommentSubpage.
                commentPage = commentFragment as CommentSubpage?
                setVideoDetail(videoDetail)
            }
            commentPage?.setListener(commentBinder)
        }
    }

    fun setPageHelper(pageHelper: CommentPageManager) {
        this.pageHelper = pageHelper
    }

    /**
     * context and fragmentManager are assigned first because pageTag lookups and setOid use them.
     */
    init {
        this.context = context
        this.fragmentManager = context.supportFragmentManager
        this.commentFragment = fragmentManager.findFragmentByTag(pageTag) as? ItemPagerAdapter2.FragmentFactory
        // Setting the unchanged oid discards a restored fragment that was built for another oid.
        setOid(oid)
        bindPage()
    }

    override fun getTitle4(context: Context): CharSequence {
        return when {
            // For counts "12" with the title not disabled this gives the hotfeedback text, then
            // "&", then the formatted count; counts "" or "0" falls through to hotfeedback2.
            showReturnTop -> this.context.getString(AppResources.StringRes2.video_pages_title_return_top)
            !TextUtils.isEmpty(counts) && !TextUtils.equals("0", counts) && !titleDisabled -> context.getString(AppResources.StringRes2.video_pages_title_hotfeedback) + "&" + CountFormatter.formatCountString(counts, "0")
            else -> this.context.getString(AppResources.StringRes2.video_pages_title_hotfeedback2)
        }

    }

    private fun createCommentFragment(): ItemPagerAdapter2.FragmentFactory? {
        // A non-positive oid gets a placeholder page, and preferences and remote config are not
        // read.
        if (oid <= 0) {
            return CommentRouter.openHolderPage(context) as ItemPagerAdapter2.FragmentFactory
        } else {
            val noTip = VideoDetailPreferences.getValue("Player_discuss_share_show_Tip", false)
            val showTip = !noTip
            // The share guide is on only when the preference stays false and the
            // "comment_share_type" config is enabled.
            val enableFilterKeyword = BLConfig.getEnabledConfig().get("comment_share_type", false)!!
            BLog.dfmt("CommentPage", "create comment page(%d): oid(%d)", hashCode(), oid)
            val bundle = CommentRouter.Builder()
                    .setAnchor(sortMode)
                    .setOid(oid)
                    .setType(1)
                    .setSubType(0)
                    .setDynamicType(8)
                    .setSyncFollowing(true)
                    .setWebFullScreen(false)
                    .setShareGuideEnable(showTip && enableFilterKeyword)
                    .setFrom(mJumpFrom)
                    .build()
            return CommentRouter.openMainPage(context, bundle) as ItemPagerAdapter2.FragmentFactory
        }

    }

    /**
     * Disables the count in the title until setOid resets titleDisabled after an oid change.
     */
    fun disableTitle() {
        titleDisabled = true
    }

    companion object

}
