/*
 * Pairs one page's paging counters with the index seasons returned for it.
 */
package com.bilibili.bangumi.data.page.index.entity;

import android.support.annotation.Keep;

import com.bilibili.bangumi.data.page.index.BangumiIndexSeason;

import java.util.List;

@Keep
public class BangumiIndexResult {
    public BangumiPage page;
    public List<BangumiIndexSeason> data;
}
