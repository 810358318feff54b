package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

/**
 * The read state of the home's tabs, under HomeTabReadVoBean's "vo"; the app reads none of its
 * fields.
 */
@Keep
public class HomeTabReadBean {
}
