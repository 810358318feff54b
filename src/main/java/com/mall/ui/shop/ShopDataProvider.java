/*
 * Supplies one Serializable item for a given position.
 */
package com.mall.ui.shop;

import java.io.Serializable;

public interface ShopDataProvider {

    Serializable getData(int position);
}
