/*
 * Holds creator task data: the count of tasks received, a page link for messages, and the task
 * list, where each nested TaskEntity carries an id, label, title, redirect link and type.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class TaskBean {
    public long task_received;   //已领取的任务数
    public String h5_url;       //消息跳转页面
    public List<TaskEntity> tasks;      //任务信息

    @Keep
    public static class TaskEntity {
        public long id;         //任务id
        public String label;        //任务类型
        public String title;    //任务标题
        public String redirect;     //任务跳转链接
        public long type;           //类型专属字段
    }
}
