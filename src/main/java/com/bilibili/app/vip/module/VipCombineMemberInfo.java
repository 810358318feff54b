/*
 * Plain holder for a title, link and remark, filled by field name.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

@Keep
public class VipCombineMemberInfo {
    public String title;
    public String link;
    public String remark;
}
