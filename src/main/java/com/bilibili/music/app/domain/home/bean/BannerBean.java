/*
 * Holds one home-page banner as a network bean kept from code shrinking; every field starts with a
 * non-null default, and bannerType starts at -1.
 */
package com.bilibili.music.app.domain.home.bean;

import android.support.annotation.Keep;

import com.bilibili.music.app.base.BaseNetBean;

@Keep
public class BannerBean extends BaseNetBean {
    public long bannerId = 0;
    public String bannerTitle = "";
    public String bannerImgUrl = "";
    public int bannerType = -1;
    public int platform = 0;
    public String schema = "";
    public String bannerDesc = "";
    public String bannerTag = "";
}
