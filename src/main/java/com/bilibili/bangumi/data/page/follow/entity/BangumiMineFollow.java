/*
 * Describes a page response whose payload is a list of seasons, plus notices read from the vip_tip
 * JSON key. Each notice defines value equality over all five of its fields. Two notices are equal,
 * and hash alike, when version and every string match. A null string equals only another null.
 */
package com.bilibili.bangumi.data.page.follow.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.common.api.BangumiApiPageResponse;
import com.bilibili.bangumi.data.support.BiliBangumiSeason;

import java.util.Collections;
import java.util.List;

@Keep
public class BangumiMineFollow extends BangumiApiPageResponse<List<BiliBangumiSeason>> {

    @JSONField(name = "vip_tip")
    public List<BangumiMineFollowNotice> notices = Collections.emptyList();

    @Keep
    public static class BangumiMineFollowNotice {
        public int version;

        /**
         * Strings default to empty, but equals and hashCode still treat null as a possible value
         * for every string field.
         */
        public String tip = "";
        public String link = "";

        @JSONField(name = "button_name")
        public String buttonText = "";
        @JSONField(name = "button_link")
        public String buttonLink = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BangumiMineFollowNotice that = (BangumiMineFollowNotice) o;

            if (version != that.version) return false;
            if (tip != null ? !tip.equals(that.tip) : that.tip != null) return false;
            if (link != null ? !link.equals(that.link) : that.link != null) return false;
            if (buttonText != null ? !buttonText.equals(that.buttonText) : that.buttonText != null)
                return false;
            return buttonLink != null ? buttonLink.equals(that.buttonLink) : that.buttonLink == null;
        }

        @Override
        public int hashCode() {
            int result = version;
            result = 31 * result + (tip != null ? tip.hashCode() : 0);
            result = 31 * result + (link != null ? link.hashCode() : 0);
            result = 31 * result + (buttonText != null ? buttonText.hashCode() : 0);
            result = 31 * result + (buttonLink != null ? buttonLink.hashCode() : 0);
            return result;
        }
    }
}
