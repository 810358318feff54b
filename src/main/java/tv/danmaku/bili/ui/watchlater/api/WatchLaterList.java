package tv.danmaku.bili.ui.watchlater.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/** The watch-later list: its videos, latest added first, and how many there are. */
@Keep
public class WatchLaterList {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "list")
    public ArrayList<WatchLaterItem> watchLaterItems;
}
