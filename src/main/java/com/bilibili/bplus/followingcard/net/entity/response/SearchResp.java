/*
 * Base for search results: subclasses decide when they hold nothing, and errMessage starts as an
 * empty string.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;

@Keep
abstract public class SearchResp {
    public String errMessage = "";
    abstract public boolean isEmpty();
}
