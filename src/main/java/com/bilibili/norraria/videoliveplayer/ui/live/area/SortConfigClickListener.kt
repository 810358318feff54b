/*
 * Forwards a click on a sort option view to the fragment's selectSortConfig, passing the option
 * this listener was built with.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.view.View
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage

internal class SortConfigClickListener(
    private val config: NorraRiaAreaPage.SortConfig,
    private val fragment: AreaVideoListFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.selectSortConfig(config)
    }
}
