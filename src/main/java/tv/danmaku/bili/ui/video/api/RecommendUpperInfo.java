package tv.danmaku.bili.ui.video.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The uploaders recommended after following one: the list's title and report param, and each
 * uploader (mid as param, name, reason, avatar, verify icon, whether already followed).
 */
@Keep
public class RecommendUpperInfo {
    @JSONField(name = "param")
    public String mParam;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "items")
    public List<Item> mItems;

    @Keep
    public static class Item {
        @JSONField(name = "param")
        public String mParam;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "desc")
        public String mDesc;
        @JSONField(name = "cover")
        public String mCover;
        @JSONField(name = "official_icon")
        public int mOfficialIcon;
        @JSONField(name = "is_atten")
        public boolean isFollowed;
    }
}
