/*
 * A common view of a topic entry for lists: whether it is new, its name, and whether it is an
 * activity.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

@Keep()
public interface TopicListInfo {

    int ACTIVITY_SHOW = 1;
    int ACTIVITY_HIDE = 0;

    boolean isNew();

    String topicName();

    boolean isActivity();
}
