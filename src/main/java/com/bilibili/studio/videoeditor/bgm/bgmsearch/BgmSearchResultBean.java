/*
 * JSON shape of a search page: the bgm array maps to bgms, and a null or empty list ends paging in
 * BgmSearchQuery.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

public class BgmSearchResultBean {
    @JSONField(name = "bgm")
    public List<Bgm> bgms;
}
