package tv.danmaku.videoplayer.core.danmaku.subtitle;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One line of a subtitle: its text, shown from "from" to "to" (seconds).
 */
@Keep
public class SubtitleItemModel {
    @JSONField(name = "from")
    public float from;
    @JSONField(name = "to")
    public float to;
    @JSONField(name = "content")
    public String content;
}
