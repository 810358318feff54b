/*
 * One page of songs from a favorite folder with its paging counters; the songs field is bound to
 * the JSON key list.
 */
package com.bilibili.music.app.domain.favorite;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

@Keep
public class FavoriteSongs {

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int pages;
    @JSONField(name = "list")
    public List<SongDetail> songs;

}
