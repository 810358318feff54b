/*
 * Groups recommended songs under one named category, with JSONField mapping snake_case keys onto
 * the id fields and the list key onto songs.
 */
package com.bilibili.music.app.domain.home.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.Collections;
import java.util.List;

@Keep
public class RecommendSongCategories extends BaseNetBean {
    /**
     * Shared instance whose int ids are all 0 and whose songs list is an immutable empty list.
     */
    public static RecommendSongCategories EMPTY = new RecommendSongCategories();
    @JSONField(name = "cate_type")
    public int cateType;
    @JSONField(name = "creation_type_id")
    public int creationTypeId;
    @JSONField(name = "music_type_id")
    public int musicTypeId;
    @JSONField(name = "language_type_id")
    public int languageTypeId;
    @JSONField(name = "style_type_id")
    public int styleTypeId;
    @JSONField(name = "theme_type_id")
    public int themeTypeId;
    public String name = "";

    @JSONField(name = "list")
    public List<SongDetail> songs = Collections.emptyList();
}
