/*
 * JSON shape of the hot-word response, parsed with fastjson: the hotword array maps to
 * hotWordList, and each entry's rank later orders HotWordItem lists.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmSearchHotWordBean {
    @JSONField(name = "hotword")
    public List<HotWord> hotWordList;

    @Keep
    public static class HotWord {
        public int id;
        public String name;
        public int rank;
    }
}
