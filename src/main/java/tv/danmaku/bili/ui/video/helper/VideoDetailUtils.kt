/*
 * Gathers static, null-tolerant helpers that read and update a BiliVideoDetail and do a few pixel
 * conversions. Reads walk nested parts such as mStat, mRequestUser, mOwner, ownerExt and
 * ugcPayInfo. When any link is missing, they return 0, "", false or null instead of failing. The
 * mutators change the shared counters in mStat and the current user's flags in mRequestUser
 * together. Keeping like and dislike exclusive depends on callers going through toggleLike,
 * toggleDislike and applyTripleLike rather than setting flags directly.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.TypedValue
import app.player.ThemeUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.model.OfficialVerify
import com.bilibili.lib.account.model.VipExtraUserInfo
import java.math.BigDecimal
import tv.danmaku.bili.ui.video.PreferenceObservers
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.VideoTripleLike

object VideoDetailUtils {
    @JvmStatic
    fun getAvid(video: BiliVideoDetail?): Long {
        return video?.mAvid ?: 0L
    }

    @JvmStatic
    fun getAvidString(video: BiliVideoDetail?): String {
        // A missing video gives an empty string, not "0", unlike getAvid.
        return video?.mAvid?.toString() ?: ""
    }

    /** The owner keeps the video from being downloaded (its rights say so). */
    @JvmStatic
    fun isDownloadForbidden(video: BiliVideoDetail?): Boolean {
        // Missing rights count as allowed. Otherwise any value other than 1 forbids the download.
        val rights = video?.mRights ?: return false
        return rights.download != 1
    }

    @JvmStatic
    fun isRestricted(video: BiliVideoDetail?): Boolean {
        return video?.mRights?.restricted == 1
    }

    @JvmStatic
    fun isRestrictedDownloadable(video: BiliVideoDetail?): Boolean {
        return video?.mRights?.restrictedDownload == 1
    }

    @JvmStatic
    fun hasUgcSeason(video: BiliVideoDetail?): Boolean {
        return video?.ugcSeason != null
    }

    @JvmStatic
    fun isPageListEmpty(video: BiliVideoDetail?): Boolean {
        // A null video or a null page list both count as empty.
        return video?.mPageList?.isEmpty() ?: true
    }

    @JvmStatic
    fun isFromHunan(video: BiliVideoDetail?): Boolean {
        // Only the first page is checked, and the comparison ignores case.
        if (video == null || isPageListEmpty(video)) {
            return false
        }
        val page = video.mPageList?.get(0)
        return page != null && "hunan".equals(page.mFrom, ignoreCase = true)
    }

    @JvmStatic
    fun getLikes(video: BiliVideoDetail?): Int {
        return video?.mStat?.mLikes ?: 0
    }

    @JvmStatic
    fun getCoins(video: BiliVideoDetail?): Int {
        return video?.mStat?.mCoins ?: 0
    }

    @JvmStatic
    fun getFavorites(video: BiliVideoDetail?): Int {
        return video?.mStat?.mFavorites ?: 0
    }

    @JvmStatic
    fun getShares(video: BiliVideoDetail?): Int {
        return video?.mStat?.mShares ?: 0
    }

    @JvmStatic
    fun getPlays(video: BiliVideoDetail?): String {
        // Play counts are kept as text, so the fallback is the string "0".
        return video?.mStat?.mPlays ?: "0"
    }

    @JvmStatic
    fun isCoined(video: BiliVideoDetail?): Boolean {
        return video?.mRequestUser?.coin == 1
    }

    @JvmStatic
    fun addCoins(video: BiliVideoDetail?, delta: Int) {
        // The coin counter grows by delta, and the user's coin flag is set to 1 whatever delta is.
        video?.mStat?.run { mCoins += delta }
        video?.mRequestUser?.coin = 1
    }

    @JvmStatic
    fun isLiked(video: BiliVideoDetail?): Boolean {
        return video?.mRequestUser?.mLike == 1
    }

    fun setLiked(video: BiliVideoDetail?, liked: Boolean) {
        video?.mRequestUser?.mLike = if (liked) 1 else 0
    }

    @JvmStatic
    fun isDisliked(video: BiliVideoDetail?): Boolean {
        return video?.mRequestUser?.mDislike == 1
    }

    private fun setDisliked(video: BiliVideoDetail?, disliked: Boolean) {
        video?.mRequestUser?.mDislike = if (disliked) 1 else 0
    }

    /**
     * Reverses the current user's like. Liking also clears an existing dislike and decrements its
     * count, so both flags are never set by this path. If mStat is null, the counters are left
     * alone but the flag still flips.
     */
    @JvmStatic
    fun toggleLike(video: BiliVideoDetail?) {
        video?.mStat?.apply {
            if (isLiked(video)) {
                mLikes--
            } else {
                mLikes++
                if (isDisliked(video)) {
                    mDislikes--
                    setDisliked(video, false)
                }
            }
        }
        // This runs after the counter block. It reads the like flag, which that block never
        // changes, and stores its inverse.
        setLiked(video, !isLiked(video))
    }

    @JvmStatic
    fun toggleDislike(video: BiliVideoDetail?) {
        video?.mStat?.apply {
            if (isDisliked(video)) {
                mDislikes--
            } else {
                mDislikes++

                if (isLiked(video)) {
                    mLikes--
                    setLiked(video, false)
                }
            }
        }
        setDisliked(video, !isDisliked(video))
    }

    @JvmStatic
    fun applyTripleLike(video: BiliVideoDetail?, triple: VideoTripleLike?) {
        if (video != null && triple != null) {
            if (triple.like) {
                video.mStat?.run {
                    if (!isLiked(video)) {
                        mLikes++
                        if (isDisliked(video)) {
                            mDislikes--
                            setDisliked(video, false)
                        }
                    }
                }
                setLiked(video, true)
            }

            if (triple.coin) {
                addCoins(video, triple.multiply)
            }

            if (triple.fav && !isFavorited(video)) {
                video.setFavoriteStatus(true)
            }
        }
    }

    @JvmStatic
    fun isFavorited(video: BiliVideoDetail?): Boolean {
        // mFavorite is compared with true, so a null value reads as not favorited.
        return video?.mRequestUser?.mFavorite == true
    }

    @JvmStatic
    fun isFollowed(video: BiliVideoDetail?): Boolean {
        // -999 is the only value that means not followed. A missing video or missing user data
        // counts as followed.
        return video?.mRequestUser == null || video.mRequestUser!!.mAttention != -999
    }

    @JvmStatic
    fun setFollowed(video: BiliVideoDetail?, followed: Boolean) {
        // Writes the values isFollowed reads: 0 when followed, -999 when not.
        video?.mRequestUser?.mAttention = if (followed) 0 else -999
    }

    @JvmStatic
    fun getOwnerMid(video: BiliVideoDetail?): Long {
        return video?.mOwner?.mid ?: 0L
    }

    @JvmStatic
    fun getOwnerName(video: BiliVideoDetail?): String {
        return video?.mOwner?.name ?: ""
    }

    @JvmStatic
    fun getOwnerFace(video: BiliVideoDetail?): String {
        return video?.mOwner?.face ?: ""
    }

    @JvmStatic
    fun getOwnerFans(video: BiliVideoDetail?): Long {
        return video?.ownerExt?.fans ?: 0L
    }

    @JvmStatic
    fun getOwnerOfficialVerify(video: BiliVideoDetail?): OfficialVerify? {
        return video?.ownerExt?.officialVerify
    }

    @JvmStatic
    fun isOwnVideo(context: Context, video: BiliVideoDetail?): Boolean {
        // A video without an owner yields owner mid 0 for the comparison.
        return video != null && BiliAccount.getInstance(context).mid == getOwnerMid(video)
    }

    @JvmStatic
    fun isStaffMember(staff: BiliVideoDetail.Staff?, video: BiliVideoDetail?): Boolean {
        // The staff mid is text, so the owner mid is turned into a string before comparing.
        return staff != null && video != null && TextUtils.equals(staff.mid, getOwnerMid(video).toString())
    }

    @JvmStatic
    fun hasYearVip(video: BiliVideoDetail?): Boolean {
        return isEffectiveYearVip(video?.ownerExt?.vipInfo)
    }

    @JvmStatic
    fun isEffectiveYearVip(vipInfo: VipExtraUserInfo?): Boolean {
        return vipInfo?.isEffectiveYearVip == true
    }

    @JvmStatic
    fun getVipLabelPath(video: BiliVideoDetail?): String? {
        val vipInfo = video?.ownerExt?.vipInfo
        // The label path is returned only while the VIP status is effective. Otherwise the result
        // is null even if a label exists.
        if (vipInfo?.isEffectiveVip == true) {
            return vipInfo.label?.path
        }
        return null
    }

    @JvmStatic
    fun hasLive(video: BiliVideoDetail?): Boolean {
        return video?.ownerExt?.hasLive() ?: false
    }

    @JvmStatic
    fun hasUgcPayInfo(video: BiliVideoDetail?): Boolean {
        return video?.ugcPayInfo != null
    }

    @JvmStatic
    fun isPaid(video: BiliVideoDetail?): Boolean {
        // True only when pay info exists and its paid flag is true.
        return hasUgcPayInfo(video) && video?.ugcPayInfo?.paid == true
    }

    @JvmStatic
    fun getPrice(mVideo: BiliVideoDetail): Double {
        val online = mVideo.ugcPayInfo

        // Converts the stored price to a two-decimal amount by dividing by 100 and rounding up.
        // For example, 1250 becomes 12.5. Without pay info the result is 0.0.
        return if (!hasUgcPayInfo(mVideo) || online == null) 0.0 else BigDecimal(online.price).divide(BigDecimal(100), 2, BigDecimal.ROUND_UP).toDouble()
    }

    @JvmStatic
    fun isPreview(video: BiliVideoDetail?): Boolean {
        // The preview right counts only for videos that carry pay info.
        return hasUgcPayInfo(video) && video?.mRights?.isPreview == true
    }

    @JvmStatic
    fun shouldShowAutoNext(video: BiliVideoDetail?): Boolean {
        // All of these must hold: the video allows auto-next (1), the user preference is on
        // (default true), at least one related video exists, and the video is not interactive.
        if (video != null && video.mCanShowRelatedVideoAutoNext == 1) {
            val isOn = PreferenceObservers.getInstance().getFlag("CONF_BOOLEAN_AUTO_NEXT", true)
            if (isOn) {
                val related = video.mRelatedList
                return (related?.size ?: 0) > 0 && !video.isInteraction
            }
        }
        return false
    }

    @JvmStatic
    fun getAutoCountDown(mVideo: BiliVideoDetail): Int {
        // 0 when no config is present.
        return mVideo.mConfig?.mAutoCountDown ?: 0
    }

    @JvmStatic
    fun getAutoDesc(mVideo: BiliVideoDetail): String? {
        return mVideo.mConfig?.mAutoDesc
    }

    @JvmStatic
    fun getBangumiInfo(video: BiliVideoDetail?): BiliVideoDetail.BangumiInfo? {
        return video?.mBangumiInfo
    }

    @JvmStatic
    fun getSeasonId(video: BiliVideoDetail?): String {
        return video?.mBangumiInfo?.mSeasonId ?: ""
    }

    @JvmStatic
    fun isBangumiJump(video: BiliVideoDetail?): Boolean {
        // A missing bangumi info or jump flag is treated as 0, so not a jump.
        return (video?.mBangumiInfo?.isJump ?: 0) == 1
    }

    @JvmStatic
    fun getFirstAudio(mVideo: BiliVideoDetail?): BiliVideoDetail.Audio? {
        val pages = mVideo?.mPageList ?: return null
        // Null when there are no pages or the first page entry itself is null.
        return if (pages.isEmpty()) null else pages[0]?.mAudio
    }

    @JvmStatic
    fun getHalfDpPixels(context: Context): Int {
        // dpToPx returns an Int, so halving truncates before rint. For example, density 3 gives
        // 3/2 = 1. At density 1 the half is 0, and 2 is returned instead.
        val x = Math.rint((dpToPx(context, 1.0f) / 2).toDouble()).toInt()
        return if (x <= 0) 2 else x
    }

    @JvmStatic
    fun hasMultipleStaffs(video: BiliVideoDetail?): Boolean {
        // Strictly more than one entry. A null list counts as zero.
        return (video?.staffs?.size ?: 0) > 1
    }

    @JvmStatic
    fun isSingleStaff(video: BiliVideoDetail?): Boolean {
        // True for any non-null video with zero or one staff entries.
        return video != null && !hasMultipleStaffs(video)
    }

    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableId: Int,
                          @ColorRes tintColorId: Int): Drawable? {
        // The drawable is loaded through the context's resources and then tinted with the given
        // color resource.
        return ThemeUtils.tint(context, context.resources.getDrawable(drawableId), tintColorId)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (dp * density + 0.5f).toInt()
    }

    @JvmStatic
    fun dipToPxFromSystem(dip: Int): Int {
        // Uses the system display metrics rather than a context's, and the result is truncated,
        // not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    @JvmStatic
    fun hasUgcSeasonMultiEpisodes(video: BiliVideoDetail?): Boolean {
        // A season with a single episode, or a missing episode count, returns false.
        return (video?.ugcSeason?.episodeCount ?: 0) > 1
    }

    @JvmStatic
    fun clearUgcSeason(video: BiliVideoDetail?) {
        // Drops the season from the shared detail object, so later hasUgcSeason checks return
        // false.
        video?.ugcSeason = null
    }
}
