/*
 * Hosts the comment page for one media item inside a container of the given activity. showComment
 * compares media ids to choose between building a new comment fragment and re-committing the
 * existing one. A new fragment has the comment listener bound before it is committed, and
 * unbindComment releases that listener and drops the fragment. Transactions go through the
 * activity's support fragment manager, so none is committed when the activity is null.
 */
package com.bilibili.multitypeplayer.ui.playpage.detail

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import app.player.CommentBinder
import app.player.CommentRouter
import com.bilibili.app.comm.comment2.attachment.ShareContent
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import tv.danmaku.android.log.BLog

class CommentPageController(
        private val activity: FragmentActivity?,
        private val containerId: Int,
        private val commentCallback: CommentBinder.CommentListener
) {
    /**
     * The same tag names each committed fragment and labels log lines.
     */
    private val tag = "MultitypeCommentPage"
    private var currentFragment: Fragment? = null
    private var fragmentManager: FragmentManager? = activity?.supportFragmentManager
    /**
     * unbindComment keeps this value. A later showComment with the same id therefore skips
     * creation and, with no fragment left, commits nothing.
     */
    private var detail: MultitypeDetail? = null

    /**
     * 显示新对象的评论
     */
    fun showComment(media: MultitypeDetail) {
        // Example: with detail.id 7, showing id 9 builds a new fragment, while showing id 7 again
        // re-commits the fragment already held.
        if (detail?.id != media.id) {
            // 新的评论对象
            detail = media
            // Returns null for media that is neither audio nor video. A null fragment skips both
            // binding and the transaction, but detail has already been replaced.
            currentFragment = createCommentFragment()
            bindCommentCallback()
            currentFragment?.let {
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, at the risk of the change being lost on restore.
                fragmentManager?.beginTransaction()?.replace(containerId, it, tag)?.commitAllowingStateLoss()
            }
        } else if (currentFragment != null) {
            fragmentManager?.beginTransaction()?.replace(containerId, currentFragment!!, tag)?.commitAllowingStateLoss()
        }
    }

    private fun bindCommentCallback() {
        currentFragment?.let {
            CommentBinder.bindCommentListener(it, commentCallback)
        }
    }

    private fun createCommentFragment(): Fragment? {
        val detail = this.detail ?: return null
        // comment type: 14 for audio, 1 for video, -1 when unsupported
        val type = when {
            detail.isAudio() -> 14
            detail.isVideo() -> 1
            else -> -1
        }
        if (type == -1)
            return null

        BLog.dfmt(tag, "create comment page(%d): oid(%d)", hashCode(), detail.id)
        // The share content is built for every supported type but is only attached as manuscript
        // info when type is 1.
        val shareContent = ShareContent.ShareContentBuilder().setContentId(detail.id)
                .setTitle(detail.title)
                .setDescription(detail.intro)
                .setContentUrl(detail.link)
                .setCoverUrl(detail.cover)
                .setAuthorId(detail.upper.mid)
                .setAuthorName(detail.upper.name)
                .build()
        // Example: an audio detail gives type 14, so setManuscriptInfo receives null and only the
        // id, type and fixed fields are sent.
        val params = CommentRouter.Builder()
                .setAnchor(-1)
                .setOid(detail.id)
                .setType(type)
                .setSubType(0)
                .setSyncFollowing(true)
                .setFrom(1001.toString())
                .setManuscriptInfo(if (type == 1) shareContent.bundle else null)
                .build()
        return CommentRouter.openMainPage(activity, params) as Fragment
    }

    /**
     * Releases the listener on the current fragment and forgets the fragment, but keeps detail.
     */
    fun unbindComment() {
        currentFragment?.let {
            CommentBinder.unbindCommentListener(it)
        }
        currentFragment = null
    }
}
