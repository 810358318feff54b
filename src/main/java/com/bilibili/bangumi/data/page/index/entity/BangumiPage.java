/*
 * Carries the paging counters num, size and total parsed from a response.
 */
package com.bilibili.bangumi.data.page.index.entity;

import android.support.annotation.Keep;

@Keep
public class BangumiPage {
    public int num;
    public int size;
    public int total;
}
