/*
 * One page of favorited shows: the entries, whether a next page exists, and the server time sent
 * as current_unix.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
@SuppressWarnings("unused")
public class CollectShowVO {
    @JSONField(name = "current_unix")
    public long currentUnix;
    public List<CollectShowBean> list;
    public boolean next;
}
