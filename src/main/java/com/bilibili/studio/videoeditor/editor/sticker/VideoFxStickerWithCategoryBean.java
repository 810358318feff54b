/*
 * fastjson mapping of stickers grouped by category: "vsticker_with_category" is a list of
 * categories, each with id, rank, type, name and a "children" list that reuses
 * VideoFxStickerBean.FxDataBean. Name, children and the outer list may be null.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoFxStickerWithCategoryBean implements Serializable {

    @Keep
    public static class VideoFxStickerCategoryBean {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "name")
        @Nullable
        public String name;
        @JSONField(name = "children")
        @Nullable
        public List<VideoFxStickerBean.FxDataBean> stickerList;
    }

    @JSONField(name = "vsticker_with_category")
    @Nullable
    public List<VideoFxStickerCategoryBean> fxStickerCategoryList;

}
