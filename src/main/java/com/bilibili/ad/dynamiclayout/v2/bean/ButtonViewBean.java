package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;

/**
 * 按钮属性
 */
@Keep
public class ButtonViewBean extends TextBean {

}
