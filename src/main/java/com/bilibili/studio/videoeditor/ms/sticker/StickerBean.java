/*
 * Holds a sticker listing parsed with fastjson: favorite stickers, a flat sticker list, and
 * categories that each hold their own sticker entries. @Keep keeps these classes through shrinking
 * tools, so the field names still match the JSON keys.
 */
package com.bilibili.studio.videoeditor.ms.sticker;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class StickerBean implements Serializable {

    public List<FxDataBean> fav_sticker;
    @Nullable
    public List<FxDataBean> sticker;
    public List<StickerCategory> sticker_with_category;

    @Keep
    public static class FxDataBean implements Serializable {
        public int id;
        public int max;
        @Nullable
        public String tip;
        public int rank;
        @Nullable
        public String download_url;
        @Nullable
        public String name;
        @Nullable
        public String cover;
        public int sub_type;
        public int fav;

    }

    @Keep
    public static class StickerCategory implements Serializable {
        public String name;
        public int rank;
        public int id;
        public List<FxDataBean> children;
        /**
         * Maps the JSON key new, which is a Java keyword, onto isNew.
         */
        @JSONField(name = "new")
        public int isNew;
        public int type;
    }
}
