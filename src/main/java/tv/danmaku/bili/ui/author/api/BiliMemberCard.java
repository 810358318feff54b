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
    /** 1 while the member may not post or comment. */
    @JSONField(name = "silence")
    public int silence;
    /** When the silence ends, in seconds; 0 for none. */
    @JSONField(name = "end_time")
    public long silenceEndTime;
    /** The exam that lifts an ended silence. */
    @JSONField(name = "silence_url")
    public String examUrl;

    public boolean isSilence() {
        return silence == 1;
    }

    /** The likes a member has had: the tip that explains the count, and the rule's text and page. */
    @Keep
    public static class UserLike {
        public String tips;
        public String rule;
        @JSONField(name = "rule_url")
        public String ruleUrl;
    }

    /** The space's announcement: its text and the page it opens. */
    @Keep
    public static class PrInfo {
        public String content;
        public String url;
    }
}
