package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.HasDescButton;

/**
 * An ad card of the feed: its ad fields are the item's adInfo, and it plays inline like the
 * other player cards; its tag opens the desc button.
 */
@Keep
public class ADItem extends BasePlayerItem implements HasDescButton {
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
