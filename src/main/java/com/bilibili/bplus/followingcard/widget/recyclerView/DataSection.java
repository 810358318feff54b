/*
 * Describes a range of adapter positions whose start and end are both included, and can write a
 * list of data into the adapter's mediaList over that range and notify the adapter. An optional
 * inner Section must lie inside the range.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.support.annotation.Nullable;

import java.util.List;

public class DataSection<T> {

    /**
     * First adapter position of the range, included.
     */
    public final int start;
    /**
     * Last adapter position of the range, included.
     */
    public final int end;
    @Nullable
    Section<T> subSection;

    public DataSection(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Nullable
    public DataSection<T> getSubSection() {
        return subSection;
    }

    /**
     * Bounds are checked inclusively, so a subsection equal to this range is accepted. A null
     * argument throws NullPointerException when its fields are read.
     */
    public void setSubSection(Section<T> subSection) {
        if (subSection.start >= start && subSection.end <= end) {
            this.subSection = subSection;
        } else {
            throw new IllegalStateException("内部的section必须小于外部的范围");
        }
    }

    public void bindData(List<T> datas, AbstractFollowingAdapter adapter) {
        bindData(datas, adapter, null);
    }

    /**
     * 用 datas 替换适配器中 [start, end] 范围内的数据并通知刷新, datas 不足时不做处理
     */
    public void bindData(List<T> datas, AbstractFollowingAdapter adapter, @Nullable Object payload) {
        // The range includes both ends. For example, start 2 and end 4 give 3 items.
        int listSize = end - start + 1;
        // Extra elements beyond listSize are ignored. A shorter list changes nothing and sends no
        // notification; for the range 2..4, a list of 2 items is dropped.
        if (datas.size() < listSize) {
            return;
        }

        for (int i = 0; i < listSize; i++) {
            // Item i of datas goes to adapter position start + i. With start 2, items 0..2 fill
            // positions 2, 3 and 4.
            adapter.mediaList.set(start + i, datas.get(i));
        }
        // A single range notification carries payload, so a null payload asks for a full rebind of
        // those items.
        adapter.notifyItemRangeChanged(start, listSize, payload);
    }


    public static class Section<T> extends DataSection<T> {
        public Section(int start, int end) {
            super(start, end);
        }
    }
}
