package com.bilibili.studio.videoeditor.ms.filter;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A filter as the editor's data keeps it: the list item's id and category, its package and span. */
@Keep
public class FilterInfo implements Serializable, Cloneable {
    private int id;
    private int category;
    private int filterType;
    public String filter_id;
    public String filter_name;
    public String filter_path;
    public String filter_lic;
    public float filter_intensity = 1f;
    public long inPoint;
    public long outPoint;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getFilterType() { return filterType; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }

    @Override
    public FilterInfo clone() {
        try {
            return (FilterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
