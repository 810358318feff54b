package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The member a space belongs to. */
@Keep
public class BiliMemberCard {
    @JSONField(name = "mid")
    public long mMid;
    @JSONField(name = "name")
    public String mName;

    /** The space's announcement: its text and the page it opens. */
    @Keep
    public static class PrInfo {
        public String content;
        public String url;
    }
}
