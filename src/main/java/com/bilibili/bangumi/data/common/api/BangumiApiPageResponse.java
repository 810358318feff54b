/*
 * Page response adding paging counts; @Keep protects its fields from code shrinking.
 */
package com.bilibili.bangumi.data.common.api;

import android.support.annotation.Keep;

@Keep
public class BangumiApiPageResponse<T> extends BangumiApiResponse<T> {
    public int pages;
    public int total;
    public int count;
}
