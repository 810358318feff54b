/*
 * Holds one ad creative's title, description, image and thumbnail URLs with their MD5 values, and
 * its target, click and show URLs.
 */
package com.mall.base.adv;

import android.support.annotation.Keep;

@Keep
public class AdvContent {
    public String title;
    public String desc;
    public String imageUrl;
    public String thumbnailUrl;
    public String imageMd5;
    public String thumbnailMd5;
    public String url;
    public String clickUrl;
    public String showUrl;
}
