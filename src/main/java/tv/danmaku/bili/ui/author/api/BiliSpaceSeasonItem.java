package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A bangumi season that a space follows: finished ones show their episode count, started ones
 * their newest episode.
 */
@Keep
public class BiliSpaceSeasonItem {
    @JSONField(name = "param")
    public String param;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "attention")
    public boolean attention;
    @JSONField(name = "finish")
    public boolean isFinish;
    @JSONField(name = "is_started")
    public int isStarted;
    @JSONField(name = "total_count")
    public String totalCount;
    @JSONField(name = "newest_ep_index")
    public String newestEp;
}
