package tv.danmaku.bili.ui.video.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The owner's live room: its id and the link that opens it. */
@Keep
public class LiveExt {
    @JSONField(name = "roomid")
    public long roomId;
    @JSONField(name = "uri")
    public String routerUri;
}
