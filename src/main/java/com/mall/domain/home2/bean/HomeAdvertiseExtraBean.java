package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

/**
 * The extra data of a home ad creative (HomeAdvertiseBean.extra); no page reads its members.
 */
@Keep
public class HomeAdvertiseExtraBean {
}
