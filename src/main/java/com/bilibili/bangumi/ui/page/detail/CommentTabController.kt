/*
 * Chooses what the comment page of a pager-backed detail screen shows: a comment list for a
 * positive id, or a placeholder for the invalid-area, empty or default state. Each show method
 * first removes the fragment the pager placed under this item's tag, so the pager builds the new
 * one. Only showComments keeps an id, and the tab title appends the count only while that id is
 * positive. getFragmentFactory falls back to the default placeholder when nothing is set.
 */
package com.bilibili.bangumi.ui.page.detail

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import app.player.CommentCallbacks
import app.player.CommentPageManager
import app.player.CommentRouter
import app.player.CountFormatter2
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2
import com.bilibili.app.comm.comment2.comments.view.CommentListFragment

class CommentTabController(private val activity: FragmentActivity) : ItemPagerAdapter2.PageItem {
    val fragmentManager: FragmentManager = activity.supportFragmentManager
    /**
     * -1 marks "no comments"; hasCommentId treats any value of 0 or below the same way.
     */
    var commentId: Long = -1
        private set
    var currentFragment: ItemPagerAdapter2.FragmentFactory? = null
        private set
    var loader: CommentPageManager? = null
    var listener: CommentCallbacks? = null
    var commentCount = 0

    private val hasCommentId: Boolean
        get() = commentId > 0

    fun showInvalidArea() {
        clearFragment()
        commentId = -1
        currentFragment = InvalidCommentFragment.newAreaInvalid()
    }

    fun showInvalidEmpty() {
        clearFragment()
        commentId = -1
        currentFragment = InvalidCommentFragment.newEmptyInvalid()
    }


    fun showDefault() {
        clearFragment()
        commentId = -1
        currentFragment = InvalidCommentFragment.newDefault()
    }

    fun showComments(id: Long) {
        // The id is stored before clearFragment, which resets commentCount but leaves the id
        // alone.
        commentId = id
        clearFragment()
        // clearFragment always leaves currentFragment null, so this hinges on the id. With an id
        // of 0 or less nothing is built, and getFragmentFactory later shows the default
        // placeholder.
        if (commentId > 0 && currentFragment == null) {
            loader?.checkPages()
            val arg = CommentRouter.Builder().setOid(commentId)
                    .setType(1)
                    .setWebFullScreen(false)
                    .setSubType(1)
                    .build()
            // The next line casts without a check, so the router must return a
            // CommentListFragment. Its listener is null when loader is null.
            currentFragment = CommentRouter.openMainPage(activity, arg) as ItemPagerAdapter2.FragmentFactory?
            (currentFragment as CommentListFragment).setListener(loader?.bindCallback(listener))
        }
    }

    /**
     * Does nothing while a placeholder is showing.
     */
    fun reloadComments() {
        (currentFragment as? CommentListFragment)?.onPageShow()
    }

    /**
     * Resets the comment count and removes the current page fragment.
     */
    private fun clearFragment() {
        commentCount = 0
        // The tag is built from the pager id and this item, so it finds the fragment the pager
        // attached for this page. The removal commits at once, even after the state is saved.
        currentFragment = fragmentManager.findFragmentByTag(ItemPagerAdapter2.makeFragmentTag(ResourceIds2.Id.pager, this)) as ItemPagerAdapter2.FragmentFactory?
        if (currentFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(currentFragment as Fragment)
                    .commitNowAllowingStateLoss()
            currentFragment = null
        }
    }

    /**
     * Same removal as clearFragment, but commentCount is kept.
     */
    fun removeFragment(){
        currentFragment = fragmentManager.findFragmentByTag(ItemPagerAdapter2.makeFragmentTag(ResourceIds2.Id.pager, this)) as ItemPagerAdapter2.FragmentFactory?
        if (currentFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(currentFragment as Fragment)
                    .commitNowAllowingStateLoss()
            currentFragment = null
        }
    }

    override fun getTitle4(context: Context): CharSequence {
        var title = context.getString(ResourceIds2.Strings.bangumi_detail_tab_title_comment)
        if (hasCommentId && commentCount > 0) {
            // With id 5 and count 3, the title becomes the base string followed by "&" and the
            // formatted 3.
            title += "&" + CountFormatter2.formatCount(commentCount)
        }
        return title
    }

    override fun getId(): Int {
        // Separates this page from IntroTab, whose id is 1.
        return 2
    }

    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory {
        if (currentFragment == null) {
            showDefault()
        }
        return currentFragment!!
    }
}
