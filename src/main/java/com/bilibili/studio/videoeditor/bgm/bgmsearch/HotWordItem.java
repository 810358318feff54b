/*
 * Small hot-word record copied from the response bean and ordered by rank.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.support.annotation.NonNull;

// 精简的热词数据
public class HotWordItem implements Comparable {
    private int rank;
    private int id;
    private String name;

    // 排序
    @Override
    public int compareTo(@NonNull Object o) {
        return compareRank((HotWordItem)o);
    }

    public HotWordItem() {}

    public HotWordItem(BgmSearchHotWordBean.HotWord hotWord) {
        name = hotWord.name;
        id = hotWord.id;
        rank = hotWord.rank;
    }

    public int getId() {
        return id;
    }
    public int getRank() {
        return rank;
    }
    public String getName() {
        return name;
    }

    /**
     * Ascending rank: rank 1 sorts before rank 3 because 1 - 3 is negative; the raw compareTo
     * casts, so another type throws ClassCastException.
     */
    public int compareRank(@NonNull HotWordItem word) {
        return rank - word.getRank();
    }
}
