package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A page of a space's videos (uploads, coined or liked ones) and how many there are in all. */
@Keep
public class BiliSpaceVideoList {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "item")
    public List<BiliSpaceVideo> videos;
}
