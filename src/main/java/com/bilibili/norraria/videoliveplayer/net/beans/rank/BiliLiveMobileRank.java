package com.bilibili.norraria.videoliveplayer.net.beans.rank;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a page of a room's gold rank (today, seven days), with
 * the viewer's own place.
 */
@Keep
public class BiliLiveMobileRank {
    @JSONField(name = "list")
    public List<RankItem> list;
    @JSONField(name = "own")
    public Own own;
    /** Where the next page starts; 0 after the last page. */
    @JSONField(name = "next_offset")
    public int nextOffset;

    /** One viewer on the list: place, name, face, guard level and score; isSelf 1 for the viewer. */
    @Keep
    public static class RankItem {
        @JSONField(name = "uid")
        public long uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "score")
        public long score;
        @JSONField(name = "guard_level")
        public int guardLevel;
        @JSONField(name = "is_self")
        public int isSelf;
    }

    /** The viewer's own place and score. */
    @Keep
    public static class Own {
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "rank_text")
        public String rankText;
        @JSONField(name = "score")
        public long score;
    }
}
