/*
 * Plain holder of a page URL, a tab index and a tab title; none of its fields carry JSON
 * annotations.
 */
package com.mall.domain.show.bean;

import android.support.annotation.Keep;

/**
 * 打开正式主站指定页面承接业务数据对象
 */

@Keep
public class WebPageData {
    public String pageUrl;
    public int tabIndex;
    public String tabTitle;
}
