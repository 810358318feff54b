/*
 * Title and optional subtitle for a page; the one-argument constructor leaves subTitle null.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

@Keep
public class VipBuyPageTitleInfo {
    public String title;
    public String subTitle;

    public VipBuyPageTitleInfo(String title) {
        this.title = title;
    }

    public VipBuyPageTitleInfo(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }
}
