/*
 * Holds one page of cloud history as fastjson parses it: the items, a paging cursor whose JSON
 * keys max, max_tp and ps map onto renamed fields, and the business tabs.
 */
package com.bilibili.app.history.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HistoryData {
    public Cursor cursor;
    public List<HistoryItem> list;
    public List<Tab> tab;

    @Keep
    public static class Cursor {
        /**
         * HistoryCloudStorage.fetchHistoryList copies these three values one by one into
         * HistoryList.cursor instead of keeping this object.
         */
        @JSONField(name = "max")
        public int lastOid;
        @JSONField(name = "max_tp")
        public int lastType;
        @JSONField(name = "ps")
        public int pageSize;
    }

    @Keep
    public static class Tab {
        @JSONField(name = "business")
        public String business;
        @JSONField(name = "name")
        public String businessName;

        public Tab(String business, String business_name) {
            this.business = business;
            this.businessName = business_name;
        }

        public Tab() {}
    }
}
