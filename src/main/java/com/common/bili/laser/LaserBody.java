/*
 * Payload of a task message that fastjson binds by JSON key; both fields default to empty strings.
 */
package com.common.bili.laser;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LaserBody {

    @JSONField(name = "date")
    public String date = "";

    @JSONField(name = "taskid")
    public String taskid = "";
}
