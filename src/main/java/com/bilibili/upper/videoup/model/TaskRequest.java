/*
 * Request wrapper holding one nested group of string parameters; the Keep annotation keeps both
 * classes through code shrinking.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskRequest {
    public TaskParams mTaskParams;


    @Keep
    public static class TaskParams {
        public String appkey;
        public String build;
        public String mobi_app;
        public String r;
        public String mid;
        public String access_key;
        public String profile;

    }
}
