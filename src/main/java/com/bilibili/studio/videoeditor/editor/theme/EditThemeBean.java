/*
 * Maps the theme list response for fastjson: the top-level themes array becomes dataBeanList, and
 * each entry's snake_case keys map onto DataBean fields through their JSONField names.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class EditThemeBean implements Serializable {
    /**
     * Stays null when the response has no themes key.
     */
    @JSONField(name = "themes")
    @Nullable
    public List<DataBean> dataBeanList;

    @Keep
    public static class DataBean {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        @Nullable
        public String name;
        @JSONField(name = "download_url")
        @Nullable
        public String downloadUrl;
        @JSONField(name = "cover")
        @Nullable
        public String coverUrl;
        /**
         * Becomes both the priority of EditTheme and the sort rank of EditThemeItem.
         */
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "subtitle")
        public String subtitle;
    }
}
