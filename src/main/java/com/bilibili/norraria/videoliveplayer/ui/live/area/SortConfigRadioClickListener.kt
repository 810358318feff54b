/*
 * Forwards a click on a radio button for a sort option to the fragment's selectSortTag, passing
 * the option this listener was built with.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.view.View
import android.widget.RadioGroup
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage

internal class SortConfigRadioClickListener(
    private val config: NorraRiaAreaPage.SortConfig,
    private val fragment: AreaVideoListFragment,
    private val group: RadioGroup)
    : View.OnClickListener{

    override fun onClick(view: View?) {
        fragment.selectSortTag(config)
    }
}
