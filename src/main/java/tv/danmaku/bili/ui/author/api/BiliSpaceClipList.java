package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The uploader's short clips. */
@Keep
public class BiliSpaceClipList extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<BiliSpaceClip> videos;

    public boolean isEmpty() {
        return videos == null || videos.isEmpty();
    }
}
