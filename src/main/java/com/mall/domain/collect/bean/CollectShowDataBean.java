/*
 * Response wrapper whose vo field holds one page of favorited shows.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
@SuppressWarnings("unused")
public class CollectShowDataBean extends BaseModel {
    public CollectShowVO vo;
}
