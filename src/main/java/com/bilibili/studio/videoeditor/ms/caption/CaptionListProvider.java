package com.bilibili.studio.videoeditor.ms.caption;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The caption colours to pick from: local items whose id is their place and whose colour is ARGB. */
public class CaptionListProvider {
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFFB7299};

    public static List<CaptionListItem> getColorItems(Context context) {
        List<CaptionListItem> items = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            CaptionListItem item = new CaptionListItem();
            item.setId(i);
            item.setIndex(i);
            item.setFontColor(COLORS[i]);
            item.setLocal(true);
            item.setDownloaded(true);
            items.add(item);
        }
        return items;
    }
}
