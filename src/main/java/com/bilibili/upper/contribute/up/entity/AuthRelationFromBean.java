/*
 * Maps a JSON object whose relation_from entry is read by fastjson into a nested bean, with
 * @JSONField names linking snake_case keys to the Java fields.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AuthRelationFromBean {

    @JSONField(name = "relation_from")
    public RelationFromBean relationFrom;

    @Keep
    public static class RelationFromBean {
        @JSONField(name = "relation_from")
        public String relationFrom;

        @JSONField(name = "show_return")
        public int showReturn;

        /**
         * The JSON key show_name fills appName, so the Java name differs from the wire name.
         */
        @JSONField(name = "show_name")
        public String appName;

        @JSONField(name = "scheme")
        public String scheme;
    }
}
