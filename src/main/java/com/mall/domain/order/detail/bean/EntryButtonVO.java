/*
 * A tappable entry, with day and night image URLs, a jump URL and a title; with no JSONField
 * annotations, each field binds by its own name.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

@Keep
public class EntryButtonVO {
    public String imgUrl;
    public String jumpUrl;
    public String nightImgUrl;
    public String title;

    /**
     * Prints all four fields in quotes; a null field shows as 'null', since string concatenation
     * renders null that way.
     */
    @Override
    public String toString() {
        return "EntryButtonVO{" +
                "imgUrl='" + imgUrl + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", nightImgUrl='" + nightImgUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
