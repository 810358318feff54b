/*
 * Holds one feedback tag as an id and display name, mapped by fastjson to JSON keys "id" and
 * "name".
 */
package com.bilibili.norraria.videoliveplayer.net.beans.userfeedback;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveUserFeedBackTag {
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "name")
    public String name;

    /**
     * Lets fastjson create an empty instance before filling fields.
     */
    public LiveUserFeedBackTag() {
    }

    public LiveUserFeedBackTag(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
