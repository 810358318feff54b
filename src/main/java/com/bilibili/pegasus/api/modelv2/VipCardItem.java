package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;

import com.bilibili.pegasus.api.model.BasicIndexItem;

/**
 * The membership card (vip): it shows the signed-in account's membership, read by the holder;
 * freshData asks the holder to load that account info again before binding.
 */
@Keep
public class VipCardItem extends BasicIndexItem {
    public transient boolean freshData = true;
}
