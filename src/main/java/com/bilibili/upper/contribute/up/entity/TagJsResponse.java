/*
 * Response holder with a mission id and two string lists, tags and topic; lists absent from the
 * data stay null.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class TagJsResponse {
    public int missionId;
    public List<String> tags;
    public List<String> topic;
}
