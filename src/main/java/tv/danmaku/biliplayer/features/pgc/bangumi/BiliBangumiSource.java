package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One source of an episode, as the source list gives it: the video (avid, cid, raw vid) and the
 * site it comes from.
 */
@Keep
public class BiliBangumiSource {
    @JSONField(name = "av_id")
    public long avid;
    public long cid;
    public String from;
    public String vid;
}
