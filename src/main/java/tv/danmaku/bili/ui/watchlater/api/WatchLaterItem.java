package tv.danmaku.bili.ui.watchlater.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A video on the watch-later list: its avid, title and cover; state below 0: no longer viewable. */
@Keep
public class WatchLaterItem {
    @JSONField(name = "aid")
    public long avid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "pic")
    public String cover;
    @JSONField(name = "state")
    public int state;

    public boolean isInvalidVideo() {
        return state < 0;
    }
}
