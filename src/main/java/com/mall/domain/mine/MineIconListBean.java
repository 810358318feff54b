/*
 * A counted icon list; the JSON key "data" maps to lists, and count is a separate value not
 * derived from the list size.
 */
package com.mall.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class MineIconListBean {

    @JSONField(name = "count")
    public int count;
    @JSONField(name = "data")
    public List<MineIconBean> lists;

}
