/*
 * Plain pair of display strings: a title and a money amount kept as text.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class DestributionItemBean extends BaseModel {
    public String money;
    public String title;
}
