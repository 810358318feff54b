package com.bilibili.bangumi.data.page.detail;

import android.support.annotation.Keep;

/**
 * One operation card among the related recommendations; re_type 0 is a value card.
 */
@Keep
public class Card {
    public int re_type;
    public String title;
    public String cover;
    public String url;
    public String desc;
}
