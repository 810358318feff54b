/*
 * A page of feed goods: the list of BlindBoxFeedsGoodsBean cards plus a feedStr string, reached
 * from BlindBoxDataBean.feeds or BlindBoxFeedsVoBean.vo.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BlindBoxFeedsListBean {

    /**
     * Public fields that also have accessors; both paths touch the same field.
     */
    @JSONField(name = "feedStr")
    public String feedStr;
    @JSONField(name = "list")
    public List<BlindBoxFeedsGoodsBean> list;

    public List<BlindBoxFeedsGoodsBean> getList() {
        return list;
    }

    public void setList(List<BlindBoxFeedsGoodsBean> list) {
        this.list = list;
    }

    public String getFeedStr() {
        return feedStr;
    }

    public void setFeedStr(String feedStr) {
        this.feedStr = feedStr;
    }
}
