/*
 * Supplies the tag strip's items as sub-areas, titling each one with SubAreaFormatter.format; list
 * handling itself is inherited from TagsAdapter.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area;


import com.bilibili.bililive.videoliveplayer.ui.live.area.SubAreaFormatter;
import app.TagsAdapter;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;

class SubAreaAdapter extends TagsAdapter<NorraRiaNewArea.SubArea> {

    public SubAreaAdapter() {}

    @Override
    protected CharSequence getTitle(NorraRiaNewArea.SubArea item) {
        return SubAreaFormatter.format(item);
    }
}
