/*
 * Groups the mine page's four icon lists; MineDataLoader supplies defaults only for orderList and
 * funcList, so noticeList and adList stay null unless received.
 */
package com.mall.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MineDataVoBean {

    @JSONField(name = "noticeList")
    public MineIconListBean noticeList;
    @JSONField(name = "orderList")
    public MineIconListBean orderList;
    @JSONField(name = "adList")
    public MineIconListBean adList;
    @JSONField(name = "funcList")
    public MineIconListBean funcList;

}
