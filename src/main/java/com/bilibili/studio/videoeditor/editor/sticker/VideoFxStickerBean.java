/*
 * fastjson mapping of a sticker list response: the "videoup_sticker" array becomes fxDataBeanList,
 * each entry carrying id, rank, duration_ms, download URL, cover URL and name. The strings and the
 * list stay null when absent from the JSON.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoFxStickerBean implements Serializable {

    @Keep
    public static class FxDataBean {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "duration_ms")
        public long durationMs;

        @JSONField(name = "download_url")
        @Nullable
        public String downloadUrl;
        @JSONField(name = "cover")
        @Nullable
        public String coverUrl;
        @JSONField(name = "name")
        @Nullable
        public String name;
    }

    @JSONField(name = "videoup_sticker")
    @Nullable
    public List<FxDataBean> fxDataBeanList;

}
