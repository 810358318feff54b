/*
 * Immutable pair of a title and an amount for a pay info list; the constructor stores paySum as
 * priceSum, which getPaySum returns.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

@Keep
public class PayinfoListItemBean {
    private String title;
    private String priceSum;

    public PayinfoListItemBean(String title, String paySum) {
        this.title = title;
        this.priceSum = paySum;
    }

    public String getTitle() {
        return title;
    }

    public String getPaySum() {
        return priceSum;
    }
}
