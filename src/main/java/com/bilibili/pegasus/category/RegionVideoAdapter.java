package com.bilibili.pegasus.category;

import com.bilibili.pegasus.category.api.BiliVideoV2;

import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;

class RegionVideoAdapter extends CategoryFragmentBase.CategoryPagedAdapter<CategoryMeta, BiliVideoV2> {

    RegionVideoAdapter(CategoryMeta meta, List<BiliVideoV2> data) {
        super(meta, data, 0, 0, 4);
    }

    @Override
    public long getItemId8(int position) {
        // A negative idx marks the header slot, whose id is just its position. Example:
        // headerViewType + idx = 3 and videoId 100 give (3 << 32) + 100 = 12884901988.
        final int idx = toLocalPosition(position) - 1;
        if (idx < 0) return position;
        // High 32 bits carry the view type, the video id is added below them
        return ((long) (headerViewType + idx) << 32) + contents.get(idx).videoId();
    }
}
