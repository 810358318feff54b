package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An audio of a space; schema is the uri that opens it, duration is in seconds, authType 1 marks
 * a member-only audio.
 */
@Keep
public class BiliSpaceAudio {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "schema")
    public String schema;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "reply")
    public int reply;
    @JSONField(name = "authType")
    public int authType;
}
