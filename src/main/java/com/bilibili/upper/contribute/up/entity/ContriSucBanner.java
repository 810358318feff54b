/*
 * Banner data read from the submitact_banner key of ResultAdd: a list of recommended action
 * entries plus a hot-action link and its text. Every type here is Serializable, so the whole
 * object can be Java-serialized.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class ContriSucBanner implements Serializable {
    public List<RecommendActionBean> list;
    @JSONField(name = "hotact_url")
    public String hotActionUrl;
    @JSONField(name = "hotact_text")
    public String hotActionTip;

    @Keep
    public static class RecommendActionBean implements Serializable {
        public long id;
        public String pic;
        public String link;
        @JSONField(name = "act_id")
        public long actId;
        public String title;
        /**
         * Both time fields start at 0, which is the value left when the JSON omits etime or stime.
         */
        @JSONField(name = "etime")
        public long eTime = 0;
        @JSONField(name = "stime")
        public long sTime = 0;
    }
}
