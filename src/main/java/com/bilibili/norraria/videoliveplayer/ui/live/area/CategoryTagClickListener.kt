/*
 * Forwards a click on a category tag view to the fragment, which selects that tag's tab.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.view.View
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryTag

internal class CategoryTagClickListener(
    private val bean: NorraRiaAreaCategoryTag.CategoryTagsBean,
    private val fragment: AreaVideoListFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.selectCategoryTab(bean)
    }
}
