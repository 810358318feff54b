/*
 * Describes one pager page for the video screen: the title is read from a string resource, and the
 * fragment factory is a VideoDetailFragment that is either injected through setFragment or created
 * on first request.
 */
package tv.danmaku.bili.ui.video

import android.content.Context
import app.player.ItemPagerAdapter2
import tv.danmaku.bili.R

class PagesTitleProvider : ItemPagerAdapter2.PageItem {

    override fun getTitle4(context: Context): CharSequence = getPagesTitleDesc(context)

    override fun getId(): Int = 16

    private var fragment: VideoDetailFragment? = null
    fun setFragment(fragment: VideoDetailFragment?) {
        this.fragment = fragment
    }

    fun getPagesTitleDesc(context: Context): String {
       return context.getString(R.string.video_pages_title_desc)
    }

    override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory {
        // Created lazily only once and then cached, so later calls return the same instance until
        // setFragment replaces it.
        if (fragment == null) {
            fragment = createDefaultFragment()
        }
        return fragment!!
    }

    private fun createDefaultFragment(): VideoDetailFragment  {
       return VideoDetailFragment.newInstance()
    }


}
