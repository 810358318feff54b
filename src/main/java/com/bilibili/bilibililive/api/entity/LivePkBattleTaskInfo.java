package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The anchor's PK battle tasks (LiveStreamApi.fetchPkBattleTask): today's and the season's, each
 * task with its condition, reward and how far the anchor got.
 */
@Keep
public class LivePkBattleTaskInfo {
    @JSONField(name = "daily_task")
    public PkBattleTaskWrap dailyTask;
    @JSONField(name = "season_task")
    public PkBattleTaskWrap seasonTask;

    @Keep
    public static class PkBattleTaskWrap {
        @JSONField(name = "tasks")
        public List<Task> tasks;
    }

    @Keep
    public static class Task {
        @JSONField(name = "task_condition")
        public String taskCondition;
        @JSONField(name = "task_reward")
        public String taskReward;
        @JSONField(name = "task_result")
        public TaskResult taskResult;
    }

    /** status 0 is not done yet (with its match count when progressShow), 1 done. */
    @Keep
    public static class TaskResult {
        @JSONField(name = "status")
        public Integer status;
        @JSONField(name = "progress_show")
        public boolean progressShow;
        @JSONField(name = "has_match_num")
        public Integer hasMatchNum;
        @JSONField(name = "total_match_num")
        public Integer totalMatchNum;
    }
}
