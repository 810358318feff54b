/*
 * Holds an optional GoodsATX that fastjson maps from the "ad_ctx" key. The getter and setter pass
 * it through unchanged, and null means the key was absent.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsATX;

@Keep
public class BizExtra {

    @Nullable
    @JSONField(name = "ad_ctx")
    private GoodsATX adCtx;

    @Nullable
    public GoodsATX getAdCtx() {
        return adCtx;
    }

    public void setAdCtx(@Nullable GoodsATX adCtx) {
        this.adCtx = adCtx;
    }
}
