/*
 * Generic page wrapper: one page of items in list, plus paging counters and the overall total.
 */
package com.bilibili.music.app.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BasePageBean<T> {

    public boolean hasNextPage;

    public int pageNum;

    public int pageSize;

    public int pages;
    public long total;

    public List<T> list;
}
