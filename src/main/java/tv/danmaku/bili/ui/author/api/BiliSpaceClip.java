package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One short clip: its link, cover, title, length (seconds), plays, danmaku and badge. */
@Keep
public class BiliSpaceClip {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public int danmaku;
    @JSONField(name = "badge")
    public Badge badge;
}
