/*
 * Result of an add call: the aid plus the banner read from the submitact_banner JSON key.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ResultAdd {
        public long aid ;
        @JSONField(name = "submitact_banner")
        public ContriSucBanner contriSucBanner;
}
