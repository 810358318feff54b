package tv.danmaku.bili.ui.tag.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A tag a member subscribes to: its id and name. */
@Keep
public class Tagv2 {
    @JSONField(name = "tag_id")
    public long tagId;
    @JSONField(name = "tag_name")
    public String tagName;
}
