/*
 * Plain holder with one public int type and no fastjson annotations.
 */
package com.mall.domain.shop.home;

import android.support.annotation.Keep;

@Keep
public class HolderMoreBean {
    public int type;
}
