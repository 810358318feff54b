/*
 * Empty model class with no fields or methods; it only carries the Keep annotation.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

@Keep
public class PreSaleRequestBean {

}
