/*
 * Data model for a promotional operation tab, filled from JSON by fastjson. It holds a cover
 * string, a list of feed items and a list of tab entries. Tab entries are compared by their id
 * alone.
 */
package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PromoOperationTab {

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "items")
    public List<BasicIndexItem> item;

    @JSONField(name = "tab")
    public ArrayList<TabInfo> tabInfoList;

    /**
     * Builds an instance whose item and tabInfoList are empty, non-null lists, so callers can add
     * to them without null checks; cover stays null.
     */
    public static PromoOperationTab newInstance() {
        PromoOperationTab promoOperationTab = new PromoOperationTab();
        promoOperationTab.item = new ArrayList<>();
        promoOperationTab.tabInfoList = new ArrayList<>();
        return promoOperationTab;
    }

    public static class TabInfo {
        @JSONField(name = "id")
        public String tabId;

        @Override
        public boolean equals(Object obj) {
            // Two entries are equal only when both ids are non-null and match, so an entry with a
            // null tabId equals nothing, not even itself.
            return obj instanceof TabInfo && ((TabInfo) obj).tabId != null &&
                    ((TabInfo) obj).tabId.equals(this.tabId);
        }
    }
}
