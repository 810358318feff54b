/*
 * Holds one related-video ad entry as fastjson maps it from JSON. Each @JSONField name is the JSON
 * key, so a Java field can be renamed freely, but changing the name string breaks the mapping.
 * Fields the holders read, such as extra, ad_cb and buttonShow, are inherited from BaseInfoItem.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.BaseInfoItem;

@Keep
public class AvAd extends BaseInfoItem {

    /**
     * Returns the position read from the ad_index key. It is 0 when the key is absent, because a
     * long field defaults to 0.
     */
    @Override
    public long getAdIndex() {
        return adIndex;
    }

    /**
     * 描述
     */
    @JSONField(name = "desc")
    public String desc;

    /**
     * 封面图地址
     */
    @JSONField(name = "pic")
    public String cover;

    /**
     * 广告的展示位置
     */
    @JSONField(name = "ad_index")
    public long adIndex;

    /**
     * 统计信息
     */
    @JSONField(name = "stat")
    public Stat stat;

    /**
     * 标题
     */
    @JSONField(name = "title")
    public String title;

    /**
     * 跳转类型
     */
    @JSONField(name = "goto")
    public String goTo;

    @JSONField(name = "uri")
    public String uri;

    /**
     * Counters under the stat key. A missing key leaves its counter at 0, and stat itself stays
     * null when the JSON has no stat object.
     */
    @Keep
    public static class Stat {
        @JSONField(name = "aid")
        public int aid;

        @JSONField(name = "favorite")
        public int favorite;

        @JSONField(name = "danmaku")
        public int danmaku;

        @JSONField(name = "like")
        public int like;

        @JSONField(name = "view")
        public int view;

        @JSONField(name = "reply")
        public int reply;

        @JSONField(name = "hisRank")
        public int hisRank;

        @JSONField(name = "nowRank")
        public int nowRank;

        @JSONField(name = "share")
        public int share;

        @JSONField(name = "coin")
        public int coin;

    }

}
