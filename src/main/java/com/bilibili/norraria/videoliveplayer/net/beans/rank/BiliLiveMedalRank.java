package com.bilibili.norraria.videoliveplayer.net.beans.rank;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a page of a room's fan medal rank, the room's medal
 * (status 0: the anchor has none) and the viewer's own medal and place.
 */
@Keep
public class BiliLiveMedalRank {
    @JSONField(name = "list")
    public List<LiveMedalRankItem> list;
    @JSONField(name = "medal")
    public LiveMedalInfo medal;
    @JSONField(name = "own")
    public LiveMedalRankOwn own;
    @JSONField(name = "total_page")
    public int totalPage;

    /** One fan on the list with the medal's name, level and colour. */
    @Keep
    public static class LiveMedalRankItem {
        @JSONField(name = "uid")
        public long uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "guard_level")
        public int guardLevel;
        @JSONField(name = "is_self")
        public int isSelf;
        @JSONField(name = "medal_name")
        public String medalName;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "color")
        public int color;
        @JSONField(name = "target_id")
        public long targetId;
    }

    @Keep
    public static class LiveMedalInfo {
        @JSONField(name = "status")
        public int status;
    }

    /** The viewer's medal in the room and place on the list. */
    @Keep
    public static class LiveMedalRankOwn {
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "rank_text")
        public String rankText;
        @JSONField(name = "medal_name")
        public String medalName;
        @JSONField(name = "level")
        public Integer level;
        @JSONField(name = "color")
        public Integer color;
        @JSONField(name = "target_id")
        public long targetId;
    }
}
