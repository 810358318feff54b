package com.bilibili.fd_service.telecom.filter;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * <pre>
 *    {
 *     "cm": [
 *         {
 *             "m": "replace",
 *             "a": "xxxx.com",
 *             "p": "PROXY@xxxxxx/xxxx/xxx$",
 *             "tf": true
 *         }
 *     ],
 *     "ct": [
 *         {
 *             "m": "replace",
 *             "a": "xxxx.com",
 *             "p": "PROXY@xxxxxx/xxxx/xxx$",
 *             "tf": true
 *         }
 *     ],
 *     "cu": [
 *         {
 *             "m": "replace",
 *             "a": "xxxx.com",
 *             "p": "PROXY@xxxxxx/xxxx/xxx$",
 *             "tf": true
 *         }
 *     ],
 *     "version": 10001
 * }
 * </pre>
 */
@Keep
public class FdUrlRule {

    @JSONField(name = "cm")
    public List<RuleBean> cm;
    @JSONField(name = "ct")
    public List<RuleBean> ct;
    @JSONField(name = "cu")
    public List<RuleBean> cu;
    @JSONField(name = "version")
    public int version;

    public static class RuleBean {
        /**
         * 重置方式
         * break | replace | proxy
         */
        @JSONField(name = "m")
        public String action;
        @JSONField(name = "a")
        public String host;

        /**
         * 拼接方式
         * PROXY@www.xxx.com + pp，如果pp是一个pattern，
         * 则在{@link FdUrlEngine#replaceUrl(String, String)}
         * 中做匹配
         */
        @JSONField(name = "p")
        public String pattern;
        /**
         * Both engines require a match before this flag counts. shouldBreak ignores disabled
         * rules. In replaceUrl, a matching disabled rule still ends the search and yields
         * replaced=false.
         */
        @JSONField(name = "tf")
        public boolean enabled;

        @Override
        public String toString() {
            return "RuleBean{" +
                    "m='" + action + '\'' +
                    ", a='" + host + '\'' +
                    ", p='" + pattern + '\'' +
                    ", tf='" + enabled + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "FdUrlRule{" +
                "cm=" + cm +
                ", ct=" + ct +
                ", cu=" + cu +
                ", version=" + version +
                '}';
    }
}
