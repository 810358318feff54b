package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The uploaders that a space recommends after its owner is followed: the card's title, the report
 * param, and each uploader (mid as param, name, reason, avatar, verify icon, vip type, followed).
 */
@Keep
public class BiliSpaceRecommendUpperInfo {
    public String title;
    public String param;
    public List<Item> items;

    @Keep
    public static class Item {
        public String param;
        public String title;
        public String desc;
        public String cover;
        @JSONField(name = "official_icon")
        public int officialIcon;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "is_atten")
        public boolean followed;
    }
}
