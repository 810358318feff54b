package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

/**
 * The content of a home ad creative (HomeAdvertiseBean.creativeContent); no page reads its members.
 */
@Keep
public class HomeCreativeContentBean {
}
