/*
 * Plain data record pairing a domain and url with its resolved ip, timing fields and rtt.
 */
package com.bilibili.httpdns.bean;

import android.support.annotation.Keep;

@Keep
public class DomainInfo {
    public long beginTime;
    public String domain;
    public long finishTime;
    public String ip;
    public int rtt;
    public String url;
}
