/*
 * Holds the list that fastjson reads from the "business" key, where each entry pairs a numeric rid
 * with an integer type.
 */
package com.bilibili.bplus.followingcard;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PublishBottom {

    @JSONField(name = "business")
    public List<Business> business;

    @Keep
    public static class Business {
        public long rid;
        public int type;
    }
}
