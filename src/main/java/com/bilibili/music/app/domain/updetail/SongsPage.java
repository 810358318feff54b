package com.bilibili.music.app.domain.updetail;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An uploader's songs (songs/getupsongslist), as the up's page lists them. */
@Keep
public class SongsPage {
    @JSONField(name = "list") public List<SongDetail> list;
}
