/*
 * Pairs a BaseMedia item with an integer type that getType reports through TypedItem. The type is
 * fixed at construction, while the item can be replaced or set to null.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.boxing.model.entity.BaseMedia;
import app.player.TypedItem;

@Keep
public class BaseMediaMultype implements TypedItem {
    @Nullable
    private BaseMedia item;

    private int type = -1;

    public BaseMediaMultype(BaseMedia item, int type) {
        this.item = item;
        this.type = type;
    }

    public BaseMedia getItem() {
        return item;
    }

    public void setItem(BaseMedia item) {
        this.item = item;
    }

    @Override
    public int getType() {
        return type;
    }
}
