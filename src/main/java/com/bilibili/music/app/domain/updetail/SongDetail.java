/*
 * Holds one song's detail as fastjson deserialises it, with JSONField names mapping the server's
 * snake_case keys onto fields. songAttr is a bit set read through the static isTransVideo,
 * isMissevan and isFirstPub checks, and equality is keyed on the song id together with the
 * uploader id.
 */
package com.bilibili.music.app.domain.updetail;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.domain.song.PgcInfo;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.Collections;
import java.util.List;

@Keep
public class SongDetail {
    public long id;
    @JSONField(name = "avid") public String avid;
    @JSONField(name = "play_num") public long playNum;
    @JSONField(name = "cover_url") public String coverUrl;
    public int duration;
    @JSONField(name = "mid") public long upId;
    public String title;
    @JSONField(name = "uploader_name") public String uploaderName;
    public String intro;

    @JSONField(name = "is_off") public boolean isOff;
    /**
     * 稿件类型的位标志，见 ATTR_*
     */
    public int songAttr;

    /**
     * Each flag owns one bit, so the checks are independent: songAttr 0b101 (5) makes isTransVideo
     * and isFirstPub true and isMissevan false.
     */
    private static final int ATTR_TRANS_VIDEO = 0b01;
    private static final int ATTR_MISSEVAN = 0b10;
    private static final int ATTR_FIRST_PUB = 0b100;

    @Deprecated
    @JSONField(name = "isFromVideo")
    public boolean isFromVideo;

    public static boolean isTransVideo(int attr) {
        return (attr & ATTR_TRANS_VIDEO) != 0;
    }

    public static boolean isMissevan(int attr) {
        return (attr & ATTR_MISSEVAN) != 0;
    }

    public static boolean isFirstPub(int attr) {
        return (attr & ATTR_FIRST_PUB) != 0;
    }

    /**
     * Empty-list defaults leave iterable collections when a response omits these keys.
     */
    @JSONField(name = "songCate")
    public List<SongCate> songCates = Collections.emptyList();
    public List<AudioQuality> qualities = Collections.emptyList();
    @JSONField(name = "pgc_info") public PgcInfo pgcInfo = null;

    @JSONField(name = "comment_num") public long commentNum;
    @JSONField(name = "collection_num") public int collectionNum;

    @JSONField(name = "is_cooper") public int contributor;

    @JSONField(name = "limit")
    public int limitation = 0;
    @JSONField(name = "limitdesc")
    public String limitDesc = "";

    @JSONField(name = "lyric_url")
    public String lyricUrl;

    @SuppressWarnings("unused")
    public String url;
    @SuppressWarnings("unused")
    public String author;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SongDetail song = (SongDetail) o;
        // Only id and upId decide equality, so two details for the same song and uploader match
        // even when counts or titles differ.
        return id == song.id && upId == song.upId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; id 2 and upId 5 give 31*2+5 = 67, computed as a long
        // and then cut to int.
        return (int) (31L * id + upId);
    }

    public boolean isSongContributor() {
        // Only the value 1 from is_cooper counts; 0, 2 or any other value returns false.
        return this.contributor == 1;
    }

    @Keep
    public static class SongCate extends BaseNetBean {
        public int cateId;
        public String cateInfo = "";

        /**
         * Shared SongCate with cateId 0 and an empty cateInfo.
         */
        public static final SongCate EMPTY;

        static {
            EMPTY = new SongCate();
        }
    }

}
