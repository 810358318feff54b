/*
 * A JSON-mapped cart response: a cart id, an item count, a code and message pair, and a list of
 * per-entry errors.
 */
package com.bilibili.ad.adview.mall.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CartDataBean {

    @JSONField(name = "cartId")
    public int cartId;
    @JSONField(name = "errorList")
    public List<ErrorList> errorList;
    @JSONField(name = "itemsNumber")
    public int itemsNumber;
    @JSONField(name = "codeType")
    public int codeType;
    @JSONField(name = "codeMsg")
    public String codeMsg;

    /**
     * Declared without static, so each ErrorList instance is tied to an enclosing CartDataBean
     * instance.
     */
    @Keep
    public class ErrorList {
        @JSONField(name = "errorCode")
        public int errorCode;
        @JSONField(name = "errorMsg")
        public String errorMsg;
    }
}
