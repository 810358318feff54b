package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A page of the room's PK battle records (LiveStreamApi.fetchPkBattleRecord): its records and how
 * many pages there are (the panel's repository asks for the next one while there are more).
 */
@Keep
public class LivePkBattleRecordInfo {
    @JSONField(name = "list")
    public List<RecordItem> recordList;

    @JSONField(name = "page")
    public Page page;

    /** One battle of the record list. */
    @Keep
    public static class RecordItem {
        @JSONField(name = "date")
        public String date;

        @JSONField(name = "target_name")
        public String targetName;

        /** -1 lost, 0 a draw, 1 won, 2 won from behind. */
        @JSONField(name = "result")
        public int result;

        @JSONField(name = "best_assist")
        public String bestAssist;
    }

    @Keep
    public static class Page {
        @JSONField(name = "total_page")
        public int totalPage;
    }
}
