/*
 * Holds a tab count and a long named internal from the server, each bound by an explicit
 * @JSONField name equal to the field name, plus whatever BaseModel declares.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class HomeTabCountBean extends BaseModel {

    @JSONField(name = "count")
    private int count;

    @JSONField(name = "internal")
    private long internal;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getInternal() {
        return internal;
    }

    public void setInternal(long internal) {
        this.internal = internal;
    }
}
