package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A page of a space's contributions of every kind (videos, articles, clips, albums, audio). */
@Keep
public class BiliSpaceContributeList {
    @JSONField(name = "item")
    public List<SpaceArchiveItem> items;
}
