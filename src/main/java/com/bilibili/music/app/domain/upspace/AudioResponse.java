package com.bilibili.music.app.domain.upspace;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** One page of an uploader's audios (the space's audio list). */
@Keep
public class AudioResponse {
    @JSONField(name = "hasNextPage") public boolean hasNextPage;
    @JSONField(name = "list") public List<Audio> list;

    @Keep
    public static class Audio {
        public long id;
        public long uid;
        public String title;
        public String cover;
        public String author;
        public int limitation;
        @JSONField(name = "is_off") public boolean isOff;
    }
}
