/*
 * Maps a JSON list of category tags. Each tag extends the sort config of NorraRiaAreaPage with a
 * category number and optional sub-tags.
 */
package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NorraRiaAreaCategoryTag {
    @Keep
    public static class CategoryTagsBean extends NorraRiaAreaPage.SortConfig {
        @JSONField(name = "category")
        public int category;
        /**
         * May be null, so callers must check before iterating.
         */
        @JSONField(name = "sub")
        @Nullable
        public List<NorraRiaAreaPage.SortConfig> subTags;
    }

    public static final int CATEGORY_LIVE = 0;
    /**
     * Null when the response lacks "category_tags".
     */
    @JSONField(name = "category_tags")
    @Nullable
    public List<NorraRiaAreaCategoryTag.CategoryTagsBean> categoryTags;
}
