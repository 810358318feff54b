package tv.danmaku.bili.ui.video.api;

import com.alibaba.fastjson.annotation.JSONField;

/** The answer to a like or dislike of a video: the text to show for it, if any. */
public class VideoRecommend {
    @JSONField(name = "toast")
    public String toast;
}
