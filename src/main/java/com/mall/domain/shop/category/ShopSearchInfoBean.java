package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One option of a shop search filter (ShopSearchFilterBean.filterList); no page reads its members.
 */
@Keep
public class ShopSearchInfoBean implements Serializable {
}
