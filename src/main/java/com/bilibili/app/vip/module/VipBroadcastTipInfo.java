package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

/**
 * The buy panel's top broadcast: its text and the page it opens.
 */
@Keep
public class VipBroadcastTipInfo {
    public String tip;
    public String link;
}
