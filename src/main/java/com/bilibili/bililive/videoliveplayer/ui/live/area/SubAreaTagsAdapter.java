/*
 * Feeds a list of sub-areas to a TagsView and turns each one into its label through
 * SubAreaFormatter, so hot sub-areas show the popular icon.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;

import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class SubAreaTagsAdapter extends TagsView.TagsAdapter<NorraRiaNewArea.SubArea> {

    public SubAreaTagsAdapter(List<NorraRiaNewArea.SubArea> models) {
        super(models);
    }


    @Override
    public CharSequence toText(NorraRiaNewArea.SubArea item) {
        return SubAreaFormatter.format(item);
    }
}
