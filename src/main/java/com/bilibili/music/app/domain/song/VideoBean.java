/*
 * Fastjson-bound description of a video, with keys such as pic, reply and view renamed onto
 * fields, and an optional nested RelateSong that links to a song by id and schema. commentCount
 * and playCount stay at -1 when their keys are absent, which tells them apart from a real zero.
 */
package com.bilibili.music.app.domain.song;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;

@Keep
public class VideoBean extends BaseNetBean {
    public long aid;
    public int duration;

    @JSONField(name = "song")
    public RelateSong song;
    @JSONField(name = "pic")
    public String cover = "";
    @JSONField(name = "reply")
    public long commentCount = -1;
    public String title = "";
    public String ptitle = "";

    @JSONField(name = "view")
    public long playCount = -1;
    public int page = 0;

    @Keep
    public static class RelateSong {

        @JSONField(name = "id")
        public int sId;
        public String schema;
    }
}
